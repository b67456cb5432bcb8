/*
 * Shows a paged list of the current user's orders, filtered by the type string given to the
 * constructor. getDataSource fetches one page from BaseDataService.getOrder using the user id held
 * in Data, the type, Define.CountEveryPage and the page index. It then posts to mHandler a swap
 * that hides layout_listView and shows the XListView. getView builds each order row from the map
 * at its position, adding one sub-view per entry in that order's itemdata list and turning the
 * numeric state into a label.
 */
package com.valnenix.supermarket_user.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.activitys.OrderDetailsActivity;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderList extends BaseXListView{
	
	private Context mContext;
	private JSONObject mJSONObject;
	/**
	 * Created on the thread that builds the list, so runnables posted to it from getDataSource run
	 * on that thread's looper.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	/**
	 * Order filter sent as the second argument of getOrder; it is assigned before startRefresh so
	 * any load started from the constructor already sees it.
	 */
	private String type;
	
	
	public OrderList(Context context,String type){
		super(context, R.layout.forumpostlist);
		// Names result as the array key; each row read in getView is a map with keys such as
		// orderNum, state, remark and itemdata.
		setArrayName("result");
		this.mContext =context;
		this.type=type;
		progressDlgEx = new ProgressDialogEx(context, mHandler);
		startRefresh();
	}
	
	
	@Override
	public JSONObject getDataSource(int index) throws NetConnectionException,
			JSONException {
		int mnum=Define.CountEveryPage;
			// index is the page requested and the page size comes from Define.CountEveryPage; a
			// NetConnectionException or JSONException propagates before the view swap is posted.
			mJSONObject = BaseDataService.getOrder(Data.getInstance().userInfo.getUserId(),type,String.valueOf(mnum),String.valueOf(index));
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				// Runs on mHandler's thread: hides the layout_listView placeholder and reveals the
				// XListView once a response has arrived.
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
		// A fresh row is inflated on every call and convertView is never reused; positions at or
		// past items.size() return the passed convertView unchanged.
		if(position < items.size()){
			convertView = mInflater.inflate(R.layout.ordercent_item,  null);
			LinearLayout item=(LinearLayout)convertView.findViewById(R.id.item);
			LinearLayout remark=(LinearLayout)convertView.findViewById(R.id.remark);
			TextView tv_remark=(TextView)convertView.findViewById(R.id.tv_remark);
			TextView num=(TextView)convertView.findViewById(R.id.num);
			TextView money=(TextView)convertView.findViewById(R.id.money);
			TextView state=(TextView)convertView.findViewById(R.id.stateOrder);
			Map<String, Object> map = (Map<String, Object>)items.get(position);
			// Every key read with toString must be present in the map, or a NullPointerException
			// is thrown.
			String sRemark=map.get("remark").toString();
			String realPay=map.get("realPay").toString();
			final String orderNum=map.get("orderNum").toString();
			List<Map<String, Object>> itemdata=(List<Map<String, Object>>)map.get("itemdata");
			// state must parse as an integer, or a NumberFormatException is thrown.
			int stateOrder=new Integer(map.get("state").toString());
			// nums counts the line items added, so it ends equal to itemdata.size(); an order with
			// three entries shows 共3件商品.
			int nums=0;
			for(int i=0;i<itemdata.size();i++){
				LayoutInflater inflater=LayoutInflater.from(mContext);
				LinearLayout itemView  = (LinearLayout)inflater.inflate(R.layout.ordercent_items,null);
				ImageView itemIcon=(ImageView)itemView.findViewById(R.id.itemIcon);
				TextView itemName=(TextView)itemView.findViewById(R.id.itemName);
				TextView guiGe=(TextView)itemView.findViewById(R.id.guiGe);
				TextView sellMoney=(TextView)itemView.findViewById(R.id.sellMoney);
				TextView sellNum=(TextView)itemView.findViewById(R.id.sellNum);
				Map<String, Object> map_item = (Map<String, Object>)itemdata.get(i);
				String icon=map_item.get("icon").toString();
				String nuM=map_item.get("num").toString();
				String itemname=map_item.get("itemName").toString();
				String price=map_item.get("price").toString();
				String guige=map_item.get("guige").toString();
				String introduce=map_item.get("introduce").toString();
				ImageLoader.getInstance().
				displayImage(Define.BASEADDR1+icon, itemIcon,Define.getDisplayImageOptions());
				sellNum.setText("X"+nuM);
				itemName.setText(itemname+" "+introduce);
				sellMoney.setText("￥"+price);
				guiGe.setText(guige);
				nums++;
				// Every line item view opens OrderDetailsActivity with the same orderNum in its
				// bundle, so all items of one order lead to one details screen.
				itemView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, OrderDetailsActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("orderNum", orderNum);
						intent.putExtras(bundle);
						mContext.startActivity(intent);
					}
				});
				item.addView(itemView);
			}
			// An empty remark hides the whole remark block; any other text is shown in tv_remark.
			if("".equals(sRemark)){
				remark.setVisibility(View.GONE);
			}else{
				tv_remark.setText(sRemark);
			}
			num.setText("共"+nums+"件商品");
			money.setText("￥"+realPay);
			// States 1 to 9 map to submitted, paid, shipped, receipt confirmed, reviewed,
			// completed, cancelled, return requested and returned; any other value leaves the
			// label as inflated.
			switch(stateOrder){
			case 1:
				state.setText("订单已提交");
				break;
			case 2:
				state.setText("已付款");
				break;
			case 3:
				state.setText("已发货");
				break;
			case 4:
				state.setText("已确认收货");
				break;
			case 5:
				state.setText("已评价");
				break;
			case 6:
				state.setText("已完成");
				break;
			case 7:
				state.setText("已取消");
				break;
			case 8:
				state.setText("申请退货");
				break;
			case 9:
				state.setText("已退货");
				break;
			default:break;
			}
		}
		return convertView;
	}
}
