/*
 * Shows a shop's category items two to a row, and tapping either half opens that item's detail
 * screen. The constructor sets the array name "itemdata" and a cell count of 2, then starts a
 * refresh. getDataSource fetches one page through getCategoryItem, and getView maps row position p
 * to items 2p and 2p+1.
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

public class Classify2List extends BaseXListView {

	/**
	 * Used by getDataSource to switch the visible list view on the handler's thread.
	 */
	private Handler mHandler = new Handler();

	private JSONObject mJSONObject;

	private Context mContext;
	private String shopId;
	private ProgressDialogEx progressDlgEx;

	public Classify2List(Context context,String shopId) {
		super(context, R.layout.forumpostlist);
		this.setArrayName("itemdata");
		mContext=context;
		this.shopId=shopId;
		this.setCellNum(2);
		progressDlgEx = new ProgressDialogEx(context, mHandler);
		startRefresh();
	}

	@Override
	public JSONObject getDataSource(int page) throws NetConnectionException,
			JSONException {
		int nCountEveryPage = Define.CountEveryPage;
		
		Location location =Data.getInstance().location;
		// Coordinates are sent only when the located city equals the city chosen in Data;
		// otherwise both coordinate strings are empty. Either way, location and its city must be
		// non-null here.
		if(location.getCity().equals(Data.getInstance().chooseCity)){
			
			// Passes the city id, the shop id, the page, Define.CountEveryPage and both
			// coordinates, each turned into a string with +"".
			mJSONObject = BaseDataService.getCategoryItem(
					Data.getInstance().mCityId, this.shopId,
					String.valueOf(page), String.valueOf(nCountEveryPage),location.getCoordinate1()+"",
					location.getCoordinate2()+"");
		}else{
			
			mJSONObject = BaseDataService.getCategoryItem(
					Data.getInstance().mCityId, this.shopId,
					String.valueOf(page), String.valueOf(nCountEveryPage),"",
					"");
		}
		
		

		mHandler.post(new Runnable() {

			@Override
			public void run() {
				findViewById(R.id.layout_listView).setVisibility(View.GONE);
				((XListView) (layoutMain.findViewById(R.id.xListView)))
						.setVisibility(View.VISIBLE);
			}
		});

		return mJSONObject;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent,
			LayoutInflater mInflater) {
		// Row p covers items 2p and 2p+1, so a row is built only while 2p is inside the list; with
		// 5 items, rows 0, 1 and 2 are filled and row 3 returns convertView unchanged.
		if (position*2<items.size()) {
			convertView = mInflater.inflate(R.layout.serach_goods_item, null);
			
			@SuppressWarnings("unchecked")
			Map<String, String> map =(Map<String, String>) items.get(position*2);
			
			final String micon1= map.get("icon").toString();
			final String mitemName1 = map.get("itemName").toString();
			final String price1 = map.get("price").toString();
			
			final String shopId1= map.get("shopId").toString();
			final String itemId1 = map.get("itemId").toString();
			// discount must parse as a number, or the Double constructor throws
			// NumberFormatException out of getView.
			double discount1= new Double( map.get("discount").toString());
			
			LinearLayout goods1 = (LinearLayout) convertView.findViewById(R.id.goods1);
			LinearLayout goods2 = (LinearLayout) convertView.findViewById(R.id.goods2);
			
			TextView mname1 = (TextView) convertView.findViewById(R.id.name1);
			TextView mprice1 = (TextView) convertView.findViewById(R.id.price1);
			TextView mdiscount1 = (TextView) convertView.findViewById(R.id.discount1);
			ImageView mimg1 = (ImageView) convertView.findViewById(R.id.img1);
			
			mname1.setText(mitemName1);
			mprice1.setText("￥"+price1);
			// The discount is multiplied by 10 through FloatUtils.mul and 折 is appended; a
			// discount of 0.8 becomes 8 in whatever form FloatUtils.mul returns, followed by 折.
			mdiscount1.setText(FloatUtils.mul(discount1, 10)+"折");
			// The icon field is a path joined to Define.BASEADDR1 and loaded through the shared
			// ImageLoader with the common display options.
			ImageLoader.getInstance().displayImage(Define.BASEADDR1+micon1, mimg1, Define.getDisplayImageOptions());
			// The listener captures this item's own shop and item ids, so tapping goods1 opens
			// Goods2DatailsActivity for item 2p.
			goods1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext,Goods2DatailsActivity.class);
					intent.putExtra("shopId", shopId1);
					intent.putExtra("itemId", itemId1);
					mContext.startActivity(intent);
				}
			});
			
			
			
			
			// Because 2p is inside the list, 2p+1 is at most the size, so "not equal" means a
			// second item exists; with 5 items, row 2 has 2p+1 = 5 and fills only goods1.
			if(position*2+1!=items.size()){
				@SuppressWarnings("unchecked")
				Map<String, String> map2 =(Map<String, String>) items.get(position*2+1);
				
				
				// goods2 is made visible only here, so an odd last item leaves the second half as
				// the layout inflates it.
				goods2.setVisibility(View.VISIBLE);
				
				final String micon2= map2.get("icon").toString();
				final String mitemName2 = map2.get("itemName").toString();
				final String price2 = map2.get("price").toString();
				
				final String shopId2= map2.get("shopId").toString();
				final String itemId2 = map2.get("itemId").toString();
				double discount2= new Double( map2.get("discount").toString());
				
				
				TextView mname2 = (TextView) convertView.findViewById(R.id.name2);
				TextView mprice2 = (TextView) convertView.findViewById(R.id.price2);
				TextView mdiscount2 = (TextView) convertView.findViewById(R.id.discount2);
				ImageView mimg2 = (ImageView) convertView.findViewById(R.id.img2);
				
				mname2.setText(mitemName2);
				mprice2.setText("￥"+price2);
				mdiscount2.setText(FloatUtils.mul(discount2, 10)+"折");
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+micon2, mimg2, Define.getDisplayImageOptions());
				
				goods2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(mContext,Goods2DatailsActivity.class);
						intent.putExtra("shopId", shopId2);
						intent.putExtra("itemId", itemId2);
						mContext.startActivity(intent);
					}
				});
			}
		}
		return convertView;
	}

}
