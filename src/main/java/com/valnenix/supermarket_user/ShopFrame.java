/*
 * Shows the signed-in user's shopping cart from the server, grouped by shop, with quantity, delete
 * and selection controls and a total for the selected items. Two loaders build the rows:
 * setAllData preselects every in-stock item, and setData starts with nothing selected. setData
 * runs on pull-to-refresh, on any setRefreshing call, and when the all-select image is tapped
 * while chooseAll is nonzero. Network calls run on new threads, and every view change is posted to
 * mHandler. The checkout button puts the selected items, grouped by shop in mShopList, into the
 * shared Data singleton and passes the total to OrderSureActivity. The running total exists only
 * as the text of mprice, a "￥" sign followed by a number, and is parsed back on every change.
 */
package com.valnenix.supermarket_user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.activitys.OrderSureActivity;
import com.valnenix.supermarket_user.bean.Commodity;
import com.valnenix.supermarket_user.bean.Shop;
import com.valnenix.utils.FloatUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopFrame extends WindowsBase {

	/**
	 * Created with the no-argument constructor, so it posts to the looper of the thread that
	 * builds this frame. Worker threads use it for every view update.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Shown and closed from worker threads. Every loader and delete request closes it in a finally
	 * block.
	 */
	private ProgressDialogEx progressDlgEx;
	private Activity mContext;
	private LinearLayout shopList;// 购物项区域
	private LinearLayout noData;
	private ImageView allChoose;// 全选
	private TextView ok;// 确定

	/**
	 * shopNum counts every row built by the current load, out-of-stock rows included. chooseNum
	 * counts the rows selected right now and is the number shown on the checkout button.
	 */
	private int shopNum = 0;// 商品的总数量
	private int chooseNum = 0;// 选择了的商品数量
	/**
	 * Decides what the all-select image does. When it is 0, the next tap reselects everything
	 * through setAllData. Any other value makes the next tap clear the selection through setData.
	 * setAllData sets it to 1 as soon as it starts its thread, and a row tap that brings chooseNum
	 * up to shopNum also sets it. setData and any deselection reset it to 0.
	 */
	private int chooseAll = 0;// 是否没有全选

	private PullToRefreshScrollView mPullToRefreshScrollView;
	private TextView mprice, titlee;

	/**
	 * Only row taps that select an item add to it, one single-entry map per tap, keyed by the
	 * item's shopcar id. A deselection does not remove the entry.
	 */
	private List<Map<String, Commodity>> mMapArrayList = new ArrayList<Map<String, Commodity>>();
	// 购物车保存的数据
	private List<Shop> mShopList = new ArrayList<Shop>();
	private ImageView shop_del;

	/**
	 * Needs an Activity as context because of the cast below. setAllData is called before ok is
	 * looked up. That works because ok is only touched inside the runnable that setAllData posts
	 * to mHandler, and that runnable runs after this constructor returns on the handler's thread.
	 */
	@SuppressLint("InflateParams")
	public ShopFrame(final Context context) {
		super(context);
		mContext = (Activity) context;
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.frame_shop, null);
		this.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// The only place the dialog is built on construction. onResume and onRestart rebuild it
		// only if the field is null.
		progressDlgEx = new ProgressDialogEx(mContext, mHandler);

		titlee = (TextView) findViewById(R.id.titlee);
		// 清空购物车
		shop_del = (ImageView) findViewById(R.id.shop_del);
		shop_del.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cleanShopCar();
			}
		});
		mprice = (TextView) findViewById(R.id.price);
		allChoose = (ImageView) findViewById(R.id.allChoose);
		// mShopList is cleared first because setAllData adds every in-stock item to it without
		// clearing it first. Without this clear, a second select-all would add each item a second
		// time. setData clears the list again itself.
		allChoose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mShopList.clear();
				if (chooseAll == 0) {
					setAllData();
				} else {
					setData();
				}
			}
		});
		noData = (LinearLayout) findViewById(R.id.noData);
		shopList = (LinearLayout) findViewById(R.id.shopList);
		mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
		// The pull listeners are set up before the first load so that the load can end the refresh
		// indicator.
		initPullToRefresh();
		initPullLayout();

		// 获取数据
		setAllData();

		ok = (TextView) findViewById(R.id.ok);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Stops checkout when no row is selected. chooseNum is 0 after a setData load
				// until the user taps a row.
				if (chooseNum == 0) {
					Toast.makeText(mContext, "请选择一件商品!", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// Passes the same list object, not a copy. A later setData clears that object, and
				// Data sees the change.
				Data.getInstance().mShopList = mShopList;

				Intent intent = new Intent(mContext, OrderSureActivity.class);
				// Drops the leading "￥" from the total label. For example, "￥15.0" becomes "15.0",
				// which is then sent as the "price" extra.
				String string = mprice.getText().toString().trim()
						.substring(1, mprice.getText().toString().trim().length());
				intent.putExtra("price", string);
				mContext.startActivity(intent);
			}
		});

	}

	/**
	 * 加载所有数据
	 */
	private void setAllData() {
		// Resets the total and the counters on the calling thread before the request starts. The
		// posted runnable then adds each preselected row onto this zero total.
		mprice.setText("￥0.0");
		chooseNum = 0;
		shopNum = 0;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// The progress dialog is shown from this worker thread and closed in finally
					// on every path. On a network or JSON failure loadFailed says so and ends the
					// refresh, and the list keeps whatever it showed before.
					progressDlgEx.simpleModeShowHandleThread();
					// Loads the cart for the current user id. Code 100 builds the rows. Any other
					// code counts as an empty cart and falls to the else branch.
					JSONObject cart = BaseDataService.cart(Data.getInstance().userInfo.getUserId());
					if (cart.getInt("code") == 100) {
						// The outer list holds one entry per shop group, and each group becomes
						// one shop_item header. The inner list holds that group's items, and each
						// item becomes one shop_items row inside the header.
						final List<List<Commodity>> commodityList = DataParser.getCommodityList(cart);
						mHandler.post(new Runnable() {
							@SuppressLint("InflateParams")
							@Override
							public void run() {
								// The old rows and shopNum are cleared on the UI thread, just
								// before rebuilding. Without this, repeated loads would stack rows
								// and inflate the counts.
								shopList.removeAllViews();
								shopNum = 0;
								shopList.setVisibility(View.VISIBLE);
								noData.setVisibility(View.GONE);
								// 第一层数据
								for (int i = 0; i < commodityList.size(); i++) {
									LayoutInflater inflate = LayoutInflater.from(mContext);
									final LinearLayout shop_item = (LinearLayout) inflate.inflate(R.layout.shop_item, null);
									TextView shopName = (TextView) shop_item.findViewById(R.id.shopName);
									TextView sendType = (TextView) shop_item.findViewById(R.id.sendType);
									// 添加数据
									// 第二层数据
									for (int j = 0; j < commodityList.get(i).size(); j++) {
										// The header's shop name and send type come from the
										// group's first item and are set again for each row. A
										// group with no items gets no rows and keeps the empty
										// header texts.
										final Commodity commodity = commodityList.get(i).get(j);
										LayoutInflater inflate1 = LayoutInflater.from(mContext);
										LinearLayout shopitems = (LinearLayout) inflate1.inflate(R.layout.shop_items, null);
										// 添加店铺名
										shopName.setText(commodityList.get(i).get(0).getShopName());
										// 商品发送方式
										sendType.setText(commodityList.get(i).get(0).getType());
										// 选择商品
										LinearLayout state_ll = (LinearLayout) shopitems.findViewById(R.id.state_ll);
										final ImageView img_sta = (ImageView) shopitems.findViewById(R.id.state);// 选择状况
										ImageView img = (ImageView) shopitems.findViewById(R.id.itemIcon);
										// The image URL is Define.BASEADDR1 followed by the item's
										// thumb path. The loading options come from Define.
										ImageLoader.getInstance().displayImage(Define.BASEADDR1
												+ commodity.getThumb(), img,
												Define.getDisplayImageOptions());
										TextView itemName = (TextView) shopitems.findViewById(R.id.itemName);
										itemName.setText(commodity.getItemName());
										TextView guiGe = (TextView) shopitems.findViewById(R.id.guiGe);
										// Compares the specification with the four-letter text
										// "null", not with a Java null. A matching row hides the
										// specification label completely.
										if ("null".equals(commodity.getSpecification())) {
											guiGe.setVisibility(View.GONE);
										} else {
											guiGe.setText(commodity.getSpecification());
										}
										TextView sellPrice = (TextView) shopitems.findViewById(R.id.sellPrice);
										// Shows price2 as the selling price. price2 × num is also
										// the amount added to or taken from the total. The second
										// label shows getPrice and is not used in any sum.
										sellPrice.setText("￥"+ commodity.getPrice2());
										TextView price = (TextView) shopitems.findViewById(R.id.price);
										price.setText("￥" + commodity.getPrice());
										final TextView num = (TextView) shopitems.findViewById(R.id.num);
										num.setText(commodity.getNum() + "");
										TextView suv = (TextView) shopitems.findViewById(R.id.suv);
										// 减一件产品
										suv.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												// The quantity change goes to the server on its own
												// thread. On code 100, setRefreshing reloads the
												// cart through the pull-event listener and setData,
												// so after any quantity change the list comes back
												// with nothing selected.
												new Thread(new Runnable() {
													@Override
													public void run() {
														try {
															// 修改商品
															JSONObject json = BaseDataService.delCartItemNum(
																	commodity.getItemId(),
																	commodity.getShopcarId());
															final int code = json.getInt("code");
															mHandler.post(
																	new Runnable() {

																		@Override
																		public void run() {
																			if (code == 100) {
																				// 修改成功
																				Toast.makeText(
																						mContext,
																						"商品修改成功!",
																						Toast.LENGTH_SHORT)
																						.show();
																				// 重新刷新
																				mPullToRefreshScrollView.setRefreshing();
																			} else {
																				Toast.makeText(
																						mContext,
																						"系统繁忙!",
																						Toast.LENGTH_SHORT)
																						.show();
																			}
																		}
																	});
														} catch (NetConnectionException e) {
															// Network and JSON failures here are only logged. No
															// toast is shown, and the list is not reloaded.
															e.printStackTrace();
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												}).start();
											}
										});
										// 添加一件产品
										TextView add = (TextView) shopitems.findViewById(R.id.add);
										// Same flow as the minus button, except that code 103 gets
										// its own stock-shortage toast before the generic busy
										// message.
										add.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												new Thread(new Runnable() {
													@Override
													public void run() {
														try {
															// 修改商品
															JSONObject json = BaseDataService.setAddCartItemNum(
																	commodity.getItemId(),
																	commodity.getShopcarId());
															final int code = json.getInt("code");
															mHandler.post(
																	new Runnable() {
																		@Override
																		public void run() {
																			if (code == 100) {
																				// 修改成功
																				Toast.makeText(
																						mContext,
																						"商品修改成功!",
																						Toast.LENGTH_SHORT)
																						.show();
																				// 重新刷新
																				mPullToRefreshScrollView.setRefreshing();
																			} else if (code == 103) {
																				//库存不足
																				Toast.makeText(
																						mContext,
																						"库存不足!",
																						Toast.LENGTH_SHORT)
																						.show();
																			}
																			else{
																				Toast.makeText(
																						mContext,
																						"系统繁忙!",
																						Toast.LENGTH_SHORT)
																						.show();
																			}
																		}
																	});
														} catch (NetConnectionException e) {
															e.printStackTrace();
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												}).start();
											}
										});
										// 库存
										TextView stockNum = (TextView) shopitems.findViewById(R.id.stockNum);
										// A zero-stock row hides its quantity controls. It still
										// counts in shopNum, but it gets no selection listener
										// below, so it can never be selected.
										if (commodity.getStockNum() == 0) {
											stockNum.setText("缺货");
											suv.setVisibility(View.INVISIBLE);
											add.setVisibility(View.INVISIBLE);
											num.setVisibility(View.INVISIBLE);
										}
										// 删除一项商品
										ImageView del = (ImageView) shopitems.findViewById(R.id.del);
										// Deleting needs confirmation in a dialog that can't be
										// cancelled from outside. On code 100 the cart entry,
										// found by its shopcar id, is removed and the list reloads
										// with nothing selected.
										del.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												new AlertDialog.Builder(
														mContext)
														.setTitle("提示")
														.setMessage("是否要删除“"
																+ commodity.getItemName()
																+ "”这件商品")
														.setCancelable(false)
														.setPositiveButton(
																"确定",
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(final DialogInterface dialog, int which) {
																		// The request runs on a new thread with the progress
																		// dialog, which is closed in finally whether the
																		// call succeeds, returns another code or throws.
																		new Thread(new Runnable() {
																					@Override
																					public void run() {
																						try {
																							progressDlgEx
																									.simpleModeShowHandleThread();
																							JSONObject delCart = BaseDataService.delCart(commodity.getShopcarId());
																							if (delCart.getInt("code") == 100) {
																								mHandler.post(
																										new Runnable() {

																											@Override
																											public void run() {
																												Toast.makeText(
																																mContext,
																																"删除成功!",
																																Toast.LENGTH_SHORT)
																														.show();
																												// 重新刷新
																												mPullToRefreshScrollView.setRefreshing();
																											}
																										});
																							} else {
																								mHandler.post(
																										new Runnable() {
																											@Override
																											public void run() {
																												Toast.makeText(
																																mContext,
																																"抱歉，系统繁忙!",
																																Toast.LENGTH_SHORT)
																														.show();
																											}
																										});
																							}
																						} catch (NetConnectionException e) {
																							e.printStackTrace();
																						} catch (JSONException e) {
																							e.printStackTrace();
																						} finally {
																							progressDlgEx.closeHandleThread();
																						}
																					}
																				}).start();
																	}
																})
														.setNegativeButton("取消",
																null).show();
											}
										});
										// 设置选择事件
										shopNum++;
										// 库存为0的商品不可选择
										if (commodity.getStockNum() != 0) {
											// 设置选择状态值
											final int[] choose = new int[1];
											// A one-element array holds this row's selection flag.
											// It stays mutable while the captured reference stays
											// final, so the row listener below can read and change
											// it.
											choose[0] = 0;
											// 下边完成默认选择
											chooseNum++;
											// Preselects the row by reading the current total out
											// of the label and adding price2 × num. For example,
											// "￥4.5" plus 1.5 × 3 gives "￥9.0".
											String trim = mprice.getText()
													.toString().trim();
											String priceValue = trim.substring(1,
													trim.length());
											Double total = new Double(priceValue);
											double add1 = commodity.getPrice2() * commodity.getNum();
											mprice.setText("￥"
													+ FloatUtils.add( total, add1));

											img_sta.setImageResource(R.mipmap.read);
											ok.setText("结算(" + chooseNum + ")");
											// Groups the selected items by shop name. An item
											// joins the first Shop whose name equals its own.
											// Otherwise a new Shop is made with that name and the
											// item's type as send way. For example, items A and C
											// from shop X and B from shop Y give two Shops: X
											// holding A and C, and Y holding B.
											if (mShopList.size() != 0) {
												boolean isCon = true;
												for (int k = 0; k < mShopList.size(); k++) {
													Shop shop = mShopList.get(k);
													if (shop.getShopName().equals(
															commodity.getShopName())) {
														// 有
														shop.getCommodity().add(
																commodity);
														isCon = false;
														break;
													}
												}
												// Reached when no existing Shop matched, so each
												// shop name appears at most once in mShopList.
												if (isCon) {
													// mShopList中没有此店铺
													List<Commodity> mCommodities = new ArrayList<Commodity>();
													Shop shop = new Shop();
													shop.setShopName(commodity
															.getShopName());
													shop.setSendWay(commodity
															.getType());
													mCommodities.add(commodity);
													shop.setCommodity(mCommodities);
													mShopList.add(shop);
												}
											} else {
												//只有商品状态为有货，才添加到List
												List<Commodity> mCommodities = new ArrayList<Commodity>();
												Shop shop = new Shop();
												shop.setShopName(commodity
														.getShopName());
												shop.setSendWay(commodity.getType());
												mCommodities.add(commodity);
												shop.setCommodity(mCommodities);
												mShopList.add(shop);
											}
											// 默认选中
											choose[0] = 1;
											// 默认选择结束
											// 添加选择事件
											state_ll.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															// Each tap parses the total label again. The text is
															// the only running sum, so any text that isn't "￥"
															// plus a number would make the Double constructor
															// throw.
															String trim = mprice.getText().toString().trim();
															String priceValue = trim.substring(1, trim.length());
															Double total = new Double(priceValue);

															// 0 means not selected. This branch adds the row's
															// amount, puts the item into its shop's group and
															// marks the row with the read image.
															if (choose[0] == 0) {// 示没有被选中
																chooseNum++;
																Map<String, Commodity> map = new HashMap<String, Commodity>();
																double add1 = commodity.getPrice2() * commodity.getNum();
																mprice.setText("￥" + FloatUtils.add(total, add1));
																if (mShopList.size() != 0) {
																	boolean isCon = true;
																	for (int k = 0; k < mShopList.size(); k++) {
																		Shop shop = mShopList.get(k);
																		if (shop.getShopName().equals(commodity.getShopName())) {
																			// 有
																			shop.getCommodity().add(commodity);
																			isCon = false;
																			break;
																		}
																	}
																	if (isCon) {
																		// mShopList中没有此店铺
																		List<Commodity> mCommodities = new ArrayList<Commodity>();
																		Shop shop = new Shop();
																		shop.setShopName(commodity.getShopName());
																		shop.setSendWay(commodity.getType());
																		mCommodities.add(commodity);
																		shop.setCommodity(mCommodities);
																		mShopList.add(shop);
																	}
																} else {
																	List<Commodity> mCommodities = new ArrayList<Commodity>();
																	Shop shop = new Shop();
																	shop.setShopName(commodity.getShopName());
																	shop.setSendWay(commodity.getType());
																	mCommodities.add(commodity);
																	shop.setCommodity(mCommodities);
																	mShopList.add(shop);
																}
																img_sta.setImageResource(R.mipmap.read);
																ok.setText("结算(" + chooseNum + ")");
																map.put(commodity.getShopcarId(), commodity);
																mMapArrayList.add(map);
																// After the flag flips, chooseNum is compared with
																// shopNum. Because out-of-stock rows count in
																// shopNum but can't be selected, this check can pass
																// only when every row in the cart is in stock.
																choose[0] = 1;
																// 判断是否全选
																if (chooseNum == shopNum) {
																	// 已经全选
																	allChoose.setImageResource(R.mipmap.read);
																	chooseAll = 1;
																}
															} else {
																// Deselection takes price2 × num off the total and
																// removes the item from its shop's group. When a
																// group's list becomes empty, that Shop is dropped.
																// Only one Shop exists per name, so the removal
																// inside the index loop affects a single group.
																chooseNum--;
																img_sta.setImageResource(R.mipmap.state_off);
																double add1 = commodity.getPrice2() * commodity.getNum();
																mprice.setText("￥" + FloatUtils.sub(total, add1));
																ok.setText("结算(" + chooseNum + ")");
																// 把Shop中存储的商品数据删除
																for (int k = 0; k < mShopList.size(); k++) {
																	Shop shop = mShopList.get(k);
																	if (shop.getShopName().equals(
																			commodity.getShopName())) {
																		shop.getCommodity().remove(commodity);
																		if (shop.getCommodity().size() == 0) {
																			mShopList.remove(shop);
																		}
																	}
																}
																choose[0] = 0;
																// 示未选中全选
																allChoose.setImageResource(R.mipmap.state_off);
																// Any deselection means not everything is selected.
																// The all-select image goes back to state_off, and
																// the next all-select tap will reselect everything.
																chooseAll = 0;
															}
														}
													});
										}

										// 添加商品布局
										shop_item.addView(shopitems);
									}
									// The header and its rows are attached, and the title count
									// and all-select image are updated once for each group.
									shopList.addView(shop_item);
									//获取购物车总商品数量
									titlee.setText("购物车(" + shopNum + ")");
									// 全部选择
									allChoose.setImageResource(R.mipmap.read);
									// Runs inside the group loop, so the refresh indicator ends
									// after the first group is added. When the cart returns no
									// groups, this call is never reached.
									mPullToRefreshScrollView.onRefreshComplete();
								}
							}
						});

					} else {
						// 购物车尚未拥有商品
						DialogUtils.showPopMsgInHandleThread(mContext,
								mHandler, "购物车尚未拥有商品");
						// Hides the list, shows the noData layout and ends the refresh. The popup
						// before this line is also shown through mHandler.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								shopList.setVisibility(View.GONE);
								noData.setVisibility(View.VISIBLE);
								shopList.removeAllViews();
								mPullToRefreshScrollView
										.onRefreshComplete();
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
					// The loader shows a toast and ends the refresh. The progress dialog is still
					// closed by the finally block below.
					loadFailed();
				} catch (JSONException e) {
					e.printStackTrace();
					loadFailed();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
		// Set on the calling thread straight after the thread starts, before any row is built. The
		// next all-select tap will therefore call setData and clear the selection.
		chooseAll = 1;
	}

	/**
	 * 清空购物车
	 */
	private void cleanShopCar() {
		// After confirmation, every cart entry for the user id is deleted on a new thread, with
		// the progress dialog closed in finally.
		new AlertDialog.Builder(mContext).setTitle("提示").setMessage("是否要清空购物车")
				.setCancelable(false)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									progressDlgEx
											.simpleModeShowHandleThread();
									JSONObject json = BaseDataService.delAllCart(Data.getInstance().userInfo.getUserId());
									final int code = json.getInt("code");
									// On code 100 the empty placeholder is shown and setRefreshing
									// reloads the cart through setData. Code 102 only shows a
									// toast. Other codes and any exception change nothing on
									// screen.
									if (code == 100) {
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												mHandler.post(new Runnable() {
													@Override
													public void run() {
														shopList.setVisibility(View.GONE);
														noData.setVisibility(View.VISIBLE);
														Toast.makeText(mContext, "清空成功!", Toast.LENGTH_SHORT).show();
														// 重新刷新
														mPullToRefreshScrollView.setRefreshing();
													}
												});
											}
										});
									} else if (code == 102) {
										mHandler.post(new Runnable() {

											@Override
											public void run() {
												Toast.makeText(mContext, "购物车已经清空了..",
														Toast.LENGTH_SHORT).show();
											}
										});
									}
								} catch (NetConnectionException e) {
									e.printStackTrace();
								} catch (JSONException e) {
									e.printStackTrace();
								} finally {
									progressDlgEx.closeHandleThread();
								}
							}
						}).start();
					}
				}).setNegativeButton("取消", null).show();

	}

	/**
	 * 刷新
	 */
	private void initPullToRefresh() {
		// Only a pull from the top starts a refresh. No loading footer is set up at the bottom.
		mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

					// A user pull reloads through setData, so the new list has nothing selected.
					@Override
					public void onRefresh(
							PullToRefreshBase<ScrollView> refreshView) {
						// 刷新数据
						setData();
					}
				});
		// setRefreshing() 只把控件置为 MANUAL_REFRESHING，不回调 onRefresh，这里接上重新加载
		mPullToRefreshScrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state,
					PullToRefreshBase.Mode direction) {
				// onResume, onRestart and every successful change or delete call setRefreshing.
				// Because of this, every reload after the first setAllData call goes through
				// setData here.
				if (state == PullToRefreshBase.State.MANUAL_REFRESHING) {
					setData();
				}
			}
		});
	}

	/**
	 * 设置刷新样式
	 */
	private void initPullLayout() {
		// The proxy covers only the top loading layout, which matches the pull-from-start mode.
		ILoadingLayout loadingLayoutProxy = mPullToRefreshScrollView.getLoadingLayoutProxy(true, false);
		// 设置下拉刷新文本
		loadingLayoutProxy.setPullLabel("下拉刷新");
		loadingLayoutProxy.setReleaseLabel("松手加载啦……");
		loadingLayoutProxy.setRefreshingLabel("玩命加载中……");
		// 设置最后更新时间

		String time = DateUtils.formatDateTime(mContext, System.currentTimeMillis(), DateUtils.FORMAT_ABBREV_MONTH
						| DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
		// The time is formatted once, when the frame is built. The code here never updates it
		// after later refreshes.
		loadingLayoutProxy.setLastUpdatedLabel(time);
	}

	/**
	 * 刷新数据
	 */
	private void setData() {
		// Reload with nothing selected. The flag, selection list, total and counters are reset
		// before the request, and the selection list, counters and total are reset again on the UI
		// thread before the rows are rebuilt.
		chooseAll = 0;
		// Clears the same list object that checkout handed to Data.
		mShopList.clear();// 清空购物车保存的数据
		mprice.setText("￥0.0");
		chooseNum = 0;
		shopNum = 0;
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject cart = BaseDataService.cart(Data.getInstance().userInfo.getUserId());
					if (cart.getInt("code") == 100) {
						// Reset again on the worker thread after the response arrives, in addition
						// to the reset before the request.
						shopNum = 0;
						final List<List<Commodity>> commodityList = DataParser.getCommodityList(cart);
						mHandler.post(new Runnable() {
							@SuppressLint("InflateParams")
							@Override
							public void run() {
								shopList.setVisibility(View.VISIBLE);
								noData.setVisibility(View.GONE);
								mprice.setText("￥0.0");
								ok.setText("结算(" + 0 + ")");
								chooseNum = 0;
								shopNum = 0;
								mShopList.clear();
								// The all-select image starts at state_off because this loader
								// preselects nothing.
								allChoose.setImageResource(R.mipmap.state_off);
								shopList.removeAllViews();
								// 第一层数据
								for (int i = 0; i < commodityList.size(); i++) {
									LayoutInflater inflate = LayoutInflater.from(mContext);
									final LinearLayout shop_item = (LinearLayout) inflate.inflate(R.layout.shop_item, null);
									TextView shopName = (TextView) shop_item.findViewById(R.id.shopName);
									TextView sendType = (TextView) shop_item.findViewById(R.id.sendType);
									// 添加数据
									// 第二层数据
									for (int j = 0; j < commodityList.get(i).size(); j++) {
										final Commodity commodity = commodityList.get(i).get(j);
										LayoutInflater inflate1 = LayoutInflater.from(mContext);
										// Each row is built the same way as in setAllData. The
										// differences are that no row is preselected and the minus
										// button also handles code 103.
										final LinearLayout shopitems = (LinearLayout) inflate1.inflate(R.layout.shop_items, null);
										// 添加店铺名
										shopName.setText(commodityList.get(i).get(0).getShopName());
										// 商品发送方式
										sendType.setText(commodityList.get(i).get(0).getType());
										// 选择商品
										LinearLayout state_ll = (LinearLayout) shopitems.findViewById(R.id.state_ll);
										final ImageView img_sta = (ImageView) shopitems.findViewById(R.id.state);// 选择状况
										ImageView img = (ImageView) shopitems.findViewById(R.id.itemIcon);
										ImageLoader.getInstance().displayImage(Define.BASEADDR1 + commodity.getThumb(), img, Define.getDisplayImageOptions());
										TextView itemName = (TextView) shopitems.findViewById(R.id.itemName);
										itemName.setText(commodity.getItemName());
										TextView guiGe = (TextView) shopitems.findViewById(R.id.guiGe);
										if ("null".equals(commodity.getSpecification())) {
											guiGe.setVisibility(View.GONE);
										} else {
											guiGe.setText(commodity.getSpecification());
										}
										TextView sellPrice = (TextView) shopitems.findViewById(R.id.sellPrice);
										sellPrice.setText("￥" + commodity.getPrice2());
										TextView price = (TextView) shopitems.findViewById(R.id.price);
										price.setText("￥" + commodity.getPrice());
										final TextView num = (TextView) shopitems.findViewById(R.id.num);
										num.setText(commodity.getNum() + "");
										// 减一件产品
										TextView suv = (TextView) shopitems.findViewById(R.id.suv);
										suv.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												new Thread(new Runnable() {
													@Override
													public void run() {
														try {
															// 修改商品
															JSONObject json = BaseDataService.delCartItemNum(commodity.getItemId(),
																	commodity.getShopcarId());
															final int code = json.getInt("code");
															mHandler.post(new Runnable() {
																@Override
																public void run() {
																	// Unlike the minus button in setAllData, code 103
																	// here shows the stock-shortage toast instead of the
																	// generic busy message.
																	if (code == 100) {
																		// 修改成功
																		Toast.makeText(mContext, "商品修改成功!",Toast.LENGTH_SHORT).show();
																		// 重新刷新
																		mPullToRefreshScrollView.setRefreshing();
																	} else if (code == 103) {
																		//库存不足
																		Toast.makeText(mContext, "库存不足!", Toast.LENGTH_SHORT).show();
																	}else {
																		Toast.makeText(mContext, "系统繁忙!", Toast.LENGTH_SHORT).show();
																	}
																}
															});
														} catch (NetConnectionException e) {
															e.printStackTrace();
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												}).start();
											}
										});
										// 添加一件产品
										TextView add = (TextView) shopitems.findViewById(R.id.add);
										add.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												new Thread(new Runnable() {
													@Override
													public void run() {
														try {
															// 修改商品
															JSONObject json = BaseDataService
																	.setAddCartItemNum(commodity.getItemId(),commodity.getShopcarId());
															final int code = json.getInt("code");
															mHandler.post(new Runnable() {
																@Override
																public void run() {
																	if (code == 100) {
																		// 修改成功
																		Toast.makeText(mContext,"商品修改成功!",Toast.LENGTH_SHORT).show();
																		// 重新刷新
																		mPullToRefreshScrollView.setRefreshing();
																	} else if (code == 103) {
																		Toast.makeText(mContext,"库存不足!",Toast.LENGTH_SHORT).show();
																	}
																	else {
																		Toast.makeText(mContext,"系统繁忙!",Toast.LENGTH_SHORT).show();
																	}
																}
															});
														} catch (NetConnectionException e) {
															e.printStackTrace();
														} catch (JSONException e) {
															e.printStackTrace();
														}
													}
												}).start();
											}
										});
										// 库存
										TextView stockNum = (TextView) shopitems.findViewById(R.id.stockNum);
										if (commodity.getStockNum() == 0) {
											stockNum.setText("缺货");
											suv.setVisibility(View.INVISIBLE);
											add.setVisibility(View.INVISIBLE);
											num.setVisibility(View.INVISIBLE);
										}
										// 删除一项商品
										ImageView del = (ImageView) shopitems.findViewById(R.id.del);
										// Same confirmation and delete-by-shopcar-id flow as in
										// setAllData, with a reload on code 100.
										del.setOnClickListener(new OnClickListener() {
													@Override
													public void onClick(View v) {
														new AlertDialog.Builder(mContext).setTitle("提示")
																.setMessage("是否要删除“"+ commodity.getItemName()+ "”这件商品")
																.setCancelable(false)
																.setPositiveButton("确定",
																	new DialogInterface.
																		OnClickListener() {
																		@Override
																		public void onClick(
																				DialogInterface dialog,
																				int which) {
																			new Thread(new Runnable() {
																				@Override
																				public void run() {
																					try {
																						progressDlgEx
																								.simpleModeShowHandleThread();
																						JSONObject delCart = BaseDataService
																								.delCart(commodity.getShopcarId());
																						if (delCart
																								.getInt("code") == 100) {
																							mHandler.post(new Runnable() {
																								@Override
																								public void run() {
																									Toast.makeText(
																											mContext,"删除成功!",
																													Toast.LENGTH_SHORT)
																													.show();
																									// 重新刷新
																									mPullToRefreshScrollView
																											.setRefreshing();
																								}
																							});
																						} else {
																							mHandler.post(new Runnable() {
																								@Override
																								public void run() {
																									Toast.makeText(
																											mContext,"抱歉，系统繁忙!",
																											Toast.LENGTH_SHORT).show();
																								}
																							});
																						}
																					} catch (NetConnectionException e) {
																						e.printStackTrace();
																					} catch (JSONException e) {
																						e.printStackTrace();
																					} finally {
																						progressDlgEx
																								.closeHandleThread();
																					}
																				}
																			}).start();
																		}
																	}).setNegativeButton("取消", null).show();
														}
												});
										// 设置选择事件
										shopNum++;
										// 库存为0的商品不可选择
										if (commodity.getStockNum() != 0) {
											// 设置选择状态值
											final int[] choose = new int[1];
											// Starts at 0 and is not set beforehand, so every
											// in-stock row begins unselected until the user taps
											// it.
											choose[0] = 0;
											state_ll.setOnClickListener(new OnClickListener() {
														@Override
														public void onClick(View v) {
															String trim = mprice.getText().toString().trim();
															String priceValue = trim.substring(1, trim.length());
															Double total = new Double(priceValue);

															if (choose[0] == 0) {// 示没有被选中
																// Selecting here follows the same steps as the
																// setAllData rows: raise chooseNum, add to the
																// total, put the item into its shop group and mark
																// the row.
																chooseNum++;
																Map<String, Commodity> map = new HashMap<String, Commodity>();
																// Adds price2 × num in decimal, as setAllData does.
																// Example: a total of 10.0 plus 2.5 × 2 gives 15.0.
																mprice.setText("￥" + FloatUtils.add(total, commodity.getPrice2() * commodity.getNum()));
																if (mShopList.size() != 0) {
																	boolean isCon = true;
																	for (int k = 0; k < mShopList.size(); k++) {
																		Shop shop = mShopList.get(k);
																		if (shop.getShopName().equals(commodity.getShopName())) {
																			// 有
																			shop.getCommodity().add(commodity);
																			isCon = false;
																			break;
																		}
																	}
																	if (isCon) {
																		// mShopList中没有此店铺
																		List<Commodity> mCommodities = new ArrayList<Commodity>();
																		Shop shop = new Shop();
																		shop.setShopName(commodity.getShopName());
																		shop.setSendWay(commodity.getType());
																		mCommodities.add(commodity);
																		shop.setCommodity(mCommodities);
																		mShopList.add(shop);
																	}
																} else {
																	List<Commodity> mCommodities = new ArrayList<Commodity>();
																	Shop shop = new Shop();
																	shop.setShopName(commodity.getShopName());
																	shop.setSendWay(commodity.getType());
																	mCommodities.add(commodity);
																	shop.setCommodity(mCommodities);
																	mShopList.add(shop);
																}
																img_sta.setImageResource(R.mipmap.read);
																ok.setText("结算(" + chooseNum + ")");
																map.put(commodity.getShopcarId(),commodity);
																mMapArrayList.add(map);
																choose[0] = 1;
																// 判断是否全选
																if (chooseNum == shopNum) {
																	// 已经全选
																	allChoose.setImageResource(R.mipmap.read);
																	chooseAll = 1;
																}
															} else {
																// Deselecting takes the row's price2 × num off the
																// total. For example, "￥15.0" minus 2.5 × 2 leaves
																// "￥10.0". The item is also taken out of its shop
																// group, and a Shop left with no items is dropped.
																chooseNum--;
																img_sta.setImageResource(R.mipmap.state_off);
																double add1 = commodity.getPrice2() * commodity.getNum();
																mprice.setText("￥" + FloatUtils.sub(total, add1));
																ok.setText("结算(" + chooseNum + ")");
																// 把Shop中存储的商品数据删除
																for (int k = 0; k < mShopList.size(); k++) {
																	Shop shop = mShopList.get(k);
																	if (shop.getShopName().equals(commodity.getShopName())) {
																		shop.getCommodity().remove(commodity);
																		if (shop.getCommodity().size() == 0) {
																			mShopList.remove(shop);
																		}
																	}
																}
																choose[0] = 0;
																// 示未选中全选
																allChoose.setImageResource(R.mipmap.state_off);
																chooseAll = 0;
															}
														}
													});
										}
										// 添加商品布局
										shop_item.addView(shopitems);
									}

									shopList.addView(shop_item);
									//获取购物车总商品数量
									titlee.setText("购物车(" + shopNum + ")");
									// Called once for each group, as in setAllData. When the
									// response holds no groups, this call is never reached.
									mPullToRefreshScrollView.onRefreshComplete();
								}
							}
						});
					} else if (cart.getInt("code") == 102) {
						// Code 102 clears the rows, shows noData and resets the button and title
						// to their empty texts. Code 102 is the only non-100 code this loader
						// handles.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								shopList.removeAllViews();
								shopList.setVisibility(View.GONE);
								noData.setVisibility(View.VISIBLE);
								// 结束刷新
								mPullToRefreshScrollView.onRefreshComplete();
								allChoose.setImageResource(R.mipmap.state_off);
								ok.setText("结算(0)");
								titlee.setText("购物车");
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
					// The toast and the end of the refresh are posted through loadFailed. The
					// progress dialog closes in finally.
					loadFailed();
				} catch (JSONException e) {
					e.printStackTrace();
					loadFailed();
				} finally {
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
	}

	/**
	 * 加载失败：提示并结束刷新
	 */
	private void loadFailed() {
		// Called from worker threads in catch blocks, so the toast and onRefreshComplete are
		// posted to the UI thread.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mContext, "抱歉，系统繁忙!", Toast.LENGTH_SHORT).show();
				mPullToRefreshScrollView.onRefreshComplete();
			}
		});
	}

	@Override
	public void onResume() {
		if (progressDlgEx == null) {
			progressDlgEx = new ProgressDialogEx(mContext, mHandler);
		}
		// Rebuilds the dialog if it is missing. The setRefreshing call reloads the cart through
		// the pull-event listener and setData, so a resumed screen always shows nothing selected.
		// This runs before super.onResume.
		mPullToRefreshScrollView.setRefreshing();
		super.onResume();
	}

	@Override
	public void onRestart() {
		if (progressDlgEx == null) {
			progressDlgEx = new ProgressDialogEx(mContext, mHandler);
		}
		// Same steps as onResume: rebuild the dialog if needed, then reload through setRefreshing
		// and setData before calling super.
		mPullToRefreshScrollView.setRefreshing();
		super.onRestart();
	}

}
