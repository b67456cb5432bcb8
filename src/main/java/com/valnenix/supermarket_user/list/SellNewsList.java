/*
 * Lists the current user's type 3 notices from getNotice; tapping one opens
 * SellNewsDetailsActivity with its noticeId. getDataSource fetches the notice array for the given
 * page index and posts a swap that hides layout_listView and shows the XListView. getView fills
 * the item_ordernews row layout but hides its order-number field, showing title, content, date and
 * a read marker.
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
import com.valnenix.supermarket_user.activitys.SellNewsDetailsActivity;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class SellNewsList extends BaseXListView{
	private Handler mHandler = new Handler();
	private Context mContext;
	private JSONObject mJSONObject;
	private ProgressDialogEx progressDlgEx;
	
	public SellNewsList(Context context){
		super(context, R.layout.forumpostlist);
		// Setup runs before startRefresh so the first load sees the notice array key and the
		// footer setting.
		setArrayName("notice");
		mContext =context;
		setFooter(false);
		progressDlgEx = new ProgressDialogEx(context, mHandler);
		startRefresh();
	}
	
	
	@Override
	public JSONObject getDataSource(int index) throws NetConnectionException,
			JSONException {
		int mnum=Define.CountEveryPage;
		// Differs from the order and system notice requests only in the type string 3; the literal
		// 9999 sits where OrderList passes Define.CountEveryPage.
		mJSONObject = BaseDataService.getNotice(Data.getInstance().userInfo.getUserId(), "3",String.valueOf(9999),String.valueOf(index));
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				View v = findViewById(R.id.layout_listView);
				v.setVisibility(View.GONE);
				((XListView)layoutMain.findViewById(R.id.xListView)).setVisibility(View.VISIBLE);
			}
		});
		return mJSONObject;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent, LayoutInflater mInflater) {
		// Each call inflates a new row; positions past items.size() return convertView unchanged,
		// and any missing key throws NullPointerException at its toString.
		if(position < items.size()){
			convertView = mInflater.inflate(R.layout.item_ordernews,  null);
			ImageView img=(ImageView)convertView.findViewById(R.id.img);
			ImageView readType=(ImageView)convertView.findViewById(R.id.readType);
			TextView title=(TextView)convertView.findViewById(R.id.title);
			TextView content=(TextView)convertView.findViewById(R.id.content);
			TextView orderNum=(TextView)convertView.findViewById(R.id.orderNum);
			TextView createDate=(TextView)convertView.findViewById(R.id.createDate);
			Map<String, Object> map = (Map<String, Object>)items.get(position);
			String mtitle=map.get("title").toString();
			String mcontent=map.get("content").toString();
			String morderNum=map.get("orderNum").toString();
			String mcreateDate=map.get("createDate").toString();
			final String noticeId=map.get("noticeId").toString();
			String mreadType=map.get("readType").toString();
			// The layout's order-number field is removed with GONE, so it takes no space in this
			// row.
			orderNum.setVisibility(View.GONE);
			title.setText(mtitle);
			// readType 1 hides the marker with INVISIBLE, keeping its space; other values leave it
			// as inflated.
			if("1".equals(mreadType)){
				readType.setVisibility(View.INVISIBLE);
			}
			content.setText(mcontent);
			createDate.setText(mcreateDate);
			// mContext must be an Activity for this cast; any other Context throws
			// ClassCastException on click.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,SellNewsDetailsActivity.class);
					intent.putExtra("noticeId",noticeId);
					((Activity)mContext).startActivity(intent);
				}
			});
		}
		return convertView;
	}
}
