/*
 * Runs a withdrawal screen that shows the user's score and money, loads the account's default bank
 * and zfb ids and an explanation text, and submits an amount with a pay password. Every network
 * call runs on a new Thread between progressDlgEx show and close calls, and results reach the
 * views through Runnables posted to mHandler. The two toggle rows set drawType, which decides
 * whether the ok button sends mBankId or mZfbId. A bank withdrawal first shows a fee preview to
 * confirm, while a zfb withdrawal is sent at once. On code 100 the user data is reloaded,
 * RESULT_OK is set and the screen closes; any other code goes to withdrawRefused.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.adapters.BankAdapter;
import com.valnenix.supermarket_user.adapters.ZFBAdapter;
import com.valnenix.supermarket_user.bean.Bank;
import com.valnenix.supermarket_user.bean.MoZb;
import com.valnenix.supermarket_user.bean.UserInfo;
import com.valnenix.supermarket_user.bean.ZFB;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccoutDrawActivity extends AppCompatActivity {
    private LinearLayout back;
    /**
     * bcode shows the score and bmoney the money; zfb and bank show the chosen or default account
     * and open the choosers; body shows the explanation text.
     */
    private TextView bcode,zfb,bank,bmoney,body;
    private Button ok;
    private EditText drawMoney,drawPw;
    private LinearLayout bank_c,zfb_c;
    /**
     * img_bank and img_zfb are the check icons of the bank_c and zfb_c toggle rows, and getPw
     * opens AlterPayPwActivity.
     */
    private ImageView img_bank,img_zfb,getPw;
    /**
     * Selecting one row always clears the other flag, so drawZfb and drawBank are never both 1.
     * drawType is sent to withdraw as its decimal string, so the bank path sends "1" and the zfb
     * path sends "2".
     */
    private int drawZfb=0,drawBank=0,drawType=0;//0不选择，1选择银行卡，2选择支付宝
    /**
     * Read once in onCreate, so bcode, bmoney and the amount cap all use the values from the
     * moment the screen opened.
     */
    private UserInfo mUserInfo;
    /**
     * Set by the startup defaults load; the Runnable posted from that worker reads it on the main
     * thread.
     */
    private MoZb mZb;
    /**
     * These are the ids sent with the withdrawal. They are filled from the account defaults at
     * startup and replaced when a row is picked in a chooser dialog. Null (defaults not loaded) or
     * an empty string means none is set.
     */
    private String mBankId,mZfbId;

    /**
     * Created while the activity is constructed on the main thread, so Runnables posted to it run
     * there and may touch views.
     */
    private Handler mHandler=new Handler();
    /**
     * Every worker shows this dialog before its request and closes it in a finally block, so it is
     * closed even when the request throws.
     */
    private ProgressDialogEx progressDlgEx;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accout_draw);
        progressDlgEx=new ProgressDialogEx(this,mHandler);
        // Must be set before bcode, bmoney and the ok checks below read from it.
        mUserInfo= Data.getInstance().userInfo;
        back= (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bcode= (TextView) findViewById(R.id.bcode);
        // Concatenating with an empty string passes a String, so setText never treats the number
        // as a resource id.
        bcode.setText(mUserInfo.getScore()+"");
        drawPw= (EditText) findViewById(R.id.drawPw);
        getPw= (ImageView) findViewById(R.id.getPw);
        getPw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(AccoutDrawActivity.this,AlterPayPwActivity.class);
                startActivity(intent);
            }
        });
        bmoney= (TextView) findViewById(R.id.bmoney);
        bmoney.setText(mUserInfo.getMoney()+"");
        drawMoney= (EditText) findViewById(R.id.drawMoney);
        Data.setNumPoint(drawMoney);
        zfb_c= (LinearLayout) findViewById(R.id.zfb_c);
        img_zfb= (ImageView) findViewById(R.id.img_zfb);
        // Example: tap bank_c, then zfb_c: drawBank becomes 0, drawZfb 1 and drawType 2. Tapping
        // zfb_c again resets drawZfb and drawType to 0. img_bank is assigned further down, but
        // this listener only runs after onCreate returns, so it is set by then.
        zfb_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawZfb == 0) {
                    img_zfb.setImageResource(R.mipmap.yuedu1);drawZfb=1;
                    drawType = 2;
                    img_bank.setImageResource(R.mipmap.log_soff);drawBank=0;
                } else{
                    img_zfb.setImageResource(R.mipmap.log_soff);drawZfb=0;drawType=0;
                }
            }
        });
        zfb= (TextView) findViewById(R.id.zfb);
        // Fetches the zfb list on a worker thread and opens the chooser through mHandler, because
        // the dialog must be built on the main thread. If the request throws, only the stack trace
        // is printed and no dialog appears.
        zfb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDlgEx.simpleModeShowHandleThread();
                            JSONObject jsonData = BaseDataService.getZfbCard(Data.getInstance().userInfo.getUserId(),String.valueOf(9999),"1");
                            final List<ZFB> getzfblist = DataParser.getzfblist(jsonData);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showZfbDialog(getzfblist);
                                }
                            });
                        } catch (NetConnectionException e) {
                            e.printStackTrace();
                        }catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            progressDlgEx.closeHandleThread();
                        }
                    }
                }).start();

            }
        });
        bank_c= (LinearLayout) findViewById(R.id.bank_c);
        img_bank= (ImageView) findViewById(R.id.img_bank);
        // Mirrors the zfb toggle: selecting bank sets drawType to 1 and clears the zfb flag and
        // icon.
        bank_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawBank == 0) {
                    img_bank.setImageResource(R.mipmap.yuedu1);drawBank=1;
                    drawType = 1;
                    img_zfb.setImageResource(R.mipmap.log_soff);drawZfb=0;
                } else{
                    img_bank.setImageResource(R.mipmap.log_soff);drawBank=0;drawType=0;
                }
            }
        });
        bank= (TextView) findViewById(R.id.bank);
        // Fetches the bank list the same way. The chooser opens only when the code is 100; any
        // other code shows neither a dialog nor a message.
        bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDlgEx.simpleModeShowHandleThread();
                            JSONObject jsonData =BaseDataService.getListBankCard(Data.getInstance().userInfo.getUserId(),String.valueOf(9999),"1");
                            if (jsonData.getInt("code") == 100) {
                                final List<Bank> getuserbanklist = DataParser.getuserbanklist(jsonData);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showBankDialog(getuserbanklist);
                                    }
                                });
                            }
                        } catch (NetConnectionException e) {
                            e.printStackTrace();
                        }catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            progressDlgEx.closeHandleThread();
                        }
                    }
                }).start();
            }
        });
        // Loads the default bank and zfb at startup, in parallel with getExplain, which starts at
        // the end of onCreate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    JSONObject jsonData=BaseDataService.getBankZfb(mUserInfo.getUserId());
                    mZb= DataParser.getZB(jsonData);
                    // The ids are stored on the worker thread before the post. Until this runs,
                    // both are null, so ok shows the "choose an account" toast for either path.
                    mZfbId=mZb.getZfbid();mBankId=mZb.getBankid();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The bank label depends on the bank id, and the zfb label on the zfb
                            // text itself. Each label keeps its layout text when its value is
                            // empty.
                            if (!"".equals(mZb.getBankid())) {
                                bank.setText("默认：" + mZb.getBank());
                            }
                            if (!"".equals(mZb.getZfb())) {
                                zfb.setText("默认：" + mZb.getZfb());
                            }
                        }
                    });
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                }catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
        ok= (Button) findViewById(R.id.ok);
        // The checks run in order: amount not empty, amount above zero and not above the score,
        // password not empty, a method selected, an id set for that method. The first check that
        // fails shows its toast, and nothing is sent.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!"".equals(drawMoney.getText().toString().trim())) {
                    // Example: with a score of 50, an amount of "60" or "0" fails here and shows
                    // the "re-confirm amount" toast, while "50" passes. The cap is the score shown
                    // in bcode, not the money in bmoney.
                    if (mUserInfo.getScore() >= new Double(drawMoney.getText().toString().trim())&&(new Double(drawMoney.getText().toString().trim()))>0) {
                        // Final so that the nested worker Runnables can capture it.
                        final String PayPwd=drawPw.getText().toString().trim();
                        if (!"".equals(PayPwd)) {
                            if (drawType != 0) {
                                if (drawType == 1) {//银行卡
                                    if (mBankId != null && !"".equals(mBankId)) {
                                        // The bank path asks getWithdrawValue for a preview first.
                                        // On code 100 it reads "real" (the amount received) and
                                        // "sub" (the fee) and shows them in a confirm dialog;
                                        // withdraw is sent only from its positive button.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                progressDlgEx.simpleModeShowHandleThread();
                                                try {
                                                    JSONObject  jsonObject=BaseDataService.getWithdrawValue("1", drawMoney.getText().toString().trim());
                                                    if (jsonObject.getInt("code") == 100) {
                                                        final double real=jsonObject.getDouble("real");
                                                        final double sub=jsonObject.getDouble("sub");
                                                        mHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Not cancelable, so only the two buttons close it.
                                                                // The negative button has a null listener, so it
                                                                // just closes the dialog and sends nothing.
                                                                new AlertDialog.Builder(AccoutDrawActivity.this).setTitle("确定要申请提现？").setMessage("实际到账："+real+",手续费："+sub).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog, int which) {
                                                                        new Thread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                try {
                                                                                    progressDlgEx.simpleModeShowHandleThread();
                                                                                    // The arguments are user id, drawType as a string,
                                                                                    // the amount text read again from drawMoney, mBankId
                                                                                    // and PayPwd.
                                                                                    JSONObject jsonObject = BaseDataService.withdraw(mUserInfo.getUserId(), "" + drawType, drawMoney.getText().toString().trim(), mBankId, PayPwd);
                                                                                    int code = jsonObject.getInt("code");
                                                                                    if (code == 100) {
                                                                                        // Success moves to the main thread and then starts
                                                                                        // one more worker to reload the user data before the
                                                                                        // screen closes.
                                                                                        mHandler.post(new Runnable() {
                                                                                            @Override
                                                                                            public void run() {
                                                                                                new Thread(new Runnable() {
                                                                                                    @Override
                                                                                                    public void run() {
                                                                                                        try {
                                                                                                            JSONObject jsonData = BaseDataService.userData(mUserInfo.getUserId());
                                                                                                            // Only the call is made; any value it returns is
                                                                                                            // dropped here.
                                                                                                            DataParser.getUserInfo(jsonData);
                                                                                                        } catch (NetConnectionException e) {
                                                                                                            e.printStackTrace();
                                                                                                        }catch (JSONException e) {
                                                                                                            e.printStackTrace();
                                                                                                        } finally {
                                                                                                            // The withdrawal is already saved, so the screen
                                                                                                            // closes even when the refresh fails.
                                                                                                            DialogUtils.showPopMsgInHandleThread(AccoutDrawActivity.this, mHandler, "提现以保存，请等待审核！");
                                                                                                            Intent intent = new Intent(AccoutDrawActivity.this, MyAccountActivity.class);
                                                                                                            // The caller gets RESULT_OK only if it started this
                                                                                                            // screen for a result.
                                                                                                            setResult(RESULT_OK,intent);
                                                                                                            finish();
                                                                                                        }
                                                                                                    }
                                                                                                }).start();

                                                                                            }
                                                                                        });
                                                                                    } else {
                                                                                        withdrawRefused(code);
                                                                                    }
                                                                                } catch (NetConnectionException e) {
                                                                                    e.printStackTrace();
                                                                                }catch (JSONException e) {
                                                                                    e.printStackTrace();
                                                                                } finally {
                                                                                    progressDlgEx.closeHandleThread();
                                                                                }
                                                                            }
                                                                        }).start();

                                                                    }
                                                                }).setNegativeButton("取消", null).show();
                                                            }
                                                        });
                                                    } else {
                                                        // A preview code other than 100 shows a busy message
                                                        // and closes the screen without sending a
                                                        // withdrawal.
                                                        DialogUtils.showPopMsgInHandleThread(AccoutDrawActivity.this, mHandler, "抱歉，系统繁忙！");
                                                        finish();
                                                    }
                                                } catch (NetConnectionException e) {
                                                    e.printStackTrace();
                                                }catch (JSONException e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    progressDlgEx.closeHandleThread();
                                                }
                                            }
                                        }).start();

                                    }else {
                                        Toast.makeText(AccoutDrawActivity.this,"请选择提现到的银行卡",Toast.LENGTH_SHORT).show();
                                    }
                                } else {//支付宝
                                    // The zfb path has no fee preview: withdraw is sent as soon as
                                    // ok is pressed, with mZfbId as the account id.
                                    if (mZfbId != null && !"".equals(mZfbId)) {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    progressDlgEx.simpleModeShowHandleThread();
                                                    JSONObject jsonObject = BaseDataService.withdraw(mUserInfo.getUserId(), "" + drawType,drawMoney.getText().toString().trim(), mZfbId,PayPwd);
                                                    int code = jsonObject.getInt("code");
                                                    // The codes are handled as on the bank path.
                                                    if (code == 100) {
                                                        mHandler.post(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                new Thread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        try {
                                                                            JSONObject jsonData = BaseDataService.userData(mUserInfo.getUserId());
                                                                            DataParser.getUserInfo(jsonData);
                                                                        } catch (NetConnectionException e) {
                                                                            e.printStackTrace();
                                                                        }catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        } finally {
                                                                            // Apart from this message text, the success steps
                                                                            // are the same as on the bank path.
                                                                            DialogUtils.showPopMsgInHandleThread(AccoutDrawActivity.this, mHandler, "提现请求成功，请等待工作人员审核提现！");
                                                                            Intent intent = new Intent(AccoutDrawActivity.this, MyAccountActivity.class);
                                                                            setResult(RESULT_OK,intent);
                                                                            finish();
                                                                        }
                                                                    }
                                                                }).start();

                                                            }
                                                        });
                                                    } else {
                                                        withdrawRefused(code);
                                                    }
                                                } catch (NetConnectionException e) {
                                                    e.printStackTrace();
                                                }catch (JSONException e) {
                                                    e.printStackTrace();
                                                } finally {
                                                    progressDlgEx.closeHandleThread();
                                                }
                                            }
                                        }).start();

                                    } else {
                                        Toast.makeText(AccoutDrawActivity.this, "请选择提现到的支付宝", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } else {
                                // Reached when neither toggle row is selected, that is, when
                                // drawType is 0.
                                Toast.makeText(AccoutDrawActivity.this,"请选择提现方式!",Toast.LENGTH_SHORT).show();
                            }

                        }else {
                            Toast.makeText(AccoutDrawActivity.this,"请输入二级密码!",Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AccoutDrawActivity.this, "请重新确认提现金额!", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AccoutDrawActivity.this,"请输入提现金额!",Toast.LENGTH_SHORT).show();
                }
            }
        });
        body= (TextView) findViewById(R.id.body);
        // Must run after body is assigned, because the posted Runnable writes the joined text into
        // it.
        getExplain();
    }
    /**
     * A withdrawal the server refused (any code but 100), on the bank and the zfb path alike. It
     * runs on the worker thread that sent the request.
     */
    private void withdrawRefused(int code) {
        // The code 103 branch keeps the screen open for another try. The password field is cleared
        // through mHandler, because this method runs on a worker thread.
        if (code == 103) {//密码错误
            DialogUtils.showPopMsgInHandleThread(AccoutDrawActivity.this, mHandler, "密码错误，请重新输入！");
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    drawPw.setText("");
                }
            });
        } else {
            // Any other refused code shows a busy message and ends the screen.
            DialogUtils.showPopMsgInHandleThread(AccoutDrawActivity.this, mHandler, "系统繁忙，稍后再试！");
            finish();
        }
    }

    /**
     * Fetches three explanation strings and joins them with newlines into body, but only on code
     * 100. If a key is missing, getString throws JSONException, so body keeps its layout text and
     * only the stack trace is printed.
     */
    private void getExplain() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    JSONObject  jsonObject=BaseDataService.getExplain();
                    if (jsonObject.getInt("code") == 100) {
                        final String wirthdrawExplain1=jsonObject.getString("wirthdrawExplain1");
                        final String wirthdrawExplain2=jsonObject.getString("wirthdrawExplain2");
                        final String wirthdrawExplain3=jsonObject.getString("wirthdrawExplain3");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                body.setText(wirthdrawExplain1 + "\n" + wirthdrawExplain2 + "\n" + wirthdrawExplain3);
                            }
                        });
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                }catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();

    }
    /**
     * Runs on the main thread, from the Runnable posted by the bank list fetch. Picking a row
     * replaces mBankId and the bank label but leaves drawType as it is, so the bank_c row still
     * has to be selected before ok.
     */
    private void showBankDialog(final List<Bank> bankList) {
        final android.app.AlertDialog builder = new android.app.AlertDialog.Builder(this).create();
        final View titleView = getLayoutInflater().inflate(R.layout.custom_title_view, null);
        builder.setCustomTitle(titleView);
        builder.setCancelable(false);
        builder.setTitle("请选择银行卡");
        ListView listView = new ListView(this);
        BankAdapter adapter = new BankAdapter(bankList);
        listView.setAdapter(adapter);
        builder.setView(listView);
        // The empty listener still closes the dialog, because AlertDialog buttons dismiss it after
        // the click; the earlier mBankId is kept.
        builder.setButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        //为ListView设置点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // i is the row position, used as an index into bankList, the same list the adapter
                // was built from.
                Bank banks = bankList.get(i);
                mBankId = banks.getId();
                bank.setText(banks.getBankName()+"/"+banks.getBank());
                builder.dismiss();
            }
        });
        builder.show();
    }
    /**
     * Works like showBankDialog, but for zfb accounts, and it writes its title into the custom
     * view's tv_title instead of calling setTitle.
     */
    private void showZfbDialog(final List<ZFB> ZFBList) {
        final android.app.AlertDialog builder = new android.app.AlertDialog.Builder(this).create();
        final View titleView = getLayoutInflater().inflate(R.layout.custom_title_view, null);
        TextView title = (TextView) titleView.findViewById(R.id.tv_title);
        title.setText("请选择支付宝账号");
        builder.setCustomTitle(titleView);
        builder.setCancelable(false);
        ListView listView = new ListView(this);
        ZFBAdapter adapter = new ZFBAdapter(ZFBList);
        listView.setAdapter(adapter);
        builder.setView(listView);
        builder.setButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        //为ListView设置点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ZFB zfbs = ZFBList.get(i);
                // This id replaces any default from the startup load and is what the zfb withdraw
                // sends.
                mZfbId=zfbs.getId();
                // The label shows the real name and the zfb account, separated by a slash.
                zfb.setText(zfbs.getRealName()+"/"+zfbs.getZfb());
                builder.dismiss();
            }
        });
        builder.show();
    }

}
