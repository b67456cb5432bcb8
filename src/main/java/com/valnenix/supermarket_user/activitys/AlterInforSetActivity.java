/*
 * Shows four notification switches and saves each change to the server, keeping a local on/off
 * flag for each switch. onCreate sets the flags and icons from the user's comma-separated notice
 * string, then wires each row to flip its own flag. The flip goes to upDataNoticeOn or
 * upDataNoticeOff, which send all four flags at once on a background thread. On success the icon
 * changes and the user data is fetched again. On failure resetState puts the flag back, and the
 * icon keeps its old image.
 */
package com.valnenix.supermarket_user.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.UserInfo;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

public class AlterInforSetActivity extends AppCompatActivity {
    private LinearLayout back;
    private LinearLayout order;
    private LinearLayout withdraw;
    private LinearLayout sell;
    private LinearLayout system;
    private ImageView img_order;
    private ImageView img_withdraw;
    private ImageView img_sell;
    private ImageView img_system;

    // 状态开关标记
    private int state_order = 1;
    private int state_withdraw = 1;
    private int state_sell = 1;
    private int state_system = 1;

    /**
     * Taken from the shared Data instance in onCreate. Its notice string seeds the switches, and
     * its user id goes with every update.
     */
    private UserInfo mUserInfo;
    private ProgressDialogEx progressDlgEx;
    // 这种方式定义的Handler，将会与当前线程的Message Queue关联
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_infor_set);
        mUserInfo = Data.getInstance().userInfo;
        // Entries are read by position: index 0 is order, 1 is withdraw, 2 is sell and 3 is
        // system. For example, "1,0,1,1" starts every switch on except withdraw.
        String [] state = mUserInfo.getIsNotice().split(",");
        // Built with mHandler so that the worker threads below can show and close the dialog
        // through the UI thread's queue.
        progressDlgEx = new ProgressDialogEx(this,mHandler);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        order = (LinearLayout) findViewById(R.id.order);
        img_order = (ImageView) findViewById(R.id.img_order);
        // Only the exact text "1" counts as on. Any other entry, such as "0", starts the switch
        // off.
        if ("1".equals(state[0])){
            img_order.setImageResource(R.mipmap.oninfo);
            state_order = 1;
        }else {
            img_order.setImageResource(R.mipmap.offinfo);
            state_order = 0;
        }
        order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the request is sent, because the request string is built
                // from the flags. The icon is only changed later, once the server accepts the
                // change.
                if (state_order == 1){
                    state_order = 0;
                    upDataNoticeOff(img_order);
                }else {
                    state_order =1;
                   upDataNoticeOn(img_order);
                }
            }
        });

        withdraw = (LinearLayout) findViewById(R.id.withdraw);
        img_withdraw = (ImageView) findViewById(R.id.img_withdraw);
        if ("1".equals(state[1])){
            img_withdraw.setImageResource(R.mipmap.oninfo);
            state_withdraw = 1;
        }else {
            img_withdraw.setImageResource(R.mipmap.offinfo);
            state_withdraw = 0;
        }
        withdraw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state_withdraw == 1){
                    state_withdraw = 0;
                    upDataNoticeOff(img_withdraw);
                }else {
                    state_withdraw = 1;
                    upDataNoticeOn(img_withdraw);
                }
            }
        });

        sell = (LinearLayout) findViewById(R.id.sell);
        img_sell = (ImageView) findViewById(R.id.img_sell);
        if ("1".equals(state[2])){
            img_sell.setImageResource(R.mipmap.oninfo);
            state_sell = 1;
        }else {
            img_sell.setImageResource(R.mipmap.offinfo);
            state_sell = 0;
        }
        sell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state_sell==1){
                    state_sell = 0;
                    upDataNoticeOff(img_sell);
                }else {
                    state_sell = 1;
                    upDataNoticeOn(img_sell);
                }
            }
        });

        system = (LinearLayout) findViewById(R.id.system);
        img_system = (ImageView)findViewById(R.id.img_sysytem);
        if ("1".equals(state[3])){
            img_system.setImageResource(R.mipmap.oninfo);
            state_system = 1;
        }else {
            img_system.setImageResource(R.mipmap.offinfo);
            state_system = 0;
        }
        system.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state_system == 1){
                    state_system = 0;
                    upDataNoticeOff(img_system);
                }else {
                    state_system = 1;
                    upDataNoticeOn(img_system);
                }
            }
        });
    }

    /**
     * 修改通知状态
     * @param img
     */
    private void upDataNoticeOn(final ImageView img) {
        // The network call runs off the UI thread. UI work is routed through mHandler or through
        // the helpers that take it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    // Always sends all four flags, not just the one that changed. For example,
                    // turning order on while the others are 0, 1, 1 sends "1,0,1,1".
                    String isNotice = state_order+","+state_withdraw+","+state_sell+","+state_system;
                    JSONObject json = BaseDataService.updatanotice(mUserInfo.getUserId(),isNotice);

                    int code = json.getInt("code");
                    // A code of 100 is the only result treated as success. Any other code takes
                    // the failure branch.
                    if (code == 100){
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the UI thread through mHandler.post, so the ImageView
                                // can be changed safely here.
                                img.setImageResource(R.mipmap.oninfo);
                                //更新用户信息
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String userId = mUserInfo.getUserId();
                                            JSONObject jsonData = BaseDataService.userData(userId);
                                            //更新用户信息
                                            DataParser.getUserInfo(jsonData);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (NetConnectionException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        });
                    }else {
                        // Puts the flag back to 0 (off), the value it had before the click. The
                        // icon was never switched, so it already shows off.
                        resetState(img, 0);
                        DialogUtils.showPopMsgInHandleThread(AlterInforSetActivity.this,mHandler, "通知设置修改失败");
                    }

                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    resetState(img, 0);
                    DialogUtils.showPopMsgInHandleThread(AlterInforSetActivity.this,mHandler, "通知设置修改失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                    resetState(img, 0);
                    DialogUtils.showPopMsgInHandleThread(AlterInforSetActivity.this,mHandler, "通知设置修改失败");
                }finally {
                    // Closes the progress dialog on every path: success, server failure or
                    // exception.
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }


    /**
     * 修改通知状态
     * @param img
     */
    private void upDataNoticeOff(final ImageView img) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    // Built the same way as in upDataNoticeOn. The flag for the clicked row is
                    // already 0 at this point.
                    String isNotice = state_order+","+state_withdraw+","+state_sell+","+state_system;
                    JSONObject json = BaseDataService.updatanotice(mUserInfo.getUserId(),isNotice);

                    int code = json.getInt("code");
                    if (code == 100){
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                img.setImageResource(R.mipmap.offinfo);
                                //更新用户信息
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            String userId = mUserInfo.getUserId();
                                            JSONObject jsonData = BaseDataService.userData(userId);
                                            //更新用户信息
                                            DataParser.getUserInfo(jsonData);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } catch (NetConnectionException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            }
                        });
                    }else {
                        // Puts the flag back to 1 (on), the value it had before the click, so the
                        // next click tries turning it off again.
                        resetState(img, 1);
                        DialogUtils.showPopMsgInHandleThread(AlterInforSetActivity.this,mHandler, "通知设置修改失败");
                    }

                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    resetState(img, 1);
                    DialogUtils.showPopMsgInHandleThread(AlterInforSetActivity.this,mHandler, "通知设置修改失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                    resetState(img, 1);
                    DialogUtils.showPopMsgInHandleThread(AlterInforSetActivity.this,mHandler, "通知设置修改失败");
                }finally {
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }

    /**
     * 修改失败时恢复开关标记
     * @param img
     * @param state
     */
    private void resetState(ImageView img, int state) {
        // Finds the matching flag by comparing references with the four image fields. Any image
        // that is not order, withdraw or sell falls through to the system flag.
        if (img == img_order) {
            state_order = state;
        } else if (img == img_withdraw) {
            state_withdraw = state;
        } else if (img == img_sell) {
            state_sell = state;
        } else {
            state_system = state;
        }
    }
}
