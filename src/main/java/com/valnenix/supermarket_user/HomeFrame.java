/*
 * Builds an app's home screen as a custom view. It holds a banner carousel, two rows of shortcut
 * tiles (shop list, online shop list and recommended categories), a search box, and category
 * sections supplied by the server, all inside a pull-to-refresh scroll view. Each network call
 * (banner, home page sections, version check) runs on a new plain thread and hands its UI work
 * back through one Handler bound to the constructing thread. The Data singleton is shared state:
 * this view reads the recommended categories and the device location from it, writes the city id
 * after each successful home page load, and records a city picked in the city screen. The city
 * picker's reply (result code 1) and the storage permission result (request code 1) both reload
 * the sections.
 */
package com.valnenix.supermarket_user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.activitys.CitysActivity;
import com.valnenix.supermarket_user.activitys.Goods2DatailsActivity;
import com.valnenix.supermarket_user.activitys.GoodsClassifActivity;
import com.valnenix.supermarket_user.activitys.Home1ListActivity;
import com.valnenix.supermarket_user.activitys.ShopListActivity;
import com.valnenix.supermarket_user.activitys.ShopNetListActivity;
import com.valnenix.supermarket_user.bean.Category;
import com.valnenix.supermarket_user.bean.HomeBann;
import com.valnenix.supermarket_user.bean.HomeType;
import com.valnenix.supermarket_user.bean.HomeTypeTuiJIan;
import com.valnenix.utils.UpdateManager;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sivin.Banner;
import com.sivin.BannerAdapter;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields below are looked up in frame_home once, in the constructor, and are read later
 * from click listeners and handler posts.
 */
public class HomeFrame extends WindowsBase {

	/**
	 * Created during field initialisation, so it binds to the looper of the thread running the
	 * constructor. Worker threads post all their view changes through it, and ProgressDialogEx
	 * receives it as well.
	 */
	private Handler mHandler = new Handler();

	private Context mContext;


	private ProgressDialogEx progressDlgEx;
	/**
	 * Same list object that Data holds at construction time; addViewToRec reads it on every
	 * refresh without going back to Data. It indexes 0 to 2 unconditionally, so it needs at least
	 * three entries or get throws IndexOutOfBoundsException.
	 */
	private List<Category> mCategoryRecList;

	private Banner layoutHome_banner;
	/**
	 * lol and lolnet are shortcut tiles. addViewToRec clears home_Rec1 and adds them back, which
	 * works only while home_Rec1 is their current parent, because addView throws for a view that
	 * still has a different parent.
	 */
	private LinearLayout mListView, citys, lol ,lolnet;
	private LinearLayout home_Rec1;
	private LinearLayout home_Rec2;
	private TextView city;
	private ImageView search;
	private EditText et_search;

	/**
	 * When true, each home page request sends the device coordinates. onActivityResult sets it
	 * false when the picked city differs from the located city, and the request then carries empty
	 * coordinates instead.
	 */
	private boolean isLocation = true;
	/**
	 * City name sent with the home page request; it starts as the located city and is replaced by
	 * a city picked through onActivityResult.
	 */
	private String mLocationCity;
	private PullToRefreshScrollView mPullToRefreshScrollView;

	private List<Map<String, List<HomeType>>> mMapList;
	private Map<String, List<HomeType>> mMap;

	public HomeFrame(Context context) {
		super(context);
		mContext = context;
		// The progress dialog shares mHandler so the worker threads below can show and close it.
		progressDlgEx = new ProgressDialogEx(context, mHandler);
		// Inflated with no parent, so the root's own layout params are dropped; the explicit
		// MATCH_PARENT params in the next call make it fill this view.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.frame_home, null);
		addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		mCategoryRecList = Data.getInstance().mCategoryRecList;

		layoutHome_banner = (Banner) findViewById(R.id.layoutHome_banner);
		// The banner spans the full screen width and 30% of the screen height, for example 0.30 ×
		// 1920 px = 576 px.
		setViewMeasure(layoutHome_banner,0.30);
		// Starts the banner request on its own thread; the carousel fills in later through
		// mHandler.
		getBanner();

		citys = (LinearLayout) findViewById(R.id.citys);
		citys.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Request code 0 is not checked in onActivityResult, which acts on result code 1
				// alone. The cast requires the context to be an Activity.
				Intent intent = new Intent(mContext ,CitysActivity.class);
				((Activity) mContext).startActivityForResult(intent,0);
			}
		});
		// Read once here; later changes come from onActivityResult, not from Data.
		mLocationCity = Data.getInstance().location.getCity();
		city = (TextView) findViewById(R.id.city);
		city.setText(mLocationCity);

		lol = (LinearLayout) findViewById(R.id.lol);
		// Tile width is 20% of the screen width (1080 px gives 216 px) and its height matches the
		// row. Five such tiles fill home_Rec1 exactly.
		setViewMeasure1(lol,0.20);
		lol.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShopListActivity.class);
				// Data.mCityId is written by getType after a successful load, so a tap before the
				// first success sends whatever value Data held before.
				intent.putExtra("cityId", Data.getInstance().mCityId);
				mContext.startActivity(intent);
				
			}
		});
		
		lolnet = (LinearLayout) findViewById(R.id.lolintnet);
		lolnet.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ShopNetListActivity.class);
				mContext.startActivity(intent);
				
			}
		});
		// Same 20% width as lol, so the two shortcuts and three category tiles share the row
		// evenly.
		setViewMeasure1(lolnet,0.20);
		home_Rec1 = (LinearLayout) findViewById(R.id.home_Rec1);
		// Row height is 13.5% of the screen height; with 1920 px that is 259.2, truncated to 259
		// px by the int cast.
		setViewMeasure(home_Rec1,0.135);


		home_Rec2 = (LinearLayout) findViewById(R.id.home_Rec2);
		setViewMeasure(home_Rec2,0.135);

		// Needs mCategoryRecList, home_Rec1, home_Rec2, lol and lolnet, which is why it comes
		// after all of them are assigned.
		addViewToRec();


		mListView = (LinearLayout) findViewById(R.id.home_typeListView);
		// getType is called before mPullToRefreshScrollView is assigned on the next line. This
		// works because its view updates arrive as mHandler posts, which run only after this
		// constructor has returned on the handler's thread.
		getType(mLocationCity);
		mPullToRefreshScrollView = (PullToRefreshScrollView)findViewById(R.id.pullToRefreshScrollView);
		initPullToRefresh();
		// Sets only the header label text; the refresh behaviour itself comes from
		// initPullToRefresh.
		initPullLayout();



		et_search = (EditText) findViewById(R.id.et_search);

		// Handles the keyboard's search key. The text stays in the box, unlike with the search
		// icon, which clears it.
		et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
						// The text is trimmed, so input of only spaces counts as empty and gets
						// the toast instead of starting a search.
						if (!"".equals(et_search.getText().toString().trim())){
							Intent intent = new Intent(getContext(), GoodsClassifActivity.class);
							// The trimmed text goes to GoodsClassifActivity under the key "goods".
							intent.putExtra("goods",et_search.getText().toString().trim());
							mContext.startActivity(intent);
						}else{
							Toast.makeText(getContext(),"请输入内容再进行搜索哦",Toast.LENGTH_SHORT).show();
						}
					// The search action is consumed whether or not a search started. Any other
					// action returns false, so the default editor handling still runs.
					return true;
				}
				return false;
			}
		});




		search = (ImageView) findViewById(R.id.search);

		search.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!"".equals(et_search.getText().toString().trim())){
					Intent intent = new Intent(getContext(), GoodsClassifActivity.class);
					intent.putExtra("goods",et_search.getText().toString().trim());
					// Clears the box before launching, so the field is empty when the user
					// returns.
					et_search.setText("");
					mContext.startActivity(intent);
				}else{
					Toast.makeText(getContext(),"请输入内容再进行搜索哦",Toast.LENGTH_SHORT).show();
				}
			}
		});

        // From API 23 (M), storage access is a runtime permission. If it is not yet granted, the
        // update check waits for onRequestPermissionsResult; otherwise, and on older versions, it
        // runs at once.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if(ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED){
                // Request code 1 must match the case handled in onRequestPermissionsResult, which
                // runs the update check when the permission is granted.
                ActivityCompat.requestPermissions
                        ((Activity) mContext,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
            }else{
                checkUpdata();
            }
        }else {
            checkUpdata();
        }
	}

    /**
     * Compares this app's versionName with the server's, then either shows an up-to-date message
     * or hands the server version to UpdateManager. The package lookup runs on the calling thread;
     * the request runs on a new thread whose UI results go through mHandler.
     */
    private void checkUpdata() {
        try {
            PackageManager packageManager = mContext.getPackageManager();
            // Looks up this app's own package, so the NameNotFoundException caught at the bottom
            // comes only from this lookup failing.
            final PackageInfo info = packageManager.getPackageInfo( mContext.getPackageName(), 0);
            final String version = info.versionName;

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Shown from the worker thread; ProgressDialogEx was built with mHandler,
                        // and the finally block below closes it.
                        progressDlgEx.simpleModeShowHandleThread();
                        JSONObject jsonData = BaseDataService.checkversion();
                        // Any code other than 100 ends silently, with no message or prompt. A
                        // reply without "code" throws JSONException, which is only printed.
                        if (jsonData.getInt("code") == 100){
                            final String serverVersion = jsonData.getString("version");
                            // This is plain string equality, not an ordered comparison. Local
                            // "1.2" against server "1.10" counts as different and leads to the
                            // update prompt, whichever of the two is newer.
                            if (version.equals(serverVersion)){
                                DialogUtils.showPopMsgInHandleThread(mContext,mHandler,
                                        "当前版本是最新版本");
                            }else {
                                // UpdateManager is created inside a post so it runs on the
                                // handler's thread rather than the worker thread.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        UpdateManager um = new UpdateManager( mContext);
                                        // The download address is BASEADDR1 joined with a fixed
                                        // relative apk path, and the server version is passed
                                        // along with it.
                                        um.checkUpdateInfo(Define.BASEADDR1+"fenxiang/shop.apk",serverVersion);
                                    }
                                });
                            }
                        }
                    } catch (NetConnectionException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } finally{
                        // closeHandleThread is called on every exit path, including the caught
                        // exceptions and any other exception thrown by the request.
                        progressDlgEx.closeHandleThread();
                    }
                }
            }).start();

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds both shortcut rows. home_Rec1 gets lol, lolnet and recommended categories 0 to 2;
     * home_Rec2 gets every category from index 3 on. With seven categories, home_Rec1 holds five
     * tiles and home_Rec2 holds four; with exactly three, home_Rec2 stays empty. It runs in the
     * constructor and again on each pull refresh, each time from the same list.
     */
    private void addViewToRec() {
		// Clearing first keeps repeated refreshes from stacking tiles, and it detaches lol and
		// lolnet so they can be added again.
		home_Rec1.removeAllViews();
		home_Rec1.addView(lol);
		home_Rec1.addView(lolnet);
		home_Rec2.removeAllViews();
		for (int i=0 ; i< 3 ;i ++){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Inflated without a parent, so the item has no layout params of its own; the next
			// line supplies 20% of the screen width and full row height before it is added.
			LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.home_rec_item, null);  // no parent
			setViewMeasure1(itemView,0.20);
			ImageView img = (ImageView) itemView.findViewById(R.id.img);
			TextView tv = (TextView) itemView.findViewById(R.id.tv);
			// The image address is BASEADDR1 followed by the category's icon2 path.
			ImageLoader.getInstance().displayImage(Define.BASEADDR1+mCategoryRecList.get(i).getIcon2(),img,Define.getDisplayImageOptions());
			tv.setText(mCategoryRecList.get(i).getCategoryName());
			// Copy of the loop index that the click listener can capture; the category is looked
			// up in the list at click time, not at build time.
			final int finalI = i;
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, Home1ListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("CategoryId",mCategoryRecList.get(finalI).getCategoryId());
					bundle.putString("CategoryName",mCategoryRecList.get(finalI).getCategoryName());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			home_Rec1.addView(itemView);
		}
		// Same tile build as the loop above, but into the second row.
		for (int i=3 ; i< mCategoryRecList.size() ;i ++){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.home_rec_item, null);  // no parent
			setViewMeasure1(itemView,0.20);
			ImageView img = (ImageView) itemView.findViewById(R.id.img);
			TextView tv = (TextView) itemView.findViewById(R.id.tv);
			ImageLoader.getInstance().displayImage(Define.BASEADDR1+mCategoryRecList.get(i).getIcon2(),img,Define.getDisplayImageOptions());
			tv.setText(mCategoryRecList.get(i).getCategoryName());
			final int finalI = i;
			itemView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, Home1ListActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("CategoryId",mCategoryRecList.get(finalI).getCategoryId());
					bundle.putString("CategoryName",mCategoryRecList.get(finalI).getCategoryName());
					intent.putExtras(bundle);
					mContext.startActivity(intent);
				}
			});
			home_Rec2.addView(itemView);
		}
	}

	/**
	 * Only a pull from the top starts a refresh. A refresh reloads the category sections and
	 * rebuilds the shortcut rows; the banner is not reloaded.
	 */
	private void initPullToRefresh() {
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				// Asynchronous; the refresh indicator is closed later by onRefreshComplete, either
				// in getType's posted code or in loadFailed.
				getType(mLocationCity);
				// Synchronous, and it re-reads mCategoryRecList without fetching anything.
				addViewToRec();
			}
		});
	}

	private void initPullLayout() {
		// (true, false) selects the header loading layout at the top, matching PULL_FROM_START.
		ILoadingLayout startLabels = mPullToRefreshScrollView.getLoadingLayoutProxy(true, false);
		startLabels.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
		startLabels.setReleaseLabel("松手加载啦……");// 下来达到一定距离时，显示的提示
		startLabels.setRefreshingLabel("玩命加载中……");// 刷新时
		// Formatted once from the time of construction, as an abbreviated month, the day and the
		// time in the device locale. Nothing shown here updates it after later refreshes.
		String time = DateUtils
				.formatDateTime(mContext, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_MONTH);
		startLabels.setLastUpdatedLabel(time);
	}

	/**
	 * Fetches banner data on a new thread. On code 100 it parses on the handler's thread and sets
	 * up the carousel in a further post. Other codes and failures leave the banner empty;
	 * exceptions only print a stack trace.
	 */
	private void getBanner() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					progressDlgEx.simpleModeShowHandleThread();
					final JSONObject jsobj = BaseDataService.banner();
					if (jsobj.getInt("code") == 100){
						// The reply is captured as final so the posted runnable can parse it on
						// the handler's thread.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								HomeBann homeBann = DataParser.getBanner(jsobj);
								// Final so the adapter built in the next post can capture it.
								final List<HomeBann.ResultsBean> results = homeBann.getResults();

								// Posted again, so the adapter is set in a later handler message
								// than the parse.
								mHandler.post(new Runnable() {
									@Override
									public void run() {
										BannerAdapter<HomeBann.ResultsBean> adapter = new BannerAdapter<HomeBann.ResultsBean>(results) {
											@Override
											public void bindImage(ImageView imageView, HomeBann.ResultsBean banner) {
												// Each page image loads through Glide from BASEADDR1
												// plus the entry's img path.
												Glide.with(mContext).load(Define.BASEADDR1 + banner.getImg()).into(imageView);
											}

											// Left empty, so no caption text is written for any
											// page.
											@Override
											protected void bindTips(TextView textView, HomeBann.ResultsBean banner) {


											}


										};
										// 3000 ms is given as the carousel's page change duration.
										layoutHome_banner.setPageChangeDuration(3000);
										layoutHome_banner.setBannerAdapter(adapter);
										// Called after the adapter is set so the banner redraws
										// with the new entries.
										layoutHome_banner.notifiDataHasChanged();
									}
								});

							}
						});

					}

				} catch (NetConnectionException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// The dialog closes as soon as the request returns, which can happen before
					// the posted adapter setup has run.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();

	}


	/**
	 * @desc : 设置view的宽高
	 * @param : @param view
	 * @param : @param d 所占比例
	 * @return :void
	 */

	public void setViewMeasure(View view, Double d) {
		// Width is the full screen width in pixels; height is d times the screen height, truncated
		// by the int cast. For example, d = 0.135 on a 1920 px screen gives 259 px. A null d
		// throws NullPointerException on unboxing.
		int mwidth = getResources().getDisplayMetrics().widthPixels;
		int mhight = getResources().getDisplayMetrics().heightPixels;
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(mwidth,
				(int) (d * mhight));
		view.setLayoutParams(mParams);
	}
	/**
	 * @desc : 设置view的宽高
	 * @param : @param view
	 * @param : @param d 所占比例
	 * @return :void
	 */

	public void setViewMeasure1(View view, Double d) {
		// Width is d times the screen width, truncated (0.20 × 1080 px = 216 px). Height matches
		// the parent, so the view fills its row vertically.
		int mwidth = getResources().getDisplayMetrics().widthPixels;
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams((int) (d * mwidth),
				ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(mParams);
	}

	/**
	 * Loads the home page sections for areaName on a new thread and rebuilds mListView on the
	 * handler's thread. A success (code 100) also stores the server's cityId in Data. Any other
	 * code, a network failure or bad JSON goes to loadFailed. Both outcomes call
	 * onRefreshComplete, which closes a running pull refresh.
	 */
	public void getType(final String areaName) {
		new Thread(new Runnable() {
				@Override
				public void run() {
					try  {
						JSONObject jsonData;
						// A picked city that differs from the located one sends empty coordinates,
						// so the server has only the area name.
						if(!isLocation){
							jsonData = BaseDataService.homePage(areaName,"","");
						}else {
							// The coordinates become strings by concatenation with "", so a double
							// such as 30.5 is sent as "30.5".
							jsonData = BaseDataService.homePage(areaName,""+Data.getInstance().location.getCoordinate1(),""+Data.getInstance().location.getCoordinate2());
						}
						if (jsonData.getInt("code") == 100){
							// get throws JSONException when "cityId" is missing, which sends the
							// load to loadFailed. toString accepts either a number or a string
							// value.
							Data.getInstance().mCityId = jsonData.get("cityId").toString();
							// Parsed on the worker thread; only the view building below is posted.
							final HomeTypeTuiJIan homeTypeTuiJIan = DataParser.getHomeTypeListTuiJian(jsonData);
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									// Cleared first so each reload replaces the sections instead
									// of adding to them.
									mListView.removeAllViews();
									for (int i = 0; i < homeTypeTuiJIan.getResults().size(); i++) {
										LayoutInflater inflater = LayoutInflater.from(mContext);
										final HomeTypeTuiJIan.ResultsBean resultsBean = homeTypeTuiJIan.getResults().get(i);
										// Odd positions use home_typelist_item2 and even positions
										// home_typelist_item; the image slot mapping is the same
										// in both. Parity follows the server index, so sections
										// skipped for having no items still count. If section 1 is
										// empty, sections 0 and 2 both use the even layout and
										// appear next to each other.
										if (i % 2 == 1) {
											LinearLayout view = (LinearLayout) inflater.inflate(R.layout.home_typelist_item2, null);  // no parent
											LinearLayout title = (LinearLayout) view.findViewById(R.id.ll_typeTitle);
											TextView typeTitle = (TextView) view.findViewById(R.id.typeTitle);
											ImageView img1 = (ImageView) view.findViewById(R.id.img1);
											ImageView img2 = (ImageView) view.findViewById(R.id.img2);
											ImageView img3 = (ImageView) view.findViewById(R.id.img3);
											ImageView img4 = (ImageView) view.findViewById(R.id.img4);
											typeTitle.setText(resultsBean.getCategoryName());
											// Tapping the section header opens the category's item
											// list, passing its id and name.
											title.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													Intent intent = new Intent(mContext, Home1ListActivity.class);
													Bundle bundle = new Bundle();
													bundle.putString("CategoryId",resultsBean.getCategoryId());
													bundle.putString("CategoryName",resultsBean.getCategoryName());
													intent.putExtras(bundle);
													mContext.startActivity(intent);
												}
											});

											final List<HomeTypeTuiJIan.ResultsBean.DetilBean> detil = resultsBean.getDetil();
											// A section with no items is never added to mListView.
											if (resultsBean.getDetil().size() != 0) {
												// Item slots are filled in a fixed order: img2
												// always shows item 0, img1 item 1, img3 item 2 and
												// img4 item 3. A slot with no item keeps its layout
												// image and opens the category list instead. Here,
												// with one item, only img2 shows a product.
												if (detil.size() == 1) {
													ImageLoader.getInstance().displayImage(Define.BASEADDR1 + detil.get(0).getThumb(),
															img2, Define.getDisplayImageOptions());
													img2.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Goods2DatailsActivity.class);
															// Product taps open Goods2DatailsActivity, passing
															// the item's shop id and base item id as "shopId"
															// and "itemId".
															intent.putExtra("shopId", detil.get(0).getShopId());
															intent.putExtra("itemId", detil.get(0).getBaseItemId());
															mContext.startActivity(intent);
														}
													});

													img1.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Home1ListActivity.class);
															Bundle bundle = new Bundle();
															bundle.putString("CategoryId", resultsBean.getCategoryId());
															bundle.putString("CategoryName", resultsBean.getCategoryName());
															intent.putExtras(bundle);
															mContext.startActivity(intent);
														}
													});

													img3.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Home1ListActivity.class);
															Bundle bundle = new Bundle();
															bundle.putString("CategoryId", resultsBean.getCategoryId());
															bundle.putString("CategoryName", resultsBean.getCategoryName());
															intent.putExtras(bundle);
															mContext.startActivity(intent);
														}
													});
													img4.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Home1ListActivity.class);
															Bundle bundle = new Bundle();
															bundle.putString("CategoryId", resultsBean.getCategoryId());
															bundle.putString("CategoryName", resultsBean.getCategoryName());
															intent.putExtras(bundle);
															mContext.startActivity(intent);
														}
													});

												} else if (detil.size() == 2) {
													// With two items, img1 shows item 1 and img2 shows
													// item 0; img3 and img4 open the category.
													ImageLoader.getInstance().displayImage(Define.BASEADDR1 + detil.get(1).getThumb(),
															img1, Define.getDisplayImageOptions());
													img1.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Goods2DatailsActivity.class);
															intent.putExtra("shopId", detil.get(1).getShopId());
															intent.putExtra("itemId", detil.get(1).getBaseItemId());
															mContext.startActivity(intent);
														}
													});
													ImageLoader.getInstance().displayImage(Define.BASEADDR1 + detil.get(0).getThumb(),
															img2, Define.getDisplayImageOptions());
													img2.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Goods2DatailsActivity.class);
															intent.putExtra("shopId", detil.get(0).getShopId());
															intent.putExtra("itemId", detil.get(0).getBaseItemId());
															mContext.startActivity(intent);
														}
													});
													img3.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Home1ListActivity.class);
															Bundle bundle = new Bundle();
															bundle.putString("CategoryId", resultsBean.getCategoryId());
															bundle.putString("CategoryName", resultsBean.getCategoryName());
															intent.putExtras(bundle);
															mContext.startActivity(intent);
														}
													});
													img4.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Home1ListActivity.class);
															Bundle bundle = new Bundle();
															bundle.putString("CategoryId", resultsBean.getCategoryId());
															bundle.putString("CategoryName", resultsBean.getCategoryName());
															intent.putExtras(bundle);
															mContext.startActivity(intent);
														}
													});
												} else if (detil.size() == 3) {
													// Three items fill img1, img2 and img3; only img4
													// opens the category.
													ImageLoader.getInstance().displayImage(Define.BASEADDR1 + detil.get(1).getThumb(),
															img1, Define.getDisplayImageOptions());
													img1.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Goods2DatailsActivity.class);
															intent.putExtra("shopId", detil.get(1).getShopId());
															intent.putExtra("itemId", detil.get(1).getBaseItemId());
															mContext.startActivity(intent);
														}
													});
													ImageLoader.getInstance().displayImage(Define.BASEADDR1 + detil.get(0).getThumb(),
															img2, Define.getDisplayImageOptions());
													img2.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Goods2DatailsActivity.class);
															intent.putExtra("shopId", detil.get(0).getShopId());
															intent.putExtra("itemId", detil.get(0).getBaseItemId());
															mContext.startActivity(intent);
														}
													});
													ImageLoader.getInstance().displayImage(Define.BASEADDR1 + detil.get(2).getThumb(),
															img3, Define.getDisplayImageOptions());
													img3.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Goods2DatailsActivity.class);
															intent.putExtra("shopId", detil.get(2).getShopId());
															intent.putExtra("itemId", detil.get(2).getBaseItemId());
															mContext.startActivity(intent);
														}
													});
													img4.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Home1ListActivity.class);
															Bundle bundle = new Bundle();
															bundle.putString("CategoryId", resultsBean.getCategoryId());
															bundle.putString("CategoryName", resultsBean.getCategoryName());
															intent.putExtras(bundle);
															mContext.startActivity(intent);
														}
													});
												} else {
													// Four or more items: all four slots show products,
													// and any item past index 3 is not displayed.
													ImageLoader.getInstance().displayImage(Define.BASEADDR1 + detil.get(1).getThumb(),
															img1, Define.getDisplayImageOptions());
													img1.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Goods2DatailsActivity.class);
															intent.putExtra("shopId", detil.get(1).getShopId());
															intent.putExtra("itemId", detil.get(1).getBaseItemId());
															mContext.startActivity(intent);
														}
													});
													ImageLoader.getInstance().displayImage(Define.BASEADDR1 + detil.get(0).getThumb(),
															img2, Define.getDisplayImageOptions());
													img2.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Goods2DatailsActivity.class);
															intent.putExtra("shopId", detil.get(0).getShopId());
															intent.putExtra("itemId", detil.get(0).getBaseItemId());
															mContext.startActivity(intent);
														}
													});
													ImageLoader.getInstance().displayImage(Define.BASEADDR1 + detil.get(2).getThumb(),
															img3, Define.getDisplayImageOptions());
													img3.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Goods2DatailsActivity.class);
															intent.putExtra("shopId", detil.get(2).getShopId());
															intent.putExtra("itemId", detil.get(2).getBaseItemId());
															mContext.startActivity(intent);
														}
													});
													ImageLoader.getInstance().displayImage(Define.BASEADDR1 + detil.get(3).getThumb(),
															img4, Define.getDisplayImageOptions());
													img4.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Goods2DatailsActivity.class);
															intent.putExtra("shopId", detil.get(3).getShopId());
															intent.putExtra("itemId", detil.get(3).getBaseItemId());
															mContext.startActivity(intent);
														}
													});
												}
												// Added only inside the non-empty check, so an empty
												// section leaves no view behind.
												mListView.addView(view);
											}
										} else {
											// Even positions use the same slot mapping as the odd
											// branch, with the other item layout.
											LinearLayout view = (LinearLayout) inflater.inflate(R.layout.home_typelist_item, null);  // no parent
											LinearLayout title = (LinearLayout) view.findViewById(R.id.ll_typeTitle);
											TextView typeTitle = (TextView) view.findViewById(R.id.typeTitle);
											ImageView img1 = (ImageView) view.findViewById(R.id.img1);
											ImageView img2 = (ImageView) view.findViewById(R.id.img2);
											ImageView img3 = (ImageView) view.findViewById(R.id.img3);
											ImageView img4 = (ImageView) view.findViewById(R.id.img4);
											typeTitle.setText(resultsBean.getCategoryName());
											title.setOnClickListener(new OnClickListener() {
												@Override
												public void onClick(View v) {
													Intent intent = new Intent(mContext, Home1ListActivity.class);
													Bundle bundle = new Bundle();
													bundle.putString("CategoryId",resultsBean.getCategoryId());
													bundle.putString("CategoryName",resultsBean.getCategoryName());
													intent.putExtras(bundle);
													mContext.startActivity(intent);
												}
											});
											final List<HomeTypeTuiJIan.ResultsBean.DetilBean> detil = resultsBean.getDetil();
											// Same rule as the odd branch: a section without items
											// is not shown.
											if (detil.size() !=0 ) {
												if (detil.size()==1){
													// One item: only img2 shows a product; img1, img3
													// and img4 open the category list.
													ImageLoader.getInstance().displayImage(Define.BASEADDR1+detil.get(0).getThumb(),
															img2,Define.getDisplayImageOptions());
													img2.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Goods2DatailsActivity.class);
															intent.putExtra("shopId",detil.get(0).getShopId());
															intent.putExtra("itemId",detil.get(0).getBaseItemId());
															mContext.startActivity(intent);
														}
													});

													img1.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Home1ListActivity.class);
															Bundle bundle = new Bundle();
															bundle.putString("CategoryId",resultsBean.getCategoryId());
															bundle.putString("CategoryName",resultsBean.getCategoryName());
															intent.putExtras(bundle);
															mContext.startActivity(intent);
														}
													});

													img3.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Home1ListActivity.class);
															Bundle bundle = new Bundle();
															bundle.putString("CategoryId",resultsBean.getCategoryId());
															bundle.putString("CategoryName",resultsBean.getCategoryName());
															intent.putExtras(bundle);
															mContext.startActivity(intent);
														}
													});
													img4.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Home1ListActivity.class);
															Bundle bundle = new Bundle();
															bundle.putString("CategoryId",resultsBean.getCategoryId());
															bundle.putString("CategoryName",resultsBean.getCategoryName());
															intent.putExtras(bundle);
															mContext.startActivity(intent);
														}
													});

												}else if (detil.size()==2){
													// Two items: img1 shows item 1 and img2 shows item
													// 0.
													ImageLoader.getInstance().displayImage(Define.BASEADDR1+detil.get(1).getThumb(),
															img1,Define.getDisplayImageOptions());
													img1.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Goods2DatailsActivity.class);
															intent.putExtra("shopId",detil.get(1).getShopId());
															intent.putExtra("itemId",detil.get(1).getBaseItemId());
															mContext.startActivity(intent);
														}
													});
													ImageLoader.getInstance().displayImage(Define.BASEADDR1+detil.get(0).getThumb(),
															img2,Define.getDisplayImageOptions());
													img2.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Goods2DatailsActivity.class);
															intent.putExtra("shopId",detil.get(0).getShopId());
															intent.putExtra("itemId",detil.get(0).getBaseItemId());
															mContext.startActivity(intent);
														}
													});
													img3.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Home1ListActivity.class);
															Bundle bundle = new Bundle();
															bundle.putString("CategoryId",resultsBean.getCategoryId());
															bundle.putString("CategoryName",resultsBean.getCategoryName());
															intent.putExtras(bundle);
															mContext.startActivity(intent);
														}
													});
													img4.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Home1ListActivity.class);
															Bundle bundle = new Bundle();
															bundle.putString("CategoryId",resultsBean.getCategoryId());
															bundle.putString("CategoryName",resultsBean.getCategoryName());
															intent.putExtras(bundle);
															mContext.startActivity(intent);
														}
													});
												}else if (detil.size()==3){
													// Three items: img4 is the only slot that opens the
													// category.
													ImageLoader.getInstance().displayImage(Define.BASEADDR1+detil.get(1).getThumb(),
															img1,Define.getDisplayImageOptions());
													img1.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Goods2DatailsActivity.class);
															intent.putExtra("shopId",detil.get(1).getShopId());
															intent.putExtra("itemId",detil.get(1).getBaseItemId());
															mContext.startActivity(intent);
														}
													});
													ImageLoader.getInstance().displayImage(Define.BASEADDR1+detil.get(0).getThumb(),
															img2,Define.getDisplayImageOptions());
													img2.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Goods2DatailsActivity.class);
															intent.putExtra("shopId",detil.get(0).getShopId());
															intent.putExtra("itemId",detil.get(0).getBaseItemId());
															mContext.startActivity(intent);
														}
													});
													ImageLoader.getInstance().displayImage(Define.BASEADDR1+detil.get(2).getThumb(),
															img3,Define.getDisplayImageOptions());
													img3.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Goods2DatailsActivity.class);
															intent.putExtra("shopId",detil.get(2).getShopId());
															intent.putExtra("itemId",detil.get(2).getBaseItemId());
															mContext.startActivity(intent);
														}
													});
													img4.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Home1ListActivity.class);
															Bundle bundle = new Bundle();
															bundle.putString("CategoryId",resultsBean.getCategoryId());
															bundle.putString("CategoryName",resultsBean.getCategoryName());
															intent.putExtras(bundle);
															mContext.startActivity(intent);
														}
													});
												}else{
													// Four or more: items beyond index 3 are left out.
													ImageLoader.getInstance().displayImage(Define.BASEADDR1+detil.get(1).getThumb(),
															img1,Define.getDisplayImageOptions());
													img1.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Goods2DatailsActivity.class);
															intent.putExtra("shopId",detil.get(1).getShopId());
															intent.putExtra("itemId",detil.get(1).getBaseItemId());
															mContext.startActivity(intent);
														}
													});
													ImageLoader.getInstance().displayImage(Define.BASEADDR1+detil.get(0).getThumb(),
															img2,Define.getDisplayImageOptions());
													img2.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Goods2DatailsActivity.class);
															intent.putExtra("shopId",detil.get(0).getShopId());
															intent.putExtra("itemId",detil.get(0).getBaseItemId());
															mContext.startActivity(intent);
														}
													});
													ImageLoader.getInstance().displayImage(Define.BASEADDR1+detil.get(2).getThumb(),
															img3,Define.getDisplayImageOptions());
													img3.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Goods2DatailsActivity.class);
															intent.putExtra("shopId",detil.get(2).getShopId());
															intent.putExtra("itemId",detil.get(2).getBaseItemId());
															mContext.startActivity(intent);
														}
													});
													ImageLoader.getInstance().displayImage(Define.BASEADDR1+detil.get(3).getThumb(),
															img4,Define.getDisplayImageOptions());
													img4.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent intent = new Intent(mContext, Goods2DatailsActivity.class);
															intent.putExtra("shopId",detil.get(3).getShopId());
															intent.putExtra("itemId",detil.get(3).getBaseItemId());
															mContext.startActivity(intent);
														}
													});
												}
												mListView.addView(view);
											}
										}
									}
									// Ends the pull refresh indicator after the sections are
									// rebuilt; loadFailed does the same on failure.
									mPullToRefreshScrollView.onRefreshComplete();
								}

							});
						}else {
							// Reached for any code other than 100; the sections already shown are
							// left as they are.
							loadFailed();
						}
					} catch (NetConnectionException e) {
						e.printStackTrace();
						// Network failures also keep the sections already shown and only post the
						// toast and the refresh end.
						loadFailed();
					} catch (JSONException e) {
						e.printStackTrace();
						loadFailed();
					}
				}
				}).start();
	}

	/**
	 * The home data could not be had: the user is told and the refresh ends.
	 */
	private void loadFailed() {
		// Called from the worker thread in getType, so the toast and the refresh view are reached
		// through mHandler.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, "抱歉！系统繁忙", Toast.LENGTH_LONG).show();
				mPullToRefreshScrollView.onRefreshComplete();
			}
		});
	}

	/**
	 * Handles the city picker's reply. Result code 1 carries the picked city under "city", and on
	 * that result the data Intent must be non-null. Any other result code leaves the city and the
	 * sections unchanged.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 1){
			city.setText(data.getStringExtra("city"));
			// Later pull refreshes load this city too, because initPullToRefresh passes
			// mLocationCity to getType.
			mLocationCity = data.getStringExtra("city");
			// Stored in the shared Data singleton alongside the located city.
			Data.getInstance().chooseCity = data.getStringExtra("city");
			// Compares the located city with the pick: a different city turns off coordinate
			// sending, and picking the located city turns it back on. Both branches then show the
			// refresh indicator, which getType's result closes.
			if(!Data.getInstance().location.getCity().equals(data.getStringExtra("city"))){
				isLocation = false;
				mPullToRefreshScrollView.setRefreshing();
			}else {
				isLocation = true;
				mPullToRefreshScrollView.setRefreshing();
			}
			// Reloads the sections for the picked city; the shortcut rows and the banner are not
			// rebuilt here.
			getType(mLocationCity);
		}
	}

    /**
     * Answers request code 1, the storage permission asked for in the constructor or again from
     * the dialog below. Other request codes are ignored.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode){
            case 1:
                // Only the first result is read, since request code 1 asks for a single
                // permission.
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // On grant, the sections are reloaded with the refresh indicator shown, and
                    // the update check that the constructor skipped runs now.
                    mPullToRefreshScrollView.setRefreshing();
                    getType(mLocationCity);
                    Toast.makeText(mContext,"感谢您的支持！",Toast.LENGTH_SHORT).show();
                    checkUpdata();
                }else{
                    // Denial shows a dialog that back or outside taps cannot dismiss. The positive
                    // button asks again with request code 1, which returns to this method; the
                    // negative button finishes the host activity.
                    new AlertDialog.Builder(mContext).setTitle("重要提示").setMessage("图片的读取与显示需要您授予权限，谢谢您的支持！")
                            .setCancelable(false).setPositiveButton("好的", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions
                                    ((Activity) mContext,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
                        }
                    }).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((Activity)mContext).finish();
                        }
                    }).show();
                }
                break;
        }
    }
}
