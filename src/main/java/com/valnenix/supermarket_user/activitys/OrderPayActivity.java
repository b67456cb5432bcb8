/*
 * Lets the user choose how to pay an order's outstanding amount: blue score, coin, Alipay or
 * WeChat. The amount, score, coin and order number come either from one JSON string extra or from
 * separate string extras. Four 0/1 flags record the choice; the option click handlers update them
 * and swap the check images. Score and coin exclude each other, as do Alipay and WeChat. The
 * confirm button then reads the flags and either pays on a worker thread through
 * BaseDataService.setEditPay2 or hands off to the Alipay or WeChat pay screen.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.supermarket_user.MainFrameActivity;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.wxapi.WXPayActivity;
import com.valnenix.utils.FloatUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付
 */
public class OrderPayActivity extends AppCompatActivity {
    private LinearLayout back;
    private LinearLayout isShow;
    private LinearLayout bcode_c;
    private LinearLayout ecode_c;
    private LinearLayout zfb_c;
    private LinearLayout wx_c;
    private ImageView bcode_cc;
    private ImageView ecode_cc;
    private ImageView zfb_cc;
    private ImageView wx_cc;
    /**
     * Selection flags, 0 for not chosen and 1 for chosen; the confirm handler acts on their
     * combination rather than on any single flag.
     */
    private int bcodeSelected =0;
    private int ecodeSelected =0;
    private int zfbSelected =0;
    private int wxSelected =0;
    private Button ok;
    private TextView bcode;
    private TextView ecode;
    private TextView payMoney;
    /**
     * mScore is the blue score value and mCoin the coin value; mMoney is the amount to pay, read
     * from "difference" in the JSON or from the "money" extra.
     */
    private double mScore;
    private double mCoin;
    private double mMoney;
    private String mOrderNum;
    private Handler  mHandler = new Handler();
    private ProgressDialogEx progressDlgEx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        progressDlgEx = new ProgressDialogEx(OrderPayActivity.this,mHandler);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        isShow = (LinearLayout) findViewById(R.id.isShow);
        //蓝色积分
        bcode_c = (LinearLayout) findViewById(R.id.bcode_c);
        // Selecting score clears coin, and drops a chosen Alipay or WeChat when score alone covers
        // the amount. For example, amount 30 with score 50 unchecks WeChat, while amount 80 with
        // score 50 keeps it.
        bcode_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bcodeSelected==0){
                    bcode_cc.setImageResource(R.mipmap.yuedu1);//选中
                    ecode_cc.setImageResource(R.mipmap.nochecked);
                    isShow.setVisibility(View.VISIBLE);
                    if (zfbSelected==1 && mMoney<=mScore){
                        zfbSelected =0;
                        zfb_cc.setImageResource(R.mipmap.nochecked);
                    }
                    if (wxSelected==1 && mMoney<=mScore){
                        wxSelected =0;
                        wx_cc.setImageResource(R.mipmap.nochecked);
                    }
                    bcodeSelected=1;
                    ecodeSelected=0;
                }else {
                    bcodeSelected=0;
                    isShow.setVisibility(View.VISIBLE);
                    bcode_cc.setImageResource(R.mipmap.nochecked);
                }
            }
        });
        //coin
        ecode_c = (LinearLayout) findViewById(R.id.ecode_c);
        ecode_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selecting coin clears score and hides isShow; the Alipay and WeChat flags are
                // left unchanged.
                if (ecodeSelected==0){
                    ecode_cc.setImageResource(R.mipmap.yuedu1);
                    bcode_cc.setImageResource(R.mipmap.nochecked);
                    isShow.setVisibility(View.INVISIBLE);
                    ecodeSelected=1;
                    bcodeSelected=0;
                }else {
                    ecodeSelected=0;
                    ecode_cc.setImageResource(R.mipmap.nochecked);
                    isShow.setVisibility(View.VISIBLE);
                }
            }
        });
        //支付宝
        zfb_c = (LinearLayout) findViewById(R.id.zfb_c);
        zfb_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (zfbSelected==0){
                    // With score chosen and large enough to cover the amount, Alipay is refused
                    // with a toast. Otherwise it becomes the choice and WeChat is cleared.
                    if (bcodeSelected==1){
                        if (mMoney<=mScore){
                            Toast.makeText(OrderPayActivity.this,"蓝积分充足，无需选择支付宝",Toast.LENGTH_SHORT).show();
                        }else {
                            zfb_cc.setImageResource(R.mipmap.yuedu1);
                            wx_cc.setImageResource(R.mipmap.nochecked);
                            zfbSelected=1;
                            wxSelected=0;
                        }
                    }else {
                        zfb_cc.setImageResource(R.mipmap.yuedu1);
                        wx_cc.setImageResource(R.mipmap.nochecked);
                        zfbSelected=1;
                        wxSelected=0;
                    }
                }else {
                    zfbSelected=0;
                    zfb_cc.setImageResource(R.mipmap.nochecked);
                }
            }
        });
        //微信
        wx_c = (LinearLayout) findViewById(R.id.wx_c);
        wx_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wxSelected==0){
                    // Same rule as the Alipay handler, with the roles of WeChat and Alipay
                    // swapped.
                    if (bcodeSelected==1){
                        if (mMoney<=mScore){
                            Toast.makeText(OrderPayActivity.this,"蓝积分充足，无需选择微信",Toast.LENGTH_SHORT).show();
                        }else {
                            wx_cc.setImageResource(R.mipmap.yuedu1);
                            zfb_cc.setImageResource(R.mipmap.nochecked);
                            zfbSelected=0;
                            wxSelected=1;
                        }
                    }else {
                        wx_cc.setImageResource(R.mipmap.yuedu1);
                        zfb_cc.setImageResource(R.mipmap.nochecked);
                        wxSelected=1;
                        zfbSelected=0;
                    }
                }else {
                    wxSelected=0;
                    wx_cc.setImageResource(R.mipmap.nochecked);
                }
            }
        });
        //实付金额
        payMoney = (TextView) findViewById(R.id.payMoney);
        //蓝色积分
        bcode = (TextView) findViewById(R.id.bcode);
        //coin
        ecode = (TextView) findViewById(R.id.ecode);
        // Looked up after the listeners above are registered; this works because the handlers only
        // touch these views when clicked, after onCreate has finished.
        bcode_cc = (ImageView) findViewById(R.id.bcode_cc);
        ecode_cc = (ImageView) findViewById(R.id.ecode_cc);
        zfb_cc = (ImageView) findViewById(R.id.zfb_cc);
        wx_cc = (ImageView) findViewById(R.id.wx_cc);
        String jsonData = getIntent().getStringExtra("jsonData");
        // JSON path: all values come from one JSON string. If a key is missing, the JSONException
        // is printed and any field not yet read keeps its default of 0 or null.
        if (jsonData!=null){
                try {
                    JSONObject jsonObject = new JSONObject(jsonData);
                    mMoney = jsonObject.getDouble("difference");
                    payMoney.setText("￥" + mMoney);
                    mScore = jsonObject.getDouble("score");
                    bcode.setText("" + mScore);
                    mCoin = jsonObject.getDouble("coin");
                    ecode.setText("" + mCoin);
                    mOrderNum = jsonObject.get("orderNum").toString();
                    // The coin option is hidden when coin cannot cover the whole amount, e.g. coin
                    // 20 against 35, because the coin payment below always sends the full mMoney.
                    if (mCoin < mMoney) {
                        ecode_c.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }else {
            Intent intent = getIntent();
            // Fallback path: each value arrives as a string extra and is parsed with new
            // Double(String), so the coin, score and money extras must be present and numeric or
            // onCreate throws here.
            mCoin = new Double(intent.getStringExtra("coin"));
            mScore = new Double(intent.getStringExtra("score"));
            mMoney = new Double(intent.getStringExtra("money"));
            mOrderNum =  intent.getStringExtra("orderNum");
            payMoney.setText("￥" + mMoney);
            bcode.setText("" + mScore);
            ecode.setText("" + mCoin);
            if (mCoin < mMoney) {
                ecode_c.setVisibility(View.GONE);
            }
        }

        // 确定支付
        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Score-only payment: it goes ahead only when score is at least the amount. It
                // sends the full amount with pay type "3", and on code 100 opens MainFrameActivity
                // with the "car" extra set to 1 and closes this screen.
                if (bcodeSelected==1 && zfbSelected==0 && wxSelected==0){
                    if (mScore>=mMoney) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    progressDlgEx.simpleModeShowHandleThread();
                                    JSONObject jo = BaseDataService.setEditPay2(mOrderNum, ""+ mMoney,"3");
                                    if (jo.getInt("code")==100) {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(OrderPayActivity.this, "下单成功!", Toast.LENGTH_SHORT).show();
                                                Intent intent = new Intent(OrderPayActivity.this, MainFrameActivity.class);
                                                intent.putExtra("car",1);
                                                startActivity(intent);
                                                finish();
                                            }
                                        });
                                    }else {
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(OrderPayActivity.this, "下单失败!", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }
                                } catch (NetConnectionException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }finally {
                                    // Runs on every exit path, including the caught exceptions, so
                                    // the dialog shown above is always closed.
                                    progressDlgEx.closeHandleThread();
                                }
                            }
                        }).start();

                    }else {
                        // With score alone chosen and below the amount, nothing is sent; the user
                        // must add Alipay or WeChat for the remainder.
                        Toast.makeText(OrderPayActivity.this,"蓝积分不足！",Toast.LENGTH_SHORT).show();
                    }
                }
                // Score plus Alipay: the click handlers allow this pair only when score is below
                // the amount. The money extra is FloatUtils.sub(mMoney, mScore), the score is
                // passed separately with type 2, and a score of 0 is rejected with a toast.
                if (zfbSelected==1 && bcodeSelected==1 && wxSelected==0) {
                    if (mScore>0) {
                        Intent intent = new Intent(OrderPayActivity.this, ZfbPayActivity.class);
                        intent.putExtra("money", "" + FloatUtils.sub(mMoney,mScore));
                        intent.putExtra("payNo", mOrderNum);
                        intent.putExtra("score", "" + mScore);
                        intent.putExtra("type", 2);//蓝积分消费
                        startActivity(intent);
                    }else {
                        Toast.makeText(OrderPayActivity.this,"蓝积分为0",Toast.LENGTH_SHORT).show();
                    }
                }
                // Same as the Alipay branch above, but hands off to WeChatPay's WXPayActivity with
                // the same money, payNo, score and type extras.
                if (wxSelected==1 && bcodeSelected==1 && zfbSelected==0) {
                    if (mScore>0) {
                        Intent intent = new Intent(OrderPayActivity.this, WXPayActivity.class);
                        intent.putExtra("money", "" + FloatUtils.sub(mMoney,mScore));
                        intent.putExtra("payNo", mOrderNum);
                        intent.putExtra("score",""+mScore);
                        intent.putExtra("type",2);//蓝积分消费
                        startActivity(intent);
                    }else {
                        Toast.makeText(OrderPayActivity.this,"蓝积分为0",Toast.LENGTH_SHORT).show();
                    }
                }
                // Coin payment sends the full amount with pay type "5" and the same success
                // handling as the score-only branch. The branches here are independent ifs, so
                // this one runs whenever coin is chosen, whatever the Alipay and WeChat flags
                // hold.
                if (ecodeSelected==1) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                progressDlgEx.simpleModeShowHandleThread();
                                JSONObject jo = BaseDataService.setEditPay2(mOrderNum, ""+ mMoney,"5");
                                if (jo.getInt("code")==100) {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(OrderPayActivity.this, "下单成功!", Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent(OrderPayActivity.this, MainFrameActivity.class);
                                            intent.putExtra("car",1);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                }else {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(OrderPayActivity.this, "下单失败!", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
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
                // Third-party only: the full amount and order number are passed, with no score or
                // type extra.
                if (zfbSelected==1 && bcodeSelected==0 && wxSelected==0 && ecodeSelected==0) {
                    Intent intent = new Intent(OrderPayActivity.this, ZfbPayActivity.class);
                    intent.putExtra("money", "" + mMoney);
                    intent.putExtra("payNo", mOrderNum);
                    startActivity(intent);
                }
                if (wxSelected==1 && bcodeSelected==0 && zfbSelected==0 && ecodeSelected==0) {
                    Intent intent = new Intent(OrderPayActivity.this, WXPayActivity.class);
                    intent.putExtra("money", "" + mMoney);
                    intent.putExtra("payNo", mOrderNum);
                    startActivity(intent);
                }
                // Shown only when no option at all is chosen; other combinations that match no
                // branch above do nothing.
                if (wxSelected==0 && bcodeSelected==0 && zfbSelected==0 && ecodeSelected==0){
                    Toast.makeText(OrderPayActivity.this,"请选择支付方式！",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
