/*
 * Shows the current user's withdrawal notices as a list, each row opening a details screen. The
 * constructor stores the recharge type and starts a refresh. getDataSource fetches the "notice"
 * array through BaseDataService and swaps the placeholder layout for the XListView. getView builds
 * each row and passes its noticeId to WithDrawNewsDetailsActivity when tapped.
 */
package com.valnenix.supermarket_user.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.activitys.WithDrawNewsDetailsActivity;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 消息通知List
 */
public class WithDrawNewsList extends BaseXListView {

	private JSONObject mJSONObject;
	private Handler mHandler = new Handler();
	private Context mContext;
	private ProgressDialogEx progressDlgEx;
	private String rechargeType;

	/**
	 * The context must be an Activity, because a row click casts it to one to start the details
	 * screen.
	 */
	public WithDrawNewsList(Context context,String rechargeType) {
		super(context, R.layout.forumpostlist);
		setArrayName("notice");
		mContext = context;
		
		setFooter(false);
		// Set before startRefresh so that any load it starts already has the recharge type.
		this.rechargeType=rechargeType;
		
		progressDlgEx = new ProgressDialogEx(context,mHandler);
		startRefresh();
	}

	@Override
	public JSONObject getDataSource(int pageNum) throws NetConnectionException, JSONException {

		int nCountEveryPage = Define.CountEveryPage;
		// Sends the user id, the fixed "2", the recharge type, 9999 and the requested page, all as
		// strings; a network or JSON failure is thrown on to the caller.
		mJSONObject = BaseDataService.getNotice(Data.getInstance().userInfo.getUserId(), "2",rechargeType,String.valueOf(9999), String.valueOf(pageNum));
		// mHandler belongs to the thread that built the list, so posting runs the visibility
		// switch there, not on the thread calling getDataSource.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.layout_listView).setVisibility(View.GONE);
				((XListView) layoutMain.findViewById(R.id.xListView)).setVisibility(View.VISIBLE);
			}
		});
		
		return mJSONObject;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup, LayoutInflater mInflater) {
		if (position < items.size()) {
			
			// A fresh row is inflated on every call and convertView is never reused, so a hidden
			// read icon cannot carry over to another row.
			convertView = mInflater.inflate(R.layout.item_ordernews, null);
			
			ImageView readType = (ImageView) convertView.findViewById(R.id.readType);
			TextView title = (TextView) convertView.findViewById(R.id.title);
			TextView content = (TextView) convertView.findViewById(R.id.content);
			TextView orderNum=(TextView) convertView.findViewById(R.id.orderNum);
			TextView createDate = (TextView) convertView.findViewById(R.id.createDate);
			
			// Each item must hold all seven keys; a missing key gives null and toString then
			// throws NullPointerException.
			Map<String,Object> map=(Map<String,Object>) items.get(position);
			final String mtitle = map.get("title").toString();
			String mcontent=map.get("content").toString();
			String mOrderNum=map.get("orderNum").toString();
			String mcreateDate=map.get("createDate").toString();
			final String noticeId=map.get("noticeId").toString();
			String mreadType=map.get("readType").toString();		
			String TXType =map.get("TXType").toString();		
			
			title.setText(mtitle);
			// Any read type other than "1" leaves the icon shown; INVISIBLE still keeps its space
			// in the layout.
			if ("1".equals(mreadType)) {
				readType.setVisibility(View.INVISIBLE);
			}
			
			content.setText(mcontent);
			orderNum.setText("提现到："+TXType);
			createDate.setText(mcreateDate);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(mContext, WithDrawNewsDetailsActivity.class);
					intent.putExtra("noticeId", noticeId);
					((Activity) mContext).startActivity(intent);
				}
			});
		}

		return convertView;
	}

}
