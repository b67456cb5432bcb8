/*
 * Shows the paginated reviews of one product, one review per row. The constructor names the JSON
 * array "evadata" for the base class, starts the first load and hooks a scroll listener.
 * getDataSource fetches one page by the product's item and shop id, then posts a runnable that
 * swaps the loading layout for the list. getView reads `items` as maps and builds each row:
 * avatar, name, date, text, a five-icon star bar and up to three photos. On every scroll,
 * getScroll's pixel offset is written to the shared Data singleton's scrollY.
 */
package com.valnenix.supermarket_user.list;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.activitys.PhotoviewActivity;
import com.valnenix.supermarket_user.bean.DetailsGoods;
import com.valnenix.utils.ui.BaseXListView;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品评价list
 *
 */
public class EvaluateList extends BaseXListView {

	/**
	 * Holds the most recent page response; each getDataSource call overwrites it.
	 */
	private JSONObject mJSONObject;
	private DetailsGoods mDetailsGoods;
	/**
	 * Built with no Looper argument, so its runnables run on the thread that constructed this
	 * list.
	 */
	private Handler mHandler = new Handler();

	private ProgressDialogEx progressDlgEx;
	private Context mContext;
	XListView mListView;

	public EvaluateList(Context context, DetailsGoods detailsGoods) {
		super(context, R.layout.forumpostlist);
		setArrayName("evadata");
		mContext = context;
		mDetailsGoods = detailsGoods;
		progressDlgEx = new ProgressDialogEx(context, mHandler);
		startRefresh();
		// mListView is set after startRefresh, but the runnable posted in getDataSource reads it
		// only later. It cannot run until this constructor has returned on the handler's thread.
		mListView= (XListView)layoutMain.findViewById(R.id.xListView);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Every scroll callback, whatever its arguments, recomputes the offset and stores
				// it in Data.getInstance().scrollY for other code to read.
				int h = getScroll();
				Log.i("woca","onScroll: "+h);
				Data.getInstance().scrollY=h;
			}
		});
	}

	@Override
	public JSONObject getDataSource(int page) throws NetConnectionException, JSONException {

		int nCountEveryPage = Define.CountEveryPage;

		// The request takes item id, shop id, page size and page number, in that order.
		mJSONObject = BaseDataService.getEvaluationdata(mDetailsGoods.getItemId(), mDetailsGoods.getShopId(), String.valueOf(nCountEveryPage), String.valueOf(page));

		// The visibility changes are posted so they run on the handler's thread rather than on
		// whichever thread called getDataSource.
		mHandler.post(new Runnable() {
			public void run() {
				findViewById(R.id.layout_listView).setVisibility(GONE);
				mListView.setVisibility(View.VISIBLE);
			}
		});
		return mJSONObject;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent, LayoutInflater mInflater) {
		// Positions past the loaded items return the passed convertView unchanged, which may be
		// null.
		if (position < items.size()) {
			// A fresh row is inflated on every call. A reused view would keep the star icons added
			// below, and the bar would grow past five.
			convertView = mInflater.inflate(R.layout.evaluate_item,	null);
			CircleImageView img = (CircleImageView) convertView.findViewById(R.id.img);
			TextView name=(TextView) convertView.findViewById(R.id.name);
			TextView time=(TextView) convertView.findViewById(R.id.time);
			LinearLayout start=(LinearLayout) convertView.findViewById(R.id.start);
			TextView content=(TextView) convertView.findViewById(R.id.content);
			LinearLayout pic= (LinearLayout) convertView.findViewById(R.id.pic);
			ImageView img1=(ImageView)convertView.findViewById(R.id.img1);
			ImageView img2=(ImageView)convertView.findViewById(R.id.img2);
			ImageView img3=(ImageView)convertView.findViewById(R.id.img3);
			// Each key is read with toString, so a row missing any of these keys throws a
			// NullPointerException.
			Map map = (Map) items.get(position);
			final String mcontent = map.get("content").toString();
			final String icon = map.get("icon").toString();
			final String imge1 = map.get("imge1").toString();
			final String imge2 = map.get("imge2").toString();
			final String imge3 = map.get("imge3").toString();
			final String star= map.get("star").toString();
			final String userName= map.get("userName").toString();
			final String  createDate= map.get("createDate").toString();
			// The click passes all three photo names joined by commas, empty ones included. For
			// example, photos "a" and "b" with no third give "a,b,".
			pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String img=imge1+","+imge2+","+imge3;
					Intent intent=new Intent(mContext, PhotoviewActivity.class);
					intent.putExtra("img",img);
					mContext.startActivity(intent);
				}
			});
			name.setText(userName);
			time.setText(createDate);
			content.setText(mcontent);
			ImageLoader.getInstance().displayImage(Define.BASEADDR1+icon, img, Define.getDisplayImageOptions());
			// The star text is parsed as an int, so non-numeric text throws. Each case from 1 to 5
			// adds that many filled 30x30 icons and then empty ones up to five. For example, "3"
			// adds three filled and two empty. Any other number adds no icons.
			switch (new Integer(star)) {
				case 1:
					for (int i=0;i<1;i++) {
						ImageView imageView=new ImageView(mContext);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setImageResource(R.mipmap.star);
						ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(30, 30);
						imageView.setLayoutParams(params);
						start.addView(imageView);
					}
					for (int i=0;i<4;i++) {
						ImageView imageView=new ImageView(mContext);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setImageResource(R.mipmap.star_empty);
						ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(30, 30);
						imageView.setLayoutParams(params);
						start.addView(imageView);
					}
					break;
				case 2:
					for (int i=0;i<2;i++) {
						ImageView imageView=new ImageView(mContext);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setImageResource(R.mipmap.star);
						ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(30, 30);
						imageView.setLayoutParams(params);
						start.addView(imageView);
					}
					for (int i=0;i<3;i++) {
						ImageView imageView=new ImageView(mContext);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setImageResource(R.mipmap.star_empty);
						ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(30, 30);
						imageView.setLayoutParams(params);
						start.addView(imageView);
					}
					break;
				case 3:
					for (int i=0;i<3;i++) {
						ImageView imageView=new ImageView(mContext);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setImageResource(R.mipmap.star);
						ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(30, 30);
						imageView.setLayoutParams(params);
						start.addView(imageView);
					}
					for (int i=0;i<2;i++) {
						ImageView imageView=new ImageView(mContext);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setImageResource(R.mipmap.star_empty);
						ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(30, 30);
						imageView.setLayoutParams(params);
						start.addView(imageView);
					}
					break;
				case 4:
					for (int i=0;i<4;i++) {
						ImageView imageView=new ImageView(mContext);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setImageResource(R.mipmap.star);
						ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(30, 30);
						imageView.setLayoutParams(params);
						start.addView(imageView);
					}
					for (int i=0;i<1;i++) {
						ImageView imageView=new ImageView(mContext);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setImageResource(R.mipmap.star_empty);
						ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(30, 30);
						imageView.setLayoutParams(params);
						start.addView(imageView);
					}
					break;
				case 5:
					for (int i=0;i<5;i++) {
						ImageView imageView=new ImageView(mContext);
						imageView.setScaleType(ImageView.ScaleType.FIT_XY);
						imageView.setImageResource(R.mipmap.star);
						ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(30, 30);
						imageView.setLayoutParams(params);
						start.addView(imageView);
					}
					break;
			}

			// An empty first photo hides the whole strip. An empty second photo makes img2
			// invisible but keeps its space, and imge3 is not checked in that case.
			if("".equals(imge1)){
				pic.setVisibility(GONE);
			}else{

				ImageLoader.getInstance().displayImage(Define.BASEADDR1+imge1,img1,Define.getDisplayImageOptions());
				if("".equals(imge2)){
					img2.setVisibility(View.INVISIBLE);
				}else {

					ImageLoader.getInstance().displayImage(Define.BASEADDR1+imge2,img2,Define.getDisplayImageOptions());
					if("".equals(imge3)){
						img3.setVisibility(View.INVISIBLE);
					}else {
						ImageLoader.getInstance().displayImage(Define.BASEADDR1+imge3,img3,Define.getDisplayImageOptions());
					}
				}
			}
		}
		return convertView;
	}


	/**
	 * 滚动条距离顶部的距离
	 * @return
     */
	public int getScroll() {
		// Returns 0 when the list has no child views yet.
		int scrollY = 0;
		View c = mListView.getChildAt(0);
		if (c != null) {
			int firstVisiblePosition = mListView.getFirstVisiblePosition();
			// Assumes every row is as tall as the first visible one. For example, first visible
			// position 3, row height 200 and top -50 give 50 + 600 = 650.
			scrollY = -c.getTop() + firstVisiblePosition * c.getHeight();
		}
		return scrollY;
	}


}
