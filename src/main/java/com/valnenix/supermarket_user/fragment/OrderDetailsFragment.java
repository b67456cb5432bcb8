/*
 * Shows the details of one order and lets the user act on it. onCreateView reads the order number,
 * wires the buttons, then starts a worker thread that fetches the order through BaseDataService
 * and posts the view updates back through mHandler. The reply's coin, score and realPay values are
 * kept in fields for the pay button. The order's state value decides which of three action bars is
 * made visible. The delete and confirm-receipt buttons each ask first in a dialog, call the
 * service on their own thread, and finish the host activity when the reply code is 100.
 */
package com.valnenix.supermarket_user.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.activitys.EvaluateActivity;
import com.valnenix.supermarket_user.activitys.OrderPayActivity;
import com.valnenix.supermarket_user.activitys.ReturnGoodsActivity;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class OrderDetailsFragment extends Fragment{
	private View mView;
	private String mOrderNum;
	private ProgressDialogEx progressDlgEx;
	/**
	 * Bound to the looper of the thread that creates the fragment; every worker thread below posts
	 * its view and Toast work through it.
	 */
	private Handler mHandler = new Handler();
	/**
	 * return1 is made visible for state 1, return2 for state 3 and return3 for state 4, all in the
	 * fetch callback.
	 */
	private LinearLayout address,item,return1,return2,return3;
	private Button DelOrder,payOrder,returnGoods2,sureGoods,returnGoods3,evaluate;
	private TextView orderType,name,phone,tv_address,remark,money,shopName,mOrderDetails;
	/**
	 * These stay null until the fetch callback runs, so a pay tap before then puts null extras
	 * into the intent.
	 */
	private String mCoin,mScore,mJrealPay;
	
	/**
	 * The system uses this constructor when it recreates the fragment, and the arguments Bundle is
	 * restored with it.
	 */
	public OrderDetailsFragment() {
	}

	/**
	 * The order number goes into the arguments Bundle, so the system can recreate the fragment
	 * through the no-arg constructor.
	 */
	public OrderDetailsFragment(String orderNum) {
		Bundle bundle = new Bundle();
		bundle.putString("orderNum", orderNum);
		setArguments(bundle);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		mView = inflater.inflate(R.layout.fragment_order_details, container,
				false);
		// Needs arguments holding "orderNum", which the String constructor provides.
		mOrderNum = getArguments().getString("orderNum");
		// This one dialog helper is shared by the delete, confirm and fetch threads, which show it
		// from the worker side and close it in their finally blocks.
		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);
		
		address = (LinearLayout) mView.findViewById(R.id.address);
		item = (LinearLayout) mView.findViewById(R.id.item);
		
		return1 = (LinearLayout) mView.findViewById(R.id.return1);
		DelOrder = (Button) mView.findViewById(R.id.DelOrder);
		DelOrder.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	    		builder.setTitle("提示");
	    		builder.setMessage("是否要删除这条订单");
	    		builder.setCancelable(false);
	    		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
	    			
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				// The service call runs on a new thread so that the main thread is not
	    				// blocked while it waits for the reply.
	    				new Thread(new Runnable() {
	    					
	    					@Override
	    					public void run() {
	    						try {
	    							progressDlgEx.simpleModeShowHandleThread();
	    							JSONObject jData = BaseDataService.setEditOrderCancel(mOrderNum);
	    							
	    							// Declared final so the posted runnable can capture it; the
	    							// code treats 100 as success and any other value as busy.
	    							final int code = jData.getInt("code");
	    							
	    							// The Toast and finish() touch the UI, so they are posted to
	    							// the handler's thread rather than run on the worker.
	    							mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											if (code == 100) {
												Toast.makeText(getContext(), "删除订单成功！", Toast.LENGTH_SHORT).show();
												getActivity().finish();
											}else {
												Toast.makeText(getContext(), "抱歉！系统繁忙", Toast.LENGTH_SHORT).show();
											}
										}
									});
	    						} catch (NetConnectionException e) {
	    							e.printStackTrace();
	    						} catch (JSONException e) {
	    							e.printStackTrace();
	    						}finally {
	    							progressDlgEx.closeHandleThread();
	    						}
	    					}
	    				}).start();
	    			}
	    		}).setNegativeButton("取消", null).show();
			}
		});
		payOrder = (Button) mView.findViewById(R.id.payOrder);
		payOrder.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The pay screen gets the stored reply values plus the order number under
				// lower-case keys.
				Intent intent = new Intent(getActivity(), OrderPayActivity.class);
				intent.putExtra("coin", mCoin);
				intent.putExtra("score", mScore);
				intent.putExtra("money", mJrealPay);
				intent.putExtra("orderNum",mOrderNum);
				startActivity(intent);
			}
		});
		return2 = (LinearLayout) mView.findViewById(R.id.return2);
		returnGoods2 = (Button) mView.findViewById(R.id.returnGoods2);
		returnGoods2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),ReturnGoodsActivity.class);
				// The key is "OrderNum" with a capital O, unlike the "orderNum" key sent to the
				// pay screen.
				intent.putExtra("OrderNum", mOrderNum);
				// Started without a request code, unlike the return button in return3, which uses
				// request code 0.
				getActivity().startActivity(intent);
			}
		});
		sureGoods = (Button) mView.findViewById(R.id.sureGoods);
		sureGoods.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	    		builder.setTitle("提示");
	    		builder.setMessage("是否要确认收货");
	    		builder.setCancelable(false);
	    		builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
	    			
	    			@Override
	    			public void onClick(DialogInterface dialog, int which) {
	    				new Thread(new Runnable() {
	    					
	    					@Override
	    					public void run() {
	    						try {
	    							progressDlgEx.simpleModeShowHandleThread();
	    							JSONObject jData = BaseDataService.setEditOrderCom(mOrderNum);
	    							final int code = jData.getInt("code");
	    							mHandler.post(new Runnable() {
										
										@Override
										public void run() {
											if (code == 100) {
												Toast.makeText(getContext(), "确认收货成功！", Toast.LENGTH_SHORT).show();
												// Closes the dialog on the main thread before
												// finishing; the worker's finally also calls
												// closeHandleThread.
												progressDlgEx.close();
												getActivity().finish();
											}else{
												Toast.makeText(getContext(), "抱歉，系统繁忙！", Toast.LENGTH_SHORT).show();
											}
										}
									});
	    						} catch (NetConnectionException e) {
	    							e.printStackTrace();
	    						} catch (JSONException e) {
	    							e.printStackTrace();
	    						}finally {
	    							if (progressDlgEx!=null) {
	    								progressDlgEx.closeHandleThread();
									}
	    						}
	    					}
	    				}).start();
	    			}
	    		}).setNegativeButton("取消", null).show();
			}
		});
		
		return3 = (LinearLayout) mView.findViewById(R.id.return3);
		returnGoods3 = (Button) mView.findViewById(R.id.returnGoods3);
		returnGoods3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),ReturnGoodsActivity.class);
				intent.putExtra("OrderNum", mOrderNum);
				// Request code 0 is the value onActivityResult matches on.
				getActivity().startActivityForResult(intent, 0);
			}
		});
		evaluate = (Button) mView.findViewById(R.id.evaluate);
		evaluate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getContext(),EvaluateActivity.class);
				intent.putExtra("OrderNum", mOrderNum);
				getActivity().startActivityForResult(intent, 0);
			}
		});
		
			
		orderType = (TextView) mView.findViewById(R.id.orderType);
		name = (TextView) mView.findViewById(R.id.name);
		phone = (TextView) mView.findViewById(R.id.phone);
		tv_address = (TextView) mView.findViewById(R.id.tv_address);
		remark = (TextView) mView.findViewById(R.id.remark);
		money = (TextView) mView.findViewById(R.id.money);
		shopName = (TextView) mView.findViewById(R.id.shopName);
		mOrderDetails = (TextView) mView.findViewById(R.id.orderDetails);
		
		// Fetches the order off the main thread; everything the reply fills in is applied in the
		// posted runnable.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					final JSONObject jsonData = BaseDataService.getOrderdata(mOrderNum);
					// Only code 100 posts any update; with any other code the views keep their
					// layout contents.
					int code = jsonData.getInt("code");
					if (code == 100) {
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								// The screen may have been left before the reply came.
								if (!isAdded()) {
									return;
								}
								try {
									mCoin = jsonData.get("coin").toString();
									mScore = jsonData.get("score").toString();
									String jname = jsonData.get("contact").toString();
									name.setText(jname);
									String lostTime = jsonData.get("lostTime").toString();
									String lastTime = jsonData.get("lastTime").toString();
									String jphone = jsonData.get("phone").toString();
									phone.setText(jphone);
									String jadddress= jsonData.get("address").toString();
									tv_address.setText(jadddress);
									String jremark =  jsonData.get("remark").toString();
									// A remark of exactly one space counts as no remark, so " "
									// shows the placeholder text while "ok" is shown as is.
									if (" ".equals(jremark)) {
										remark.setText("买家尚未添加留言");
									}else{
										remark.setText(jremark);
									}
									String jshopname =  jsonData.get("shopName").toString();
									shopName.setText(jshopname);
									// Kept for the pay intent and shown with a yen sign, so
									// "12.50" becomes "￥12.50".
									mJrealPay =  jsonData.get("realPay").toString();
									money.setText("￥"+mJrealPay);
									JSONArray itemdata = jsonData.getJSONArray("itemdata");
									
									// Each element of itemdata becomes one inflated row appended
									// to item, in array order, so an empty array adds no rows.
									for (int i = 0; i < itemdata.length(); i++) {
										LayoutInflater inflater = LayoutInflater.from(getContext());
										// Inflated with no parent; item.addView below gives it its
										// place in the list.
										LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.ordercent_items,null);
										
										ImageView itemIcon = (ImageView) itemView.findViewById(R.id.itemIcon);
										TextView itemName = (TextView)itemView.findViewById(R.id.itemName);
										TextView guiGe = (TextView)itemView.findViewById(R.id.guiGe);
										TextView sellMoney = (TextView)itemView.findViewById(R.id.sellMoney);
										TextView sellNum = (TextView)itemView.findViewById(R.id.sellNum);
										
										JSONObject o = (JSONObject) itemdata.get(i);
										String icon = o.get("icon").toString();
										String nuM = o.get("num").toString();
										String itemname = o.get("itemName").toString();
										String price = o.get("price").toString();
										String guige = o.get("guige").toString();
										
										// The icon path from the reply is appended to
										// Define.BASEADDR1 to form the address the image loader
										// loads.
										ImageLoader.getInstance().displayImage(Define.BASEADDR1+icon, itemIcon, Define.getDisplayImageOptions());
										sellNum.setText("X"+nuM);
										itemName.setText(itemname);
										sellMoney.setText("￥"+price);
										guiGe.setText(guige);
										
										item.addView(itemView);
									}
									// State 1 also puts lostTime into the details text and state 3
									// puts lastTime there; states 2 and 5 to 8 only set the status
									// text, and any other value changes nothing.
									int jstate = jsonData.getInt("state");
									switch (jstate) {
									case 1:
										return1.setVisibility(View.VISIBLE);
										orderType.setText("等待买家付款");
										mOrderDetails.setText(lostTime);
										break;
									case 2:
										orderType.setText("商家正在确认订单");
										break;
									case 3:
										orderType.setText("待收货");
										return2.setVisibility(View.VISIBLE);
										mOrderDetails.setText(lastTime);
										break;
									case 4:
										orderType.setText("等待买家评价");
										return3.setVisibility(View.VISIBLE);
										break;
									case 5:
										orderType.setText("订单已完成");
										break;
									case 6:
										orderType.setText("订单已取消");
										break;
									case 7:
										orderType.setText("退货审核中");
										break;
									case 8:
										orderType.setText("已退货");
										break;
	
									default:
										break;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
					}
				} catch (NetConnectionException e) {
					e.printStackTrace();
				}catch (JSONException e) {
					e.printStackTrace();
				}finally {
					// Runs as soon as the reply is read, which can be before the posted runnable
					// has filled the views.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
		return mView;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 with RESULT_OK acts; every other code or result is ignored.
		switch (requestCode) {
		case 0:
			switch (resultCode) {
			// An OK result for request 0 closes the host activity.
			case Activity.RESULT_OK:
				getActivity().finish();
				break;
			}
		}
		
	}
}
