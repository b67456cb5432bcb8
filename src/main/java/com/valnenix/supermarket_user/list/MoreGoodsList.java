/*
 * Lists one shop's products two per row, paging from the server, and sets a caller-supplied
 * TextView to the shop's name. The constructor names the JSON array "itemdata", sets two cells per
 * row and starts the first load. getDataSource fetches a page for the shop id. On a response with
 * code 100 it posts the shop name to the title, and it always posts the swap from the loading
 * layout to the list. getView pairs items 2*position and 2*position+1 into one row, and a tap
 * opens Goods2DatailsActivity for that product.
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
import com.valnenix.exception.NetConnectionException;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.activitys.Goods2DatailsActivity;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.FloatUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 店铺商品列表，每行两件商品
 *
 */
public class MoreGoodsList extends BaseXListView {

	private JSONObject mJSONObject;

	private Handler mHandler = new Handler();

	private ProgressDialogEx progressDlgEx;
	private Context mContext;
	private String shopId;
	/**
	 * Owned by the caller. It is updated from getDataSource's posted runnable on every successful
	 * page, not only the first.
	 */
	private TextView title;


	public MoreGoodsList(Context context,String shopId,TextView title) {
		super(context, R.layout.forumpostlist);
		setArrayName("itemdata");
		mContext = context;
		this.shopId=shopId;
		this.title=title;
		setCellNum(2);
		progressDlgEx = new ProgressDialogEx(context, mHandler);
		startRefresh();
	}

	@Override
	public JSONObject getDataSource(int page) throws NetConnectionException, JSONException {
		int nCountEveryPage = Define.CountEveryPage;
		// Argument order is shop id, page number, then page size.
		mJSONObject = BaseDataService.getShopItem(shopId,String.valueOf(page), String.valueOf(nCountEveryPage));
		// getInt throws JSONException if "code" is absent. On a code other than 100, the title
		// keeps its previous text.
		if(mJSONObject.getInt("code")==100){
			final String	 shopName=mJSONObject.get("shopName").toString();
			// The title is set through the handler so the view change runs on the thread that
			// built this list.
			mHandler.post(new Runnable() {
				public void run() {
					title.setText(shopName);
				}
			});
		}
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
		// With 7 items, rows 0 to 3 are built, and row 3 shows only item 6.
		if ((position*2) < items.size()) {

			convertView = mInflater.inflate(R.layout.serach_goods_item, null);
			Map map = (Map) items.get(position*2);
			final String icon1 = map.get("icon").toString();
			final String itemName1 = map.get("itemName").toString();
			final String price1 = map.get("price").toString();
			final String shopId1=map.get("shopId").toString();
			final String itemId1=map.get("itemId").toString();
			// Non-numeric discount text throws while the row is built.
			final double discount1=new Double(map.get("discount").toString());
			LinearLayout goods1=(LinearLayout) convertView
					.findViewById(R.id.goods1);
			LinearLayout goods2=(LinearLayout) convertView
					.findViewById(R.id.goods2);
			TextView mname1=(TextView) convertView
					.findViewById(R.id.name1);
			TextView mprice1=(TextView) convertView
					.findViewById(R.id.price1);
			TextView mdiscount1=(TextView) convertView
					.findViewById(R.id.discount1);
		 	ImageView mimg1=(ImageView) convertView
					.findViewById(R.id.img1);
			mname1.setText(itemName1);
			mprice1.setText("￥"+price1);
			mdiscount1.setText(FloatUtils.mul(discount1, 10)+"折");
			ImageLoader.getInstance().displayImage(Define.BASEADDR1+icon1, mimg1, Define.getDisplayImageOptions());
			goods1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(mContext, Goods2DatailsActivity.class);
					intent.putExtra("shopId",shopId1);
					intent.putExtra("itemId",itemId1);
					mContext.startActivity(intent);
				}
			});


			// Equivalent to 2*position+1 < size here, because the outer check already holds. The
			// right cell is shown and filled only then.
			if((position*2+1)!=items.size()) {
				Map map2 = (Map) items.get(position * 2 + 1);
				goods2.setVisibility(View.VISIBLE);
				final String icon2 = map2.get("icon").toString();
				final String itemName2 = map2.get("itemName").toString();
				final String price2 = map2.get("price").toString();
				final String shopId2 = map2.get("shopId").toString();
				final String itemId2 = map2.get("itemId").toString();
				final double discount2 = new Double(map2.get("discount").toString());

				TextView mname2 = (TextView) convertView
						.findViewById(R.id.name2);
				TextView mprice2 = (TextView) convertView
						.findViewById(R.id.price2);
				TextView mdiscount2 = (TextView) convertView
						.findViewById(R.id.discount2);
				ImageView mimg2 = (ImageView) convertView
						.findViewById(R.id.img2);
				mname2.setText(itemName2);
				mprice2.setText("￥" + price2);
				// As in the left cell, the label is FloatUtils.mul(discount, 10) followed by 折.
				mdiscount2.setText(FloatUtils.mul(discount2, 10) + "折");
				ImageLoader.getInstance().displayImage(Define.BASEADDR1 + icon2, mimg2, Define.getDisplayImageOptions());
				goods2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, Goods2DatailsActivity.class);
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
