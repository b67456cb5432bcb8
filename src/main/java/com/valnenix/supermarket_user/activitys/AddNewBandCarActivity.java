/*
 * Registers a bank card for the current user. The bank is picked from a list that
 * BaseDataService.banklist fetches on every tap of the bank row and shows in a BankDialog; the
 * chosen name is written into the bankname TextView, and that text is both the selection state and
 * the value submitted. The submit button checks four inputs in order, then sends setAddBankCard on
 * a worker thread. The result code is turned into a message or a finish on the UI thread through
 * mHandler.
 */
package com.valnenix.supermarket_user.activitys;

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
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.BankName;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.widget.BankDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewBandCarActivity extends AppCompatActivity {

    private LinearLayout back;
    private ImageView tolerant;
    private Button ok;
    /**
     * address, bankNum and bankName are the typed inputs; bankName is an EditText and is sent as
     * its own argument, separate from the bankname TextView below.
     */
    private EditText address, bankNum, bankName;
    private LinearLayout choose_bank, tolerant_ll;
    /**
     * Holds the bank picked in the dialog; its placeholder text is what the submit check compares
     * against.
     */
    private TextView bankname;

    private ProgressDialogEx progressDlgEx;
    private Handler mHandler = new Handler();

    /**
     * Holds 0 or 1, flipped by taps on tolerant_ll, and sent as "0" or "1".
     */
    private int isTolerant = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_band_car);

        progressDlgEx = new ProgressDialogEx(AddNewBandCarActivity.this, mHandler);

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        tolerant_ll = (LinearLayout) findViewById(R.id.tolerant_ll);
        tolerant = (ImageView) findViewById(R.id.tolerant);
        tolerant_ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (isTolerant == 0) {
                    tolerant.setImageResource(R.mipmap.choose_point);
                    isTolerant = 1;
                } else {
                    tolerant.setImageResource(R.mipmap.tolerant);
                    isTolerant = 0;
                }
            }
        });

        //选择银行
        choose_bank = (LinearLayout) findViewById(R.id.choose_bank);
        bankname = (TextView) findViewById(R.id.bankname);
        choose_bank.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No list is cached here, so every tap makes a fresh request and opens a new
                // dialog.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDlgEx.simpleModeShowHandleThread();
                            // Declared final so that the runnable posted below can capture it and
                            // parse it on the UI thread.
                            final JSONObject jsonData = BaseDataService.banklist();
                            int code = jsonData.getInt("code");
                            // A code other than 100 shows no dialog and no message; the finally
                            // block still closes the progress dialog.
                            if (code == 100) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        List<BankName> bankNames = DataParser.getbanklist(jsonData);
                                        final BankDialog countBankDialog = new BankDialog(AddNewBandCarActivity.this, bankNames);
                                        countBankDialog.show();
                                        // 添加选择监听
                                        countBankDialog.setBankListener(new BankDialog.OnBankListener() {

                                            public void onClick(BankName countBank) {
                                                // Only the displayed name is kept; no bank id is
                                                // stored, and this text is what gets submitted.
                                                bankname.setText(countBank.getBanklistName());
                                            }
                                        });
                                    }
                                });
                            }
                        } catch (NetConnectionException e) {
                            e.printStackTrace();
                            DialogUtils.showPopMsgInHandleThread(AddNewBandCarActivity.this, mHandler, "银行列表获取失败");
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogUtils.showPopMsgInHandleThread(AddNewBandCarActivity.this, mHandler, "银行列表获取失败");
                        } finally {
                            progressDlgEx.closeHandleThread();
                        }
                    }
                }).start();
            }
        });

        address = (EditText) findViewById(R.id.address);
        bankNum = (EditText) findViewById(R.id.bankNum);
        bankName = (EditText) findViewById(R.id.bankName);

        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // If the TextView still shows this exact placeholder, no bank counts as chosen;
                // any other text passes this check.
                if (!"请选择银行".equals(bankname.getText().toString().trim())) {
                    if (!"".equals(address.getText().toString().trim())) {
                        if (!"".equals(bankNum.getText().toString().trim())) {
                            if (!"".equals(bankName.getText().toString().trim())) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            progressDlgEx.simpleModeShowHandleThread();
                                            // Arguments, in order: user id, card number, branch
                                            // address, the bankName field, the flag as "0" or "1",
                                            // and the chosen bank name from the TextView.
                                            JSONObject jsonData = BaseDataService.setAddBankCard(Data.getInstance().userInfo.getUserId(), bankNum.getText().toString().trim(), address.getText().toString().trim(), bankName.getText().toString().trim(), isTolerant + "", bankname.getText().toString().trim());
                                            final int code = jsonData.getInt("code");
                                            // code is final so that the posted runnable can read
                                            // it; the switch then runs on the UI thread, where
                                            // Toasts and finish are called.
                                            mHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // 100 shows a success message and closes the screen;
                                                    // 102 and 103 keep the form open with their own
                                                    // messages; any other code shows nothing.
                                                    switch (code) {
                                                        case 100:
                                                            DialogUtils.showPopMsgInHandleThread(AddNewBandCarActivity.this, mHandler, "银行卡添加成功，请等待审核");
                                                            finish();
                                                            break;
                                                        case 102:
                                                            Toast.makeText(AddNewBandCarActivity.this, "此账号审核中不能重复添加", Toast.LENGTH_SHORT).show();
                                                            break;
                                                        case 103:
                                                            Toast.makeText(AddNewBandCarActivity.this, "此账号已存在不能重复添加", Toast.LENGTH_SHORT).show();
                                                            break;
                                                    }
                                                }
                                            });
                                        } catch (NetConnectionException e) {
                                            e.printStackTrace();
                                            DialogUtils.showPopMsgInHandleThread(AddNewBandCarActivity.this, mHandler, "银行卡添加失败");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            DialogUtils.showPopMsgInHandleThread(AddNewBandCarActivity.this, mHandler, "银行卡添加失败");
                                        } finally {
                                            // Closes the progress dialog on every path; the posted
                                            // switch may run after this has already happened.
                                            progressDlgEx.closeHandleThread();
                                        }
                                    }
                                }).start();
                            } else {
                                Toast.makeText(AddNewBandCarActivity.this, "请输入持卡人姓名", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AddNewBandCarActivity.this, "请输入银行卡号", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddNewBandCarActivity.this, "请填写开户行地址", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AddNewBandCarActivity.this, "请选择银行", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
