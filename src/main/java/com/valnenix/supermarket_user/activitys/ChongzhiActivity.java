/*
 * Lets the user top up their balance: it shows the current coin value, lets them pick one of two
 * payment methods, creates a recharge order on the server and opens the matching payment screen.
 * The two method rows act as a toggle pair that shares CZfb, CBank and drawType, and the submit
 * button reads drawType to decide whether to proceed. Order creation and the loading of the
 * explanation text each run on their own worker thread. Both share one ProgressDialogEx and hand
 * their results back to the UI through mHandler.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.UserInfo;
import com.valnenix.supermarket_user.wxapi.WXPayActivity;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

/*余额充值*/
public class ChongzhiActivity extends AppCompatActivity {

    /**
     * 状态栏返回
     */
    private LinearLayout back;
    private TextView coin;//可用余额
    private LinearLayout zfb_c;//支付宝
    private ImageView img_zfb;//支付宝图片
    private LinearLayout Wx_c;//微信支付
    private ImageView img_bank;//微信图片
    private EditText CzMoney;//充值金额
    private Button ok;//提交
    private UserInfo mUserInfo;//用户信息
    private TextView body;//充值说明
    private ProgressDialogEx progressDlgEx;
    /**
     * Set to 1 while the Alipay row is selected and 0 otherwise; it is never 1 at the same time as
     * CBank, because turning either row on clears the other flag.
     */
    private int CZfb=0;//是否选择支付宝
    private int CBank=0;//是否选择微信
    /**
     * 0 means no method, 1 WeChat and 2 Alipay; it gates submission and picks the payment screen.
     * Example: tap WeChat (drawType 1), then tap Alipay (drawType 2, and the WeChat icon is
     * reset), then tap Alipay again (drawType 0, so submitting shows the choose-method toast).
     */
    private int drawType=0;//充值方式
    private Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chongzhi);
        mUserInfo= Data.getInstance().userInfo;
        progressDlgEx = new ProgressDialogEx(this, mHandler);
        back= (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        coin= (TextView) findViewById(R.id.coin);
        // The balance is written once here, from the user captured in onCreate, and is not
        // refreshed while the screen stays open.
        coin.setText(""+mUserInfo.getCoin());
        zfb_c= (LinearLayout) findViewById(R.id.zfb_c);
        img_zfb= (ImageView) findViewById(R.id.img_zfb);
        // This listener uses img_bank, which is only looked up further down; that works because
        // taps cannot arrive before onCreate finishes.
        zfb_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning Alipay on also switches the WeChat icon and flag off; turning it off
                // leaves drawType at 0, with no method chosen.
                if (CZfb==0){
                    img_zfb.setImageResource(R.mipmap.yuedu1);
                    CZfb=1;
                    drawType=2;
                    img_bank.setImageResource(R.mipmap.log_soff);
                    CBank=0;
                }else {
                    img_zfb.setImageResource(R.mipmap.log_soff);
                    CZfb=0;
                    drawType=0;
                }
            }
        });
        Wx_c= (LinearLayout) findViewById(R.id.Wx_c);
        img_bank= (ImageView) findViewById(R.id.img_bank);
        Wx_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the Alipay toggle: selecting WeChat clears the Alipay choice, and a
                // second tap deselects WeChat and resets drawType to 0.
                if (CBank==0){
                    img_bank.setImageResource(R.mipmap.yuedu1);
                    CBank=1;
                    drawType=1;
                    img_zfb.setImageResource(R.mipmap.log_soff);
                    CZfb=0;
                }else {
                    img_bank.setImageResource(R.mipmap.log_soff);
                    CBank=0;
                    drawType=0;
                }
            }
        });

        CzMoney= (EditText) findViewById(R.id.CzMoney);
        Data.setNumPoint(CzMoney);
        ok= (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only input that is blank after trimming is rejected here; any other text,
                // including "0", is sent to the server as typed apart from trimming.
                if (!"".equals(CzMoney.getText().toString().trim())){
                    switch (drawType){
                        case 0:
                            Toast.makeText(ChongzhiActivity.this,"请选择充值方式！",Toast.LENGTH_SHORT).show();
                            break;
                        case 1://微信
                        case 2://支付宝
                            // The method and amount are taken at the tap, so the order and the
                            // payment screen use the same ones.
                            final int type=drawType;
                            final String money=CzMoney.getText().toString().trim();
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        progressDlgEx.simpleModeShowHandleThread();
                                        JSONObject jsonData=BaseDataService.setAddRecharge(mUserInfo.getUserId(),money,type);
                                        // On code 100 the response must carry orderNum; if it does
                                        // not, get throws JSONException, which is only logged, and
                                        // no payment screen opens.
                                        if (jsonData.getInt("code")==100){
                                            final String orderNum = jsonData.get("orderNum").toString();
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The shared payType is set to 1 just before either
                                                    // payment screen starts, and both screens receive
                                                    // the same money and payNo extras.
                                                    Data.getInstance().payType=1;
                                                    if (type==1){
                                                        Intent intent=new Intent(ChongzhiActivity.this,WXPayActivity.class);
                                                        intent.putExtra("money",money);
                                                        intent.putExtra("payNo",orderNum);
                                                        startActivity(intent);
                                                    }else {
                                                        Intent intent=new Intent(ChongzhiActivity.this,ZfbPayActivity.class);
                                                        intent.putExtra("money",money);
                                                        intent.putExtra("payNo",orderNum);
                                                        startActivity(intent);
                                                    }
                                                }
                                            });
                                        }else {
                                            // Any code other than 100 only shows a busy toast; the
                                            // order request is not retried.
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(ChongzhiActivity.this,"系统繁忙，稍后再试！",Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }catch (NetConnectionException e){
                                        e.printStackTrace();
                                    }catch (JSONException e) {
                                        e.printStackTrace();
                                    } finally {
                                        progressDlgEx.closeHandleThread();
                                    }
                                }
                            }).start();
                            break;
                    }
                }else {
                    Toast.makeText(ChongzhiActivity.this,"请输入冲值金额！",Toast.LENGTH_SHORT).show();
                }
            }
        });
        /*充值说明*/
        body= (TextView) findViewById(R.id.body);
        // Called last in onCreate, so the explanation request may overlap with an order the user
        // submits; both threads drive the same progressDlgEx.
        getExplain();
    }

    /*获取充值说明*/
    private void getExplain(){
       // Fetches three explanation strings and shows them one per line in body, so "A", "B" and
       // "C" become "A\nB\nC". If the code is not 100, or a field is missing, body keeps its
       // layout text and nothing is reported.
       new Thread(new Runnable() {
           @Override
           public void run() {
               try {
                   progressDlgEx.simpleModeShowHandleThread();
                   final JSONObject jsonData=BaseDataService.getExplain();
                   if (jsonData.getInt("code")==100){
                       final String rechargeExplain1=jsonData.getString("rechargeExplain1");
                       final String rechargeExplain2=jsonData.getString("rechargeExplain2");
                       final String rechargeExplain3=jsonData.getString("rechargeExplain3");
                       mHandler.post(new Runnable() {
                           @Override
                           public void run() {
                               body.setText(rechargeExplain1+"\n"+rechargeExplain2+"\n"+rechargeExplain3);
                           }
                       });
                   }
               }catch (NetConnectionException e){
                   e.printStackTrace();
               }catch (JSONException e){
                   e.printStackTrace();
               }finally {
                   progressDlgEx.closeHandleThread();
               }
           }
       }).start();
    }
}
