/*
 * Edits one saved address received in the intent under "address". It fills the form from that
 * address, sets the default flag, and resolves the stored province, city and area names to objects
 * in the cached region tree, downloading the tree first if the cache is empty. The user can pick
 * another region through CityDialog. Pressing the button checks the fields in a fixed order and
 * sends the edit on a worker thread. The fields mPro, mCity and mArea are shared by the name
 * matching, the dialog callback and the submit, and the submit needs all three set.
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
import com.valnenix.supermarket_user.bean.Address;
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

public class AlterAdrActivity extends AppCompatActivity {

    /**
     * Created on the main thread; ProgressDialogEx and DialogUtils use it to reach the UI thread
     * from the worker threads below.
     */
    private Handler mHandler = new Handler();

    private LinearLayout back;

    /**
     * The submit takes its province, city and area ids from these three objects. They are set
     * either by name matching or by the CityDialog callback.
     */
    private Area mArea;
    private City mCity;
    private Pro mPro;

    private List<Pro> mProList;
    /**
     * Comes from the caller's extras. The screen cannot open without them, because onCreate reads
     * the extras bundle directly.
     */
    private Address mAddress;

    private LinearLayout chooseCity;
    private TextView address;
    private Button addNewAdr;

    private EditText phone;
    private EditText name;
    private EditText XAddress;

    private ProgressDialogEx progressDlgEx;
    private UserInfo mUserInfo;

    /**
     * Sent to the server as the string "0" or "1" through isTolerant + "".
     */
    private int isTolerant = 0;//0代表不选中啊，1代表选中

    private LinearLayout tolerant_ll;
    private ImageView tolerant;

    private String mProId;
    private String mCityId;
    private String mAreaId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the layout of the add-address screen, so the view ids below match that form.
        setContentView(R.layout.activity_add_new_adr);

        progressDlgEx = new ProgressDialogEx(this, mHandler);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        mAddress = (Address) extras.getSerializable("address");

        mUserInfo = Data.getInstance().userInfo;

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tolerant = (ImageView) findViewById(R.id.tolerant);
        // The initial default state mirrors the stored address: an isDef of 1 shows the chosen
        // icon and sets the flag to 1, and any other value sets 0.
        int isDef = mAddress.getIsDef();
        if (isDef == 1) {
            tolerant.setImageResource(R.mipmap.choose_point);
            this.isTolerant = 1;
        } else {
            tolerant.setImageResource(R.mipmap.tolerant);
            this.isTolerant = 0;
        }

        tolerant_ll = (LinearLayout) findViewById(R.id.tolerant_ll);
        // Each tap flips the flag between 0 and 1 and swaps the icon to match.
        tolerant_ll.setOnClickListener(new View.OnClickListener() {
            @Override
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

        address = (TextView) findViewById(R.id.address);
        // Shows only the region part; the detail address goes into XAddress further down.
        address.setText(mAddress.getProvinceName() + mAddress.getCityName() + mAddress.getAreaName());

        mProList = Data.getInstance().mProList;
        if (mProList == null) {
            // The download is asynchronous, so the name matching for this path happens inside
            // getCityData after the tree arrives, not here.
            getCityData();
        } else {
            // The stored address is matched to the tree by name at each level. If a name does not
            // match, mPro, mCity or mArea stays null and submitting shows "请选择地区". When names
            // repeat, the last match wins.
            for (int i = 0; i < mProList.size(); i++) {
                String proName = mProList.get(i).getProName();
                if (proName.equals(mAddress.getProvinceName())) {
                    mPro = mProList.get(i);
                    mProId = mProList.get(i).getProId();
                    List<City> cityList = mProList.get(i).getCityList();
                    for (int j = 0; j < cityList.size(); j++) {
                        String cityName = cityList.get(j).getCityName();
                        if (cityName.equals(mAddress.getCityName())) {
                            mCity = cityList.get(j);
                            mCityId = cityList.get(j).getCityId();
                            List<Area> areaList = cityList.get(j).getAreaList();
                            for (int k = 0; k < areaList.size(); k++) {
                                String areaName = areaList.get(k).getAreaName();
                                if (areaName.equals(mAddress.getAreaName())) {
                                    mArea = areaList.get(k);
                                    mAreaId = areaList.get(k).getAreaId();
                                }
                            }
                        }
                    }
                }
            }
        }

        chooseCity = (LinearLayout) findViewById(R.id.chooseCity);
        chooseCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the cache again because getCityData may have filled it since onCreate. If
                // it is still empty, this tap only starts a download and opens no dialog, so the
                // user has to tap again.
                mProList = Data.getInstance().mProList;
                if (mProList == null) {
                    getCityData();
                } else {

                    CityDialog cityDialog = new CityDialog(AlterAdrActivity.this, mProList);
                    cityDialog.show();
                    cityDialog.setCityListener(new CityDialog.OnCityListener() {
                        @Override
                        public void onClick(Pro pro, City city, Area ara) {
                            mPro = pro;
                            mCity = city;
                            mArea = ara;
                            address.setText(pro.getProName() + city.getCityName() + ara.getAreaName());
                        }
                    });
                }
            }
        });

        name = (EditText) findViewById(R.id.name);
        name.setText(mAddress.getContaName());
        // Focus starts on the name field, the first of the fields the submit checks.
        name.requestFocus();
        phone = (EditText) findViewById(R.id.phone);
        phone.setText(mAddress.getContaPhone());
        XAddress = (EditText) findViewById(R.id.XAddress);
        XAddress.setText(mAddress.getAddress());

        addNewAdr = (Button) findViewById(R.id.addNewAdr);
        addNewAdr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: name, phone, region, then detail address, and each has its
                // own toast. Values are compared after trim, so whitespace-only input counts as
                // empty.
                if (!"".equals(name.getText().toString().trim())) {
                    if (!"".equals(phone.getText().toString().trim())) {
                        if (mPro != null && mCity != null && mArea != null) {
                            if (!"".equals(XAddress.getText().toString().trim())) {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            progressDlgEx.simpleModeShowHandleThread();
                                            // Sends the address id, user id, the ids of the
                                            // selected region objects, the trimmed detail text,
                                            // the default flag as "0" or "1", and the trimmed name
                                            // and phone. The EditText values are read on this
                                            // worker thread at send time.
                                            JSONObject addUserAdd = BaseDataService.setEditAddress(mAddress.getAddresId(), mUserInfo.getUserId(), mPro.getProId(), mCity.getCityId(), mArea.getAreaId(), XAddress.getText().toString().trim(), isTolerant + "", name.getText().toString().trim(), phone.getText().toString().trim());
                                            // Only code 100 shows the success popup and leaves the
                                            // screen; any other code just closes the progress
                                            // dialog without a message.
                                            if (addUserAdd.getInt("code") == 100) {
                                                DialogUtils.showPopMsgInHandleThread(AlterAdrActivity.this, mHandler, "地址修改成功");
                                                Intent addressList = new Intent(AlterAdrActivity.this, AlterAddressActivity.class);
                                                startActivityForResult(addressList, RESULT_OK);
                                                // Closes this editor after the success popup has
                                                // been queued on mHandler.
                                                finish();
                                            }
                                        } catch (NetConnectionException e) {
                                            e.printStackTrace();
                                            DialogUtils.showPopMsgInHandleThread(AlterAdrActivity.this, mHandler, "地址修改失败");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            DialogUtils.showPopMsgInHandleThread(AlterAdrActivity.this, mHandler, "地址修改失败");
                                        } finally {
                                            progressDlgEx.closeHandleThread();
                                        }
                                    }
                                }).start();
                            } else {
                                Toast.makeText(AlterAdrActivity.this, "请添加详细地址", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(AlterAdrActivity.this, "请选择地区", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(AlterAdrActivity.this, "请添加收货人电话", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(AlterAdrActivity.this, "请添加收货人姓名", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Downloads the province, city and area tree on a worker thread and stores it in the Data
     * singleton. It then runs the same name matching as onCreate to set mPro, mCity and mArea for
     * this address. Failures show a popup, and the progress dialog is closed in finally on every
     * path.
     */
    public void getCityData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    JSONObject province = BaseDataService.getProvince();
                    if (province.getInt("code") == 100) {
                        mProList = DataParser.getProvinceCityList(province);
                        // Caching the tree lets later taps on chooseCity, and later screens, reuse
                        // it without another request.
                        Data.getInstance().mProList = mProList;
                        // Same matching as in onCreate, but on the worker thread: a name that is
                        // not found leaves its field null, and when names repeat the last match
                        // wins.
                        for (int i = 0; i < mProList.size(); i++) {
                            String proName = mProList.get(i).getProName();
                            if (proName.equals(mAddress.getProvinceName())) {
                                mPro = mProList.get(i);
                                mProId = mProList.get(i).getProId();
                                List<City> cityList = mProList.get(i).getCityList();
                                for (int j = 0; j < cityList.size(); j++) {
                                    String cityName = cityList.get(j).getCityName();
                                    if (cityName.equals(mAddress.getCityName())) {
                                        mCity = cityList.get(j);
                                        mCityId = cityList.get(j).getCityId();
                                        List<Area> areaList = cityList.get(j).getAreaList();
                                        for (int k = 0; k < areaList.size(); k++) {
                                            String areaName = areaList.get(k).getAreaName();
                                            if (areaName.equals(mAddress.getAreaName())) {
                                                mArea = areaList.get(k);
                                                mAreaId = areaList.get(k).getAreaId();
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // A non-100 code leaves the cache empty, so the next tap on chooseCity
                        // starts another download.
                        DialogUtils.showPopMsgInHandleThread(AlterAdrActivity.this, mHandler, "城市列表获取失败");
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(AlterAdrActivity.this, mHandler, "城市列表获取失败");
                    // The return still runs the finally block, so the progress dialog closes after
                    // a network error.
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(AlterAdrActivity.this, mHandler, "城市列表获取失败");
                    return;
                } finally {
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }
}
