/*
 * Shows goods search results two per row for the item name and search number given to the
 * constructor. getDataSource calls BaseDataService.searchItem with the chosen city id, the page
 * index and Define.CountEveryPage. It adds the user's coordinates only when the located city
 * matches the chosen one, then posts the swap from layout_listView to the XListView. getView maps
 * row position p to items 2p and 2p+1 and fills the left and right cells. Each cell opens
 * Goods2DatailsActivity for its own shopId and itemId.
 */
package com.valnenix.supermarket_user.list;

import android.content.Context;
import android.content.Intent;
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
import com.valnenix.supermarket_user.activitys.Goods2DatailsActivity;
import com.valnenix.supermarket_user.bean.Location;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.FloatUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchGoodsList extends BaseXListView{
	
	private Context mContext;
	private JSONObject mJSONObject;
	private String mItemName;
	/**
	 * Sent as a string in the second argument of searchItem.
	 */
	private int mSearchNum;
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	
	public SearchGoodsList(Context context,String itemName,int searchNum){
		super(context, R.layout.forumpostlist);
		setArrayName("itemdata");
		mContext =context;
		mItemName=itemName;
		mSearchNum=searchNum;
		// Two cells per row; getView depends on this pairing by reading items at position*2 and
		// position*2+1.
		setCellNum(2);
		progressDlgEx = new ProgressDialogEx(context, mHandler);
		startRefresh();
	}
	
	
	@Override
	public JSONObject getDataSource(int index) throws NetConnectionException,
			JSONException {
		int mnum=Define.CountEveryPage;
		Location location=Data.getInstance().location;
		// Coordinates are sent only when the located city equals Data's chooseCity; otherwise both
		// coordinate arguments are empty strings.
		if(location.getCity().equals(Data.getInstance().chooseCity)){
			mJSONObject = BaseDataService.searchItem(mItemName, ""+mSearchNum, Data.getInstance().mCityId,String.valueOf(index),String.valueOf(mnum), location.getCoordinate1()+"", location.getCoordinate2()+"");
		}else{
			mJSONObject = BaseDataService.searchItem(mItemName, ""+mSearchNum, Data.getInstance().mCityId,String.valueOf(index),String.valueOf(mnum), "", "");
		}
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
		// Row p is drawn only when its first index 2p exists; with 5 items, rows 0, 1 and 2 cover
		// indices 0-1, 2-3 and 4 alone.
		if(position*2 < items.size()){
			convertView = mInflater.inflate(R.layout.serach_goods_item,  null);
			//显示第一个
			Map<String, Object> map1 = (Map<String, Object>)items.get(position*2);
			String icon1=map1.get("icon").toString();
			String itemName1=map1.get("itemName").toString();
			String price1=map1.get("price").toString();
			String shopId1=map1.get("shopId").toString();
			final String itemId1=map1.get("itemId").toString();
			// discount must parse as a double, or a NumberFormatException is thrown.
			double discount1=new Double(map1.get("discount").toString());
			LinearLayout goods1=(LinearLayout)convertView.findViewById(R.id.goods1);
			LinearLayout goods2=(LinearLayout)convertView.findViewById(R.id.goods2);
			TextView mname1=(TextView)convertView.findViewById(R.id.name1);
			TextView mprice1=(TextView)convertView.findViewById(R.id.price1);
			TextView mdiscount1=(TextView)convertView.findViewById(R.id.discount1);
			final ImageView mimg1=(ImageView)convertView.findViewById(R.id.img1);
			mname1.setText(itemName1);
			mprice1.setText("￥"+price1);
			// The label is the result of FloatUtils.mul on the discount and 10, followed by 折.
			mdiscount1.setText(FloatUtils.mul(discount1, 10)+"折");
			ImageLoader.getInstance().
			displayImage(Define.BASEADDR1+icon1, mimg1,Define.getDisplayImageOptions());
			// Copied into a final local so the anonymous click listener can capture it.
			final String shopId=shopId1;
			goods1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,Goods2DatailsActivity.class);
			        intent.putExtra("shopId",shopId);
			        intent.putExtra("itemId",itemId1);
					mContext.startActivity(intent);
				}
			});
			//如果第二个number存在，显示第二个
			if(position*2+1!=items.size()){
			Map<String, Object> map2 = (Map<String, Object>)items.get(position*2+1);
			goods2.setVisibility(View.VISIBLE);
			String icon2=map2.get("icon").toString();
			String itemName2=map2.get("itemName").toString();
			String price2=map2.get("price").toString();
			String shopId2=map2.get("shopId").toString();
			final String itemId2=map2.get("itemId").toString();
			double discount2=new Double(map2.get("discount").toString());
			TextView mname2=(TextView)convertView.findViewById(R.id.name2);
			TextView mprice2=(TextView)convertView.findViewById(R.id.price2);
			TextView mdiscount2=(TextView)convertView.findViewById(R.id.discount2);
			final ImageView mimg2=(ImageView)convertView.findViewById(R.id.img2);
			mname2.setText(itemName2);
			mprice2.setText("￥"+price2);
			mdiscount2.setText(FloatUtils.mul(discount2, 10)+"折");
			ImageLoader.getInstance().
			displayImage(Define.BASEADDR1+icon2, mimg2,Define.getDisplayImageOptions());
			final String shopId_2=shopId2;
			goods2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,Goods2DatailsActivity.class);
			        intent.putExtra("shopId",shopId_2);
			        intent.putExtra("itemId",itemId2);
					mContext.startActivity(intent);
				}
			});
			}
		}
		return convertView;
	}
}
