/*
 * Shows a shop's items two to a row from getcategoryIItem, and tapping either half opens that
 * item's detail screen. The constructor sets "itemdata", a cell count of two and starts a refresh.
 * getDataSource sends coordinates only when the located city is the chosen one, and getView fills
 * items 2p and 2p+1 for row p.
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

public class Classify3List extends BaseXListView {

	/**
	 * Carries the view switch in getDataSource onto the handler's thread.
	 */
	private Handler mHandler = new Handler();

	private JSONObject mJSONObject;

	private Context mContext;
	private String shopId;
	private ProgressDialogEx progressDlgEx;

	public Classify3List(Context context,String shopId) {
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
		// Coordinates go into the request only when Data's located city equals chooseCity;
		// otherwise the service gets empty strings for both.
		if(location.getCity().equals(Data.getInstance().chooseCity)){
			
			mJSONObject = BaseDataService.getcategoryIItem(
					Data.getInstance().mCityId, this.shopId,
					String.valueOf(page), String.valueOf(nCountEveryPage),location.getCoordinate1()+"",
					location.getCoordinate2()+"");
		}else {
			mJSONObject = BaseDataService.getcategoryIItem(
					Data.getInstance().mCityId, this.shopId,
					String.valueOf(page), String.valueOf(nCountEveryPage),"",
					"");
		}

		// Runs after every successful fetch, hiding layout_listView and showing the XListView.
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
		// Row p exists while 2p is below the item count; with 4 items, rows 0 and 1 are built,
		// each holding two goods.
		if (position*2<items.size()) {
			convertView = mInflater.inflate(R.layout.serach_goods_item, null);
			
			@SuppressWarnings("unchecked")
			Map<String, String> map =(Map<String, String>) items.get(position*2);
			final String micon = map.get("icon").toString();
			final String mitemName = map.get("itemName").toString();
			final String mprice = map.get("price").toString();
			final String shopId1 = map.get("shopId").toString();
			final String itemId = map.get("itemId").toString();
			// A discount that does not parse as a number throws NumberFormatException out of
			// getView.
			double mdiscount = new Double(map.get("discount")
					.toString());

			LinearLayout goods2 = (LinearLayout) convertView
					.findViewById(R.id.goods2);

			LinearLayout goods = (LinearLayout) convertView
					.findViewById(R.id.goods1);
			TextView mname = (TextView) convertView.findViewById(R.id.name1);
			TextView mprices = (TextView) convertView.findViewById(R.id.price1);

			ImageView simgs = (ImageView) convertView.findViewById(R.id.img1);

			TextView sdiscount = (TextView) convertView
					.findViewById(R.id.discount1);
			mname.setText(mitemName);
			mprices.setText("￥" + mprice);
			// discount is a fraction shown ×10 with 折, multiplied in decimal so 0.7 gives "7.0折"
			// and not a binary tail. 0.9 gives "9.0折", because a double keeps its ".0" when
			// concatenated.
			sdiscount.setText(FloatUtils.mul(mdiscount, 10) + "折");
			// The icon path is joined to Define.BASEADDR1 and loaded by the shared ImageLoader
			// with the common display options.
			ImageLoader.getInstance().displayImage(Define.BASEADDR1+micon,
					simgs, Define.getDisplayImageOptions());
			// The listener reads shopId1 and itemId, which are final locals so the anonymous class
			// can capture them.
			goods.setOnClickListener(new View.OnClickListener() {
				// ----商品点击进入对应商品的详情页
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							Goods2DatailsActivity.class);
					intent.putExtra("shopId", shopId1);
					intent.putExtra("itemId", itemId);
					mContext.startActivity(intent);

				}
			});

			// Because 2p < size, 2p+1 != size means item 2p+1 exists; with 3 items, row 1 has 2p+1
			// = 3 and shows only goods1.
			if( (position*2+1)!=items.size()){
				@SuppressWarnings("unchecked")
				Map<String, String> map2 =(Map<String, String>) items.get(position*2+1);
				

				// goods2 is made visible only when a second item exists for this row.
				goods2.setVisibility(View.VISIBLE);
				final String micon2 = map2.get("icon").toString();
				final String mitemName2 = map2.get("itemName").toString();
				final String mprice2 = map2.get("price").toString();
				
				
				final String shopId2 = map2.get("shopId").toString();
				final String itemId2 = map2.get("itemId").toString();
				double mdiscount2 = new Double( map2.get("discount").toString());
				TextView mname2 = (TextView) convertView.findViewById(R.id.name2);
				TextView mprice2s = (TextView) convertView.findViewById(R.id.price2);
				ImageView simgs2 = (ImageView) convertView.findViewById(R.id.img2);
				TextView sdiscount2 = (TextView) convertView.findViewById(R.id.discount2);
				mname2.setText(mitemName2);
				mprice2s.setText("￥" + mprice2);
				sdiscount2.setText(FloatUtils.mul(mdiscount2, 10) + "折");
				ImageLoader.getInstance().displayImage(Define.BASEADDR1+micon2,
						simgs2, Define.getDisplayImageOptions());
				
				// Opens the detail screen for item 2p+1 with that item's own shop and item ids.
				goods2.setOnClickListener(new View.OnClickListener() {
					// ----商品点击进入对应商品的详情页
					@Override
					public void onClick(View v) {
						Intent intent2 = new Intent(mContext,
								Goods2DatailsActivity.class);
						intent2.putExtra("shopId", shopId2);
						intent2.putExtra("itemId", itemId2);
						mContext.startActivity(intent2);

					}
				});
			}
			
		}
		// When position is out of range, convertView is returned unchanged rather than a new row.
		return convertView;
	}

}
