/*
 * Lists the online stores for the city in Data.getInstance().mCityId and opens MoreGoodsActivity
 * with the ShopId of the row the user taps. The fetch runs on a worker thread through
 * BaseDataService.getOnlineStore while a progress dialog shows. The reply is parsed with the same
 * DataParser.getPhysicalStore used for physical stores, so both store lists share the HomeShop
 * list format and ShopAdapter. The adapter and the item listener are installed on the main thread
 * via mHandler.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.adapters.ShopAdapter;
import com.valnenix.supermarket_user.bean.HomeShop;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopNetListActivity extends AppCompatActivity {
    private ProgressDialogEx progressDlgEx;
    private Handler mHandler = new Handler();

    private LinearLayout back;
    private ListView mListView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_net_list);
        progressDlgEx = new ProgressDialogEx(this, mHandler);

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.shopView);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    // mCityId is read once here, when the screen is created; a later change to it
                    // is not picked up while this screen stays open.
                    JSONObject jsonObject = BaseDataService.getOnlineStore(Data.getInstance().mCityId);
                    int code = jsonObject.getInt("code");
                    if (code == 100) {
                        // Final so the posted runnable and the item listener both capture it; rows
                        // in the ListView map one to one to its elements.
                        final List<HomeShop> onlineStore = DataParser.getPhysicalStore(jsonObject);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                ShopAdapter shopAdapter = new ShopAdapter(onlineStore, ShopNetListActivity.this);
                                mListView.setAdapter(shopAdapter);
                                mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        Intent intent = new Intent(ShopNetListActivity.this, MoreGoodsActivity.class);
                                        intent.putExtra("ShopId", onlineStore.get(position).getShopId());
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
                    } else {
                        // A code other than 100 is reported as the city having no online stores.
                        DialogUtils.showPopMsgInHandleThread(ShopNetListActivity.this, mHandler, "该城市尚未拥有联盟网络店");
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(ShopNetListActivity.this, mHandler, "网络店获取失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }
}
