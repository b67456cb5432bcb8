/*
 * Shows the amount and, for type 2, the score deduction, then on confirm builds a PayReq from the
 * app constants and the prepay id held in payNo and hands it to the WeChat app. The API object is
 * created and registered in onCreate before init wires the button, because the click handler uses
 * it.
 */
package com.valnenix.supermarket_user.wxapi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.simcpux.Constants;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：订单或充值。支付结果由 WXPayEntryActivity 接收，并按 payNo 向服务器核对。
 */
public class WXPayActivity extends AppCompatActivity {

	/**
	 * 订单号或充值单号，WXPayEntryActivity 核对支付结果时读取
	 */
	public static String payNo;

	private LinearLayout back;
	private TextView money;//支付金额
	private LinearLayout scoreLayout;//蓝积分抵扣
	private TextView score;
	private Button ok;//确认支付
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wxpay);
		// Static, so each launch overwrites the value for the whole process; it is null when the
		// intent has no payNo extra.
		payNo = getIntent().getStringExtra("payNo");
		api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
		// Registering the app id happens once here, before any sendReq from the confirm button.
		api.registerApp(Constants.APP_ID);
		init();
	}

	private void init() {
		back = (LinearLayout) findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		money = (TextView) findViewById(R.id.money);
		money.setText("￥" + getIntent().getStringExtra("money"));
		scoreLayout = (LinearLayout) findViewById(R.id.scoreLayout);
		score = (TextView) findViewById(R.id.score);
		// type 2：蓝积分抵扣一部分，其余用微信支付
		if (getIntent().getIntExtra("type", 0) == 2) {
			// The deduction text is shown exactly as the intent passed it.
			score.setText(getIntent().getStringExtra("score"));
		} else {
			// Any other or missing type hides the whole deduction row.
			scoreLayout.setVisibility(View.GONE);
		}
		ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayReq req = new PayReq();
				req.appId = Constants.APP_ID;
				req.partnerId = Constants.MCH_ID;
				req.prepayId = payNo;
				req.packageValue = "Sign=WXPay";
				// sendReq reports whether the request was handed to the WeChat app; on true this
				// screen closes at once, on false it stays open so the user can press confirm
				// again.
				if (api.sendReq(req)) {
					finish();
				} else {
					Toast.makeText(WXPayActivity.this, "微信支付调用失败！", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
