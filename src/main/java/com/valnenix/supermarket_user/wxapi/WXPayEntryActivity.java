/*
 * Receives WeChat's callback after a payment and confirms it with the app's server before
 * returning to MainFrameActivity. A successful pay result starts a Timer that checks the server
 * every five seconds. It uses getRechargeType when Data's payType is 1 and getOrderPayType
 * otherwise. Success opens the main screen and finishes. A cancelled or failed result, or too many
 * unsuccessful checks, shows a popup and finishes.
 */
package com.valnenix.supermarket_user.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Button;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.supermarket_user.MainFrameActivity;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.simcpux.Constants;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";

	private IWXAPI api;
	private Button bt_back;
	private ProgressDialogEx mProgressDialogEx;
	/**
	 * Built with the activity on the main thread; the progress dialog and popups use it to run UI
	 * work from the polling threads.
	 */
	private Handler mHandler = new Handler();
	// 正在轮询支付结果的定时器，离开本页时取消
	private Timer mTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_result);

		mProgressDialogEx = new ProgressDialogEx(this, mHandler);

		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		api.handleIntent(getIntent(), this);
		Log.e(TAG, "onCreate");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newer intent before it is handled.
		setIntent(intent);
		api.handleIntent(intent, this);
		Log.e(TAG, "onNewIntent");
	}

	@Override
	public void onReq(BaseReq req) {
		Log.e(TAG, "onReq");
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e(TAG, "onPayFinish, errCode = " + resp.errCode);

		// 5: 微信支付结果
		if (resp.getType() == 5) {

			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {

				// payType 1 selects the recharge check and is reset to 0 at once, so a later
				// result takes the order branch unless payType is set to 1 again.
				if (Data.getInstance().payType == 1) {
					Data.getInstance().payType = 0;
					// Read once from WXPayActivity's static field, so every check in this polling
					// run uses the same order number.
					final String payNo = WXPayActivity.payNo;
					// A one-element array lets the anonymous tasks, which can capture only final
					// locals, change the counter.
					final int[] i = new int[] { 0 };
					final Timer timer = new Timer();
					mTimer = timer;
					// Each tick starts a new thread for the network call, so a check never holds
					// up the timer thread.
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										// The counter grows by 5 on each non-100 reply or
										// failed check, so 12 of them (0, 5 … 55) reach 60 and
										// stop polling.
										if (i[0] < 60) {
											mProgressDialogEx.simpleModeShowHandleThread();
											JSONObject jsonObject = BaseDataService.getRechargeType(payNo);
											int resultCode = jsonObject.getInt("code");
											// On code 100 the main screen opens, the dialog closes
											// and the timer stops before this screen finishes.
											if (resultCode == 100) {
												Intent intent = new Intent(WXPayEntryActivity.this,
														MainFrameActivity.class);
												WXPayEntryActivity.this.startActivity(intent);
												mProgressDialogEx.closeHandleThread();
												timer.cancel();
												WXPayEntryActivity.this.finish();
											} else {
												i[0] = i[0] + 5;
												DialogUtils.showPopMsgInHandleThread(WXPayEntryActivity.this,
														mHandler, "支付验证中。。。");
											}
										} else {
											// Reached on the tick after the counter hits 60; with
											// the 0 ms start and 5000 ms period that is the 13th
											// tick, about 60 s in.
											timer.cancel();
											DialogUtils.showPopMsgInHandleThread(WXPayEntryActivity.this, mHandler,
													"订单验证失败请联系客服");
											mProgressDialogEx.closeHandleThread();
											timer.cancel();
											WXPayEntryActivity.this.finish();
										}
									} catch (NetConnectionException e) {
										e.printStackTrace();
										// A failed network call or unreadable reply counts like a
										// non-100 code but shows no popup.
										i[0] = i[0] + 5;
									} catch (JSONException e) {
										e.printStackTrace();
										i[0] = i[0] + 5;
									}
								}
							}).start();
						}
					};
					// The first check runs at once, then every 5000 ms until cancelled.
					timer.schedule(timerTask, 0, 5000);// 周期5秒

				} else {
					// The order branch polls in the same way but checks the order through
					// getOrderPayType.
					final String payNo = WXPayActivity.payNo;
					final int[] i = new int[] { 0 };
					final Timer timer = new Timer();
					mTimer = timer;
					TimerTask timerTask = new TimerTask() {
						@Override
						public void run() {
							new Thread(new Runnable() {
								@Override
								public void run() {
									try {
										if (i[0] < 60) {
											mProgressDialogEx.simpleModeShowHandleThread();
											JSONObject jsonObject = BaseDataService.getOrderPayType(payNo);
											int resultCode = jsonObject.getInt("code");
											if (resultCode == 100) {
												Intent intent = new Intent(WXPayEntryActivity.this,
														com.valnenix.supermarket_user.MainFrameActivity.class);
												// Unlike the recharge branch, success here also sets
												// Data's goShop to 1 before opening
												// MainFrameActivity.
												Data.getInstance().goShop = 1;
												WXPayEntryActivity.this.startActivity(intent);
												mProgressDialogEx.closeHandleThread();
												timer.cancel();
												WXPayEntryActivity.this.finish();
											} else {
												i[0] = i[0] + 5;
												DialogUtils.showPopMsgInHandleThread(WXPayEntryActivity.this,
														mHandler, "支付验证中。。。");
											}
										} else {
											timer.cancel();
											DialogUtils.showPopMsgInHandleThread(WXPayEntryActivity.this, mHandler,
													"订单验证失败请联系客服");
											mProgressDialogEx.closeHandleThread();
											timer.cancel();
											WXPayEntryActivity.this.finish();
										}
									} catch (NetConnectionException e) {
										e.printStackTrace();
										i[0] = i[0] + 5;
									} catch (JSONException e) {
										e.printStackTrace();
										i[0] = i[0] + 5;
									}
								}
							}).start();
						}
					};
					timer.schedule(timerTask, 0, 5000);// 周期5秒

				}

			} else {
				// Any errCode other than ERR_OK shows the cancel message and closes without
				// polling.
				DialogUtils.showPopMsgInHandleThread(this, mHandler, "支付取消");
				finish();
			}
		} else {
			// A response of any type other than 5 shows the failure message and closes.
			DialogUtils.showPopMsgInHandleThread(this, mHandler, "支付失败！");
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null when no successful pay result has arrived; only the latest timer is stored, so only
		// that one is cancelled here.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
}
