/*
 * Shows the progress history of one order as a vertical list of rows. onCreateView inflates the
 * layout, reads the order number from the arguments and starts a worker thread. That thread shows
 * a progress dialog, requests the order's states and, when the reply code is 100, posts a Runnable
 * to mHandler that appends one row per state to orderStates. The last state gets its own icon set,
 * the theme title colour and a hidden xian view, while earlier states only get an icon.
 * setViewMeasure gives each row the full screen width and a fifth of the screen height.
 */
package com.valnenix.supermarket_user.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.OrderState;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order number goes into the arguments Bundle, so the system can recreate the fragment
 * through the no-arg constructor.
 */
@SuppressLint("ValidFragment") 
public class StateOrderFragment extends Fragment {

	private View mView;
	/**
	 * Created with the fragment, so it posts to the Looper of the thread that constructs it; the
	 * worker thread uses it to hand the parsed states back for view work and to drive the progress
	 * dialog.
	 */
	private Handler mHandler = new Handler();
	private ProgressDialogEx progressDlgEx;
	private String mOrderNum;

	/**
	 * Container that the posted Runnable appends one inflated row to for each state, in list
	 * order.
	 */
	private LinearLayout orderStates;
	public StateOrderFragment() {
	}

	/**
	 * Stores orderNum under the key "orderNum", the same key onCreateView reads back.
	 */
	public StateOrderFragment(String orderNum) {
		Bundle bundle = new Bundle();
		bundle.putString("orderNum", orderNum);
		setArguments(bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_state_order, container,
				false);
		mOrderNum = getArguments().getString("orderNum");
		progressDlgEx = new ProgressDialogEx(getContext(), mHandler);
		orderStates = (LinearLayout) mView.findViewById(R.id.orderState);
		// The request runs off the calling thread, so onCreateView returns the still-empty
		// container at once and the rows appear later, when the reply arrives.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					progressDlgEx.simpleModeShowHandleThread();
					JSONObject jsonData = BaseDataService
							.getOrderState(mOrderNum);
					// Only code 100 leads to rows being built; any other code leaves the list
					// empty with no message, and the dialog is still closed in finally.
					if (jsonData.getInt("code") == 100) {
						final List<OrderState> orderState=DataParser.getOrderState(jsonData);
						// Inflation and setText happen inside this posted Runnable because views
						// must be touched on the thread that owns them, not on the worker thread.
						mHandler.post(new Runnable() {

							@Override
							public void run() {
							     // The screen may have been left before the reply came.
							     if (!isAdded()) {
							    	 return;
							     }
							     for (int i = 0; i < orderState.size(); i++) {
							    	   LayoutInflater inflater = LayoutInflater.from(getContext());
							    	   LinearLayout itemView =(LinearLayout) inflater.inflate(R.layout.orderstate_item, null);
							    	   TextView title=(TextView) itemView.findViewById(R.id.title);
							    	   LinearLayout view=(LinearLayout) itemView.findViewById(R.id.view);
							    	   TextView expName=(TextView) itemView.findViewById(R.id.expName);
							    	   TextView expNo=(TextView) itemView.findViewById(R.id.expNo);
								       TextView createDate=(TextView) itemView.findViewById(R.id.createDate);
								       TextView orderNum=(TextView) itemView.findViewById(R.id.orderNum);
								       TextView content=(TextView) itemView.findViewById(R.id.content);
								       ImageView state_img=(ImageView) itemView.findViewById(R.id.state_img);
								       View xian=itemView.findViewById(R.id.xian);
								       OrderState orderStateItem=orderState.get(i);
								       title.setText(orderStateItem.getTitle());
								       createDate.setText(orderStateItem.getCreateDate());
								       orderNum.setText("单号："+orderStateItem.getOrderNum());
								       content.setText(orderStateItem.getContent());
								       int type=orderStateItem.getType();
								       // Only the last entry, i == size - 1, takes the alternate
								       // icons, the theme title colour and the hidden xian view;
								       // with 3 states, i = 2 is styled this way and i = 0 and 1
								       // take the else branch.
								       if (i==orderState.size()-1) {
								    	   switch (type) {
										case 1:
											state_img.setImageResource(R.mipmap.state11);
											title.setTextColor(getResources().getColor(R.color.AppTheme));
											xian.setVisibility(View.INVISIBLE);
											break;
										case 2:
											state_img.setImageResource(R.mipmap.state22);
											title.setTextColor(getResources().getColor(R.color.AppTheme));
											xian.setVisibility(View.INVISIBLE);
											break;
										// Type 3 is the only type that reveals the view block and
										// fills the express name and number fields.
										case 3:
											state_img.setImageResource(R.mipmap.state66);
											view.setVisibility(View.VISIBLE);
											expName.setText(orderStateItem.getExpName());
											expNo.setText(orderStateItem.getExpNo());
											title.setTextColor(getResources().getColor(R.color.AppTheme));
											xian.setVisibility(View.INVISIBLE);
											break;
										case 4:
											state_img.setImageResource(R.mipmap.state44);
											title.setTextColor(getResources().getColor(R.color.AppTheme));
											xian.setVisibility(View.INVISIBLE);
											break;
										case 5:
											state_img.setImageResource(R.mipmap.state55);
											title.setTextColor(getResources().getColor(R.color.AppTheme));
											xian.setVisibility(View.INVISIBLE);
											break;
										case 6:
											state_img.setImageResource(R.mipmap.state77);
											title.setTextColor(getResources().getColor(R.color.AppTheme));
											xian.setVisibility(View.INVISIBLE);
											break;
										case 7:
											state_img.setImageResource(R.mipmap.state88);
											title.setTextColor(getResources().getColor(R.color.AppTheme));
											xian.setVisibility(View.INVISIBLE);
											break;
										// Types 8 and 9 reuse the icons of types 1 and 6.
										case 8:
											state_img.setImageResource(R.mipmap.state11);
											title.setTextColor(getResources().getColor(R.color.AppTheme));
											xian.setVisibility(View.INVISIBLE);
											break;
										case 9:
											state_img.setImageResource(R.mipmap.state77);
											title.setTextColor(getResources().getColor(R.color.AppTheme));
											xian.setVisibility(View.INVISIBLE);
											break;

										// An unknown type keeps the inflated layout's icon, title
										// colour and xian visibility.
										default:
											break;
										}
								     }else {
										  // Earlier entries change only the icon, except type 3,
										  // which also shows the express fields; types 8 and 9
										  // again reuse the icons of 1 and 6.
										  switch (type) {
												case 1:
													state_img.setImageResource(R.mipmap.state1);
													break;
												case 2:
													state_img.setImageResource(R.mipmap.state2);
													break;
												case 3:
													view.setVisibility(View.VISIBLE);
											    	expName.setText(orderStateItem.getExpName());
											    	expNo.setText(orderStateItem.getExpNo());
													state_img.setImageResource(R.mipmap.state6);
													break;
												case 4:
													state_img.setImageResource(R.mipmap.state4);
													break;
												case 5:
													state_img.setImageResource(R.mipmap.state5);
													break;
												case 6:
													state_img.setImageResource(R.mipmap.state7);
													break;
												case 7:
													state_img.setImageResource(R.mipmap.state8);
													break;
												case 8:
													state_img.setImageResource(R.mipmap.state1);
													break;
												case 9:
													state_img.setImageResource(R.mipmap.state7);
													break;

												default:
													break;
												}
								    }
								       // Fixes every row at 0.2 of the screen height, whatever the
								       // length of its content.
								       setViewMeasure(itemView, 0.2);
								       orderStates.addView(itemView);
							    }
							}
						});
					}

				} catch (NetConnectionException e) {
					// Network and JSON failures are only logged; the user sees no rows and no
					// message.
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs on every exit from the try block, including a non-100 code, so the
					// dialog is asked to close once the request ends.
					progressDlgEx.closeHandleThread();
				}
			}
		}).start();
		return mView;
	}
	
	   /**
	    * Uses LinearLayout parameters because the row is added to a LinearLayout. The width is the
	    * full screen width, and the height is d times the screen height in pixels, truncated; for
	    * d = 0.2 on a 1920-pixel-high display the height is 384.
	    */
	   public void setViewMeasure(View view,Double d) {
	    	
	        int mwidth=getResources().getDisplayMetrics().widthPixels;
	        int mhight=getResources().getDisplayMetrics().heightPixels;
	        LinearLayout.LayoutParams mParams=new LinearLayout.LayoutParams(mwidth, (int) (d*mhight));
	        view.setLayoutParams(mParams);
	    }
}
