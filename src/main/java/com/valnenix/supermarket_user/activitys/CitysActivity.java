/*
 * Presents a two-column picker: a column of provinces, and after one is tapped, a column of that
 * province's cities. Tapping a city returns its name to the caller with result code 1 under the
 * "city" extra. Province data comes from the shared Data cache or, when that is null, from the
 * server via getProvince, and the parsed list is then stored back into the cache. setView turns
 * the list into views and keeps mListV and mCityList index-aligned with mProList, so a tapped
 * row's position finds its cities.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.City;
import com.valnenix.supermarket_user.bean.Pro;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/*城市地址选择*/
public class CitysActivity extends AppCompatActivity {

    private LinearLayout back;
    private LinearLayout pro;//省份
    private ScrollView scroll;
    private LinearLayout city;//城市
    private List<Pro> mProList;//省份数据
    /**
     * Row i here, mCityList entry i and mProList entry i describe the same province, because
     * setView fills both lists in one pass over mProList.
     */
    private List<LinearLayout> mListV;//省份布局填充
    private List<List<City>> mCityList;//城市填充数据
    private Handler mHandler = new Handler();
    private ProgressDialogEx progressDlgEx;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_citys);
        progressDlgEx = new ProgressDialogEx(this, mHandler);
        mListV = new ArrayList<>();
        mCityList=new ArrayList<>();
        scroll= (ScrollView) findViewById(R.id.scroll);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        pro = (LinearLayout) findViewById(R.id.pro);
        city= (LinearLayout) findViewById(R.id.city);
        // A null cache means provinces have not been loaded yet.
        mProList= Data.getInstance().mProList;
        if (mProList==null){
            getCityData();
        }else {
            setView();
        }
    }

    /*获取城市列表*/
    public void getCityData(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    JSONObject jsonData = BaseDataService.getProvince();
                    if (jsonData.getInt("code") == 100) {
                        // The parsed list is assigned and cached on the worker thread before
                        // setView is posted, so later opens of this screen skip the request.
                        mProList = DataParser.getProvinceCityList(jsonData);
                        Data.getInstance().mProList=mProList;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                setView();
                            }
                        });
                    } else {
                        // A non-100 code shows a popup through the handler and builds no province
                        // rows; network or JSON errors are only logged.
                        DialogUtils.showPopMsgInHandleThread(CitysActivity.this, mHandler, "城市列表获取失败");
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

    /**
     * Must run on the UI thread after mProList is set; it appends rows, so a second call in the
     * same activity would duplicate every province.
     */
    private void setView(){
        for (int i = 0; i < mProList.size(); i++) {
            LinearLayout view = (LinearLayout) LayoutInflater.from(CitysActivity.this).inflate(R.layout.city_item, null);
            TextView textView = (TextView) view.findViewById(R.id.city);
            textView.setText(mProList.get(i).getProName());
            mListV.add(view);
            mCityList.add(mProList.get(i).getCityList());
            pro.addView(view);
        }
        for (int i = 0; i <mListV.size() ; i++) {
            // j freezes the loop index for the listener: with three provinces, tapping the second
            // row runs with j = 1.
            final int j = i;
            mListV.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row's first child is taken to be the TextView from city_item; the cast
                    // fails if that layout's first child changes type.
                    TextView childAt0 = (TextView) mListV.get(j).getChildAt(0);
                    childAt0.setTextColor(getResources().getColor(R.color.AppTheme));
                    childAt0.setBackgroundResource(R.color.AppBackColor);
                    // Clearing first leaves only the newly chosen province's cities in the column.
                    city.removeAllViews();
                    for (int k = 0; k < mCityList.get(j).size(); k++) {
                        LinearLayout view = (LinearLayout) LayoutInflater.from(CitysActivity.this).inflate(R.layout.city_item, null);
                        final TextView textView = (TextView) view.findViewById(R.id.city);
                        textView.setText(mCityList.get(j).get(k).getCityName());
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent=new Intent();
                                intent.putExtra("city",""+textView.getText());
                                setResult(1,intent);
                                finish();
                            }
                        });
                        // The city scroll area becomes visible only when at least one city row is
                        // added, so a province with no cities leaves it as it was.
                        scroll.setVisibility(View.VISIBLE);
                        city.addView(view);
                    }
                    // Every row except j is reset to black on light: with j = 1 of three
                    // provinces, rows 0 and 2 are reset.
                    for (int o=0;o<mListV.size();o++) {
                        if (j != o) {
                            TextView childAt=(TextView) mListV.get(o).getChildAt(0);
                            childAt.setTextColor(getResources().getColor(R.color.black));
                            childAt.setBackgroundResource(R.color.light);
                        }
                    }
                }
            });
        }
    }
}
