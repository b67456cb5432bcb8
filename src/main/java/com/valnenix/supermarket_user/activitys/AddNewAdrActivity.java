/*
 * Collects a new delivery address: receiver name, phone, a province, city and area picked in a
 * CityDialog, a detail address, and a 0/1 flag toggled by the tolerant row. It then posts all of
 * these through BaseDataService.addAddr on a worker thread. The province list is fetched once by
 * getCityData and stored in Data.getInstance().mProList, so later taps on the region row open the
 * dialog straight from that shared list. Network calls run on new threads, while dialogs and
 * messages are routed through mHandler, which is bound to the thread that builds the activity.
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
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.Area;
import com.valnenix.supermarket_user.bean.City;
import com.valnenix.supermarket_user.bean.Pro;
import com.valnenix.supermarket_user.bean.UserInfo;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.widget.CityDialog;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddNewAdrActivity extends AppCompatActivity {

    private LinearLayout back;

    private Button addNewAdr;

    private ImageView tolerant;
    private LinearLayout tolerant_ll;
    /**
     * Holds 0 or 1, flipped by taps on tolerant_ll, and sent to the server as the string "0" or
     * "1" through isTolerant + "".
     */
    private  int isTolerant=0;


    private LinearLayout chooseCity;
    private TextView address;
    private EditText name, phone, XAddress;

    /**
     * Read from the Data singleton in onCreate; its user id goes into every request this screen
     * makes.
     */
    private UserInfo mUserInfo;
    /**
     * Null until the province list has been fetched; once loaded, it is the same list as
     * Data.getInstance().mProList.
     */
    private List<Pro> mProList;
    /**
     * Shown before each request and closed in that request's finally block, from the worker
     * thread, through mHandler.
     */
    private ProgressDialogEx progressDlgEx;
    private Handler mHandler = new Handler();
    /**
     * mPro, mCity and mArea are only written together, by the CityDialog listener, and stay null
     * until a region is chosen.
     */
    private Pro mPro;
    private City mCity;
    private Area mArea;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_adr);


        // ProgressDialogEx is given mHandler, which is why the handler is created as a field
        // initializer before onCreate runs.
        progressDlgEx = new ProgressDialogEx(AddNewAdrActivity.this, mHandler);
        // Read once here, so a later replacement of the singleton's userInfo is not seen by this
        // screen.
        mUserInfo = Data.getInstance().userInfo;



        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        tolerant=(ImageView) findViewById(R.id.tolerant);
        tolerant_ll = (LinearLayout) findViewById(R.id.tolerant_ll);
        tolerant_ll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tap swaps both the flag and the icon in the same branch, so the icon
                // matches isTolerant after every tap.
                if (isTolerant == 0) {
                    tolerant.setImageResource(R.mipmap.choose_point);
                    isTolerant = 1;
                } else {
                    tolerant.setImageResource(R.mipmap.tolerant);
                    isTolerant = 0;
                }
            }
        });

        chooseCity = (LinearLayout) findViewById(R.id.chooseCity);
        address = (TextView) findViewById(R.id.address);
        chooseCity.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The shared list is re-read on every tap, so a list loaded earlier by
                // getCityData, or by any other screen, is reused instead of fetched again.
                mProList = Data.getInstance().mProList;
                if (mProList == null) {
                    // With no list yet, getCityData fetches it and opens the dialog itself once
                    // the list has loaded.
                    getCityData();
                } else {
                    final CityDialog cityDialog = new CityDialog(AddNewAdrActivity.this, mProList);
                    cityDialog.show();
                    // 添加选择监听
                    cityDialog.setCityListener(new CityDialog.OnCityListener() {
                        public void onClick(Pro province, City city, Area area) {
                            mPro = province;
                            mCity = city;
                            mArea = area;
                            // The three names are joined with no separator; for example, names
                            // "A", "B" and "C" display as "ABC".
                            address.setText(province.getProName() + city.getCityName() + area.getAreaName());
                        }
                    });
                }
            }
        });

        name = (EditText) findViewById(R.id.name);
        phone = (EditText) findViewById(R.id.phone);
        XAddress = (EditText) findViewById(R.id.XAddress);


        addNewAdr = (Button) findViewById(R.id.addNewAdr);
        addNewAdr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Checks run in order: name, phone, region, detail address. Each blank trimmed field,
                // or a missing region, shows its own toast and nothing is sent.
                if (!"".equals(name.getText().toString().trim())) {
                    if (!"".equals(phone.getText().toString().trim())) {
                        // The region is checked through mPro alone; mCity and mArea are assigned
                        // in the same listener call.
                        if (mPro != null) {
                            if (!"".equals(XAddress.getText().toString().trim())) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            progressDlgEx.simpleModeShowHandleThread();
                                            // Sends the user id, the three region ids, the trimmed
                                            // detail address, the flag as "0" or "1", and the
                                            // trimmed name and phone, in that order.
                                            JSONObject jsonData = BaseDataService.addAddr(mUserInfo.getUserId(), mPro.getProId(), mCity.getCityId(), mArea.getAreaId(), XAddress.getText().toString().trim(), isTolerant + "", name.getText().toString().trim(), phone.getText().toString().trim());
                                            int code = jsonData.getInt("code");
                                            // Only code 100 is treated as success; any other code
                                            // closes the progress dialog and shows no message.
                                            if (code == 100) {
                                                DialogUtils.showPopMsgInHandleThread(AddNewAdrActivity.this, mHandler, "地址添加成功");
                                                Intent intent = new Intent(AddNewAdrActivity.this,AlterAddressActivity.class);
                                                // A negative request code means no result is
                                                // returned to this activity, so this works as a
                                                // plain start of the address list screen.
                                                startActivityForResult(intent,-1);
                                                // Finishing removes the filled form from the back
                                                // stack, so leaving the address list does not return
                                                // here.
                                                finish();
                                            }
                                        } catch (NetConnectionException e) {
                                            e.printStackTrace();
                                            DialogUtils.showPopMsgInHandleThread(AddNewAdrActivity.this, mHandler, "地址添加失败");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            DialogUtils.showPopMsgInHandleThread(AddNewAdrActivity.this, mHandler, "地址添加失败");
                                        } finally {
                                            // Runs after success, after a non-100 code and after
                                            // either caught exception, so the progress dialog is
                                            // always closed.
                                            progressDlgEx.closeHandleThread();
                                        }
                                    }
                                }).start();
                            } else {
                                Toast.makeText(AddNewAdrActivity.this, "请添加详细地址", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AddNewAdrActivity.this, "请选择地区", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AddNewAdrActivity.this, "请添加收货人电话", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(AddNewAdrActivity.this, "请添加收货人姓名", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Fetches the user's data with BaseDataService.userData on a new thread and passes the JSON to
     * DataParser.getUserInfo; network and JSON errors are only printed.
     */
    private void getUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonData = BaseDataService.userData(mUserInfo.getUserId());
                    DataParser.getUserInfo(jsonData);

                } catch (NetConnectionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Loads the province, city and area tree on a worker thread, stores it both locally and in the
     * Data singleton, then opens the same CityDialog that the region row shows.
     */
    public void getCityData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    JSONObject jsonData = BaseDataService.getProvince();
                    int code = jsonData.getInt("code");
                    if (code == 100) {
                        mProList = DataParser.getProvinceCityList(jsonData);
                        // Caching the list in the singleton makes the next tap on the region row
                        // skip this request.
                        Data.getInstance().mProList = mProList;
                        // The dialog is built and shown in a runnable posted to mHandler, because
                        // views and dialogs must be created on the UI thread.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                final CityDialog cityDialog = new CityDialog(AddNewAdrActivity.this, mProList);
                                cityDialog.show();
                                // 添加选择监听
                                cityDialog.setCityListener(new CityDialog.OnCityListener() {
                                    public void onClick(Pro province, City city, Area area) {
                                        mPro = province;
                                        mCity = city;
                                        mArea = area;
                                        address.setText(province.getProName() + city.getCityName() + area.getAreaName());
                                    }
                                });
                            }
                        });
                    } else {
                        // A non-100 code shows the same failure message as the network and JSON
                        // errors below.
                        DialogUtils.showPopMsgInHandleThread(AddNewAdrActivity.this, mHandler, "城市列表获取失败");
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(AddNewAdrActivity.this, mHandler, "城市列表获取失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(AddNewAdrActivity.this, mHandler, "城市列表获取失败");
                } finally {
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }
}
