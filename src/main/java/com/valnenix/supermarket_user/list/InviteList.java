/*
 * Lists the current user's invite records, showing name, phone and date for each. The constructor
 * names the JSON array "result", calls setFooter(false) and starts the first load. getDataSource
 * requests the page for Data's user id and then posts the swap from the loading layout to the
 * list. getView fills one row per item from its map.
 */
package com.valnenix.supermarket_user.list;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.supermarket_user.R;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请记录列表
 *
 */
public class InviteList extends BaseXListView {

	private JSONObject mJSONObject;

	private Handler mHandler = new Handler();

	private ProgressDialogEx progressDlgEx;
	private Context mContext;



	public InviteList(Context context) {
		super(context, R.layout.forumpostlist);
		// Rows come from the response's "result" array.
		setArrayName("result");
		mContext = context;
		setFooter(false);
		progressDlgEx = new ProgressDialogEx(context, mHandler);
		startRefresh();
	}

	@Override
	public JSONObject getDataSource(int page) throws NetConnectionException, JSONException {
		int nCountEveryPage = Define.CountEveryPage;
		// The page size sent is always 9999, not the value read from Define.
		mJSONObject= BaseDataService.getInviterecord(Data.getInstance().userInfo.getUserId(),
				String.valueOf(9999), String.valueOf(page));

		// Hides the loading layout and shows the list on the handler's thread.
		mHandler.post(new Runnable() {
			public void run() {
				findViewById(R.id.layout_listView).setVisibility(GONE);
				((XListView) layoutMain.findViewById(R.id.xListView)).setVisibility(View.VISIBLE);
			}
		});
		return mJSONObject;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, LayoutInflater mInflater) {
		// Positions beyond the loaded items return convertView as passed.
		if (position < items.size()) {
			convertView = mInflater.inflate(R.layout.invite_item, null);
			TextView Name=(TextView) convertView.findViewById(R.id.name);
			TextView Phone=(TextView) convertView.findViewById(R.id.phone);
			TextView Time=(TextView) convertView.findViewById(R.id.time);
			Map map = (Map) items.get(position);
			String name = map.get("userName").toString();
			String phone = map.get("phone").toString();
			String createDate = map.get("createDate").toString();
			// Only the text before the first space is kept, so a date with a time part shows just
			// the date. Text with no space is kept whole, and an empty value stays empty.
			String[] split = createDate.split(" ");
			createDate=split[0];
			Name.setText(name);
			Phone.setText(phone);
			Time.setText(createDate);

		}
		return convertView;
	}


}
