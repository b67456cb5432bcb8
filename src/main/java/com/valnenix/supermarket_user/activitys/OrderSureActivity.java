/*
 * Shows an order confirmation for the cart held in Data.getInstance().mShopList, lets the user
 * pick a delivery address and submits the order. onCreate renders one block per shop with its
 * commodities and starts a background fetch of the default address. Tapping the address row
 * fetches the full list and opens showAdrDialog. Both paths store the chosen id in mAddressId,
 * which the confirm button requires before it builds the remark string and posts the order.
 * Network calls run on plain threads, and their UI updates go back through mHandler.
 */
package com.valnenix.supermarket_user.activitys;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.adapters.AddressAdapter;
import com.valnenix.supermarket_user.bean.Address;
import com.valnenix.supermarket_user.bean.Commodity;
import com.valnenix.supermarket_user.bean.DefAdr;
import com.valnenix.supermarket_user.bean.Shop;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderSureActivity extends AppCompatActivity {

    private LinearLayout chooseAdr;
    private LinearLayout info;
    private TextView contact, phone, address,price;

    private ProgressDialogEx progressDlgEx;
    private Handler mHandler = new Handler();
    private String mPrice;
    private LinearLayout goodsView;
    private LinearLayout back;
    private TextView ok;
    /**
     * Filled by the request behind chooseAdr and read by showAdrDialog's adapter and click
     * handler, so a dialog row position is directly an index into this list.
     */
    private List<Address> mAddressList;

    /**
     * One remark field per shop, added in the same loop order as mShopCarId, so index i in both
     * lists refers to the same shop.
     */
    private List<EditText> mEditTextList;
    public List<Shop> mShopList;
    /**
     * For each shop, its commodities' shopcar ids each followed by a slash, for example "3/5/" for
     * two items; these are combined into the order remark.
     */
    private List<String> mShopCarId;
    /**
     * Formats with at least one integer digit and exactly two decimals. US symbols keep the
     * separator a dot, so the text parses back into a Double in any device locale.
     */
    private DecimalFormat mDf;
    private DefAdr mDefAdr;

    /**
     * Id of the address the order ships to. It stays null until the default address loads or the
     * user picks one, and the confirm button won't order while it is null.
     */
    private String mAddressId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_sure);
        progressDlgEx = new ProgressDialogEx(this,mHandler);
        mDf =new DecimalFormat("######0.00", new DecimalFormatSymbols(Locale.US));
        mEditTextList =new ArrayList<>();
        mShopCarId =new ArrayList<>();

        back = (LinearLayout)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        chooseAdr = (LinearLayout)findViewById(R.id.chooseAdr);
        chooseAdr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list is fetched off the main thread. A reply without code 100 does nothing,
                // and a network or JSON error is only logged, so no dialog appears in either case.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonData = BaseDataService.address(Data.getInstance().userInfo.getUserId());
                            if(jsonData.getInt("code")==100){
                                mAddressList=DataParser.getAddressList(jsonData);
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // An empty list shows a toast asking the user to add an
                                        // address in settings instead of opening an empty dialog.
                                        if(mAddressList.size()>0){
                                            showAdrDialog();
                                        }else {
                                            Toast.makeText(OrderSureActivity.this,"请到设置中添加地址！",Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        } catch (NetConnectionException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        info=(LinearLayout)findViewById(R.id.info);

        contact=(TextView)findViewById(R.id.contact);
        phone=(TextView)findViewById(R.id.phone);
        address=(TextView)findViewById(R.id.address);

        price=(TextView)findViewById(R.id.price);
        ok=(TextView)findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mAddressId != null){
                    info.setVisibility(View.VISIBLE);
                    String reMark = "";
                    // Builds one entry per shop: its id string, then the trimmed remark, or a
                    // single space when the remark is blank. Entries are joined by commas, with no
                    // comma after the last one. For shops "3/5/" with no remark and "7/" with
                    // "fast", the result is "3/5/ ,7/fast".
                    for(int i = 0;i<mShopCarId.size();i++){
                       if(i==mShopCarId.size()-1) {
                           if("".equals(mEditTextList.get(i).getText().toString().trim())){
                               reMark+=mShopCarId.get(i)+" ";
                           }else {
                               reMark+=mShopCarId.get(i)+mEditTextList.get(i).getText().toString().trim();
                           }
                       }else {
                           if("".equals(mEditTextList.get(i).getText().toString().trim())){
                               reMark+=mShopCarId.get(i)+" ,";
                           }else {
                               reMark+=mShopCarId.get(i)+mEditTextList.get(i).getText().toString().trim()+",";
                           }
                       }
                    }
                    // Copied into a final local because reMark is reassigned in the loop and the
                    // worker thread needs a value it can capture.
                    final String finalReMark = reMark;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The progress dialog is shown from the worker thread and closed
                                // in finally, so it goes away whether the request returns or
                                // throws.
                                progressDlgEx.simpleModeShowHandleThread();
                                final JSONObject jsonData = BaseDataService.setAddorder(mAddressId,finalReMark);
                                // Only code 100 counts as success. The whole response is passed to
                                // OrderPayActivity as a JSON string extra, and this screen
                                // finishes so Back does not return to it.
                                if(jsonData.getInt("code")==100){
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(OrderSureActivity.this,"下单成功!",Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent(OrderSureActivity.this,OrderPayActivity.class);
                                            intent.putExtra("jsonData",jsonData.toString());
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                }else {
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(OrderSureActivity.this,"系统繁忙，稍后再试!",Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (NetConnectionException e) {
                                // Network and JSON failures show the same busy message as a reply
                                // without code 100.
                                e.printStackTrace();
                                DialogUtils.showPopMsgInHandleThread(OrderSureActivity.this, mHandler, "系统繁忙，稍后再试!");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DialogUtils.showPopMsgInHandleThread(OrderSureActivity.this, mHandler, "系统繁忙，稍后再试!");
                            }finally {
                                progressDlgEx.closeHandleThread();
                            }
                        }
                    }).start();
                }else {
                    info.setVisibility(View.GONE);
                    Toast.makeText(OrderSureActivity.this,"请您填写地址！",Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The grand total comes precomputed from the starting Intent and is shown as is; the
        // per-shop sums built below are never added into it.
        mPrice = getIntent().getStringExtra("price");
        price.setText("￥"+mPrice);

        goodsView = (LinearLayout)findViewById(R.id.goodsView);
        // Reads the shared cart list as already filled. Each shop becomes one inflated
        // order_sure_item block appended to goodsView, with one ordercent_items row per commodity.
        mShopList = Data.getInstance().mShopList;
        for(int i = 0;i<mShopList.size();i++){
            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout itemView = (LinearLayout) inflater.inflate(R.layout.order_sure_item,null);

            Shop shop = mShopList.get(i);
            TextView shopName = (TextView)itemView.findViewById(R.id.shopName);
            TextView num = (TextView)itemView.findViewById(R.id.num);
            LinearLayout view = (LinearLayout)itemView.findViewById(R.id.view);
            TextView money = (TextView)itemView.findViewById(R.id.money);
            TextView sendWay = (TextView)itemView.findViewById(R.id.sendWay);
            EditText message = (EditText)itemView.findViewById(R.id.message);
            mEditTextList.add(message);
            shopName.setText(shop.getShopName());
            sendWay.setText(shop.getSendWay());
            // goodsNum counts commodity lines, not quantities, so a shop with one item of quantity
            // 3 shows 1.
            int goodsNum = 0;
            double totalMoney = 0;
            String id = "";
            for(int j= 0;j<shop.getCommodity().size();j++){
                Commodity commodity = shop.getCommodity().get(j);
                LinearLayout itemViews = (LinearLayout)inflater.inflate(R.layout.ordercent_items,null);
                ImageView itemIcon = (ImageView)itemViews.findViewById(R.id.itemIcon);
                TextView itemName = (TextView)itemViews.findViewById(R.id.itemName);
                TextView guiGe = (TextView)itemViews.findViewById(R.id.guiGe);
                TextView sellMoney = (TextView)itemViews.findViewById(R.id.sellMoney);
                TextView sellNum = (TextView)itemViews.findViewById(R.id.sellNum);
                ImageLoader.getInstance().displayImage(Define.BASEADDR1+commodity.getThumb(), itemIcon, Define.getDisplayImageOptions());
                sellNum.setText("X"+commodity.getNum());
                itemName.setText(commodity.getItemName());
                sellMoney.setText("￥"+commodity.getPrice2());
                guiGe.setText(commodity.getSpecification());
                goodsNum++;
                // Adds quantity times unit price and rounds the running total to two decimals
                // through mDf at every step. For 3 x 1.5 and then 2 x 2.25, the total goes to 4.5
                // and then 9.0. The label shows "￥9.0" because the Double's text drops the
                // trailing zero.
                totalMoney=new Double(mDf.format(((commodity.getNum())*commodity.getPrice2())+totalMoney));
                id+=commodity.getShopcarId()+"/";
                view.addView(itemViews);
            }
            // Added once per shop, which keeps its index aligned with the EditText added earlier
            // in this iteration.
            mShopCarId.add(id);
            num.setText("共"+goodsNum+"件商品");
            money.setText("￥"+totalMoney);
            goodsView.addView(itemView);
        }


            // Loads the default address in the background. On code 100 it fills the contact panel
            // and sets mAddressId. Otherwise it hides the panel and leaves mAddressId unchanged,
            // so the user must choose from the list. Errors are only logged.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        progressDlgEx.simpleModeShowHandleThread();
                        final JSONObject jsonData = BaseDataService.getDefAddress(Data.getInstance().userInfo.getUserId());
                        if(jsonData.getInt("code")==100){
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    info.setVisibility(View.VISIBLE);
                                    mDefAdr=DataParser.getDefAdr(jsonData);

                                    contact.setText("收件人："+mDefAdr.getContact());
                                    phone.setText(mDefAdr.getMobile());
                                    mAddressId=mDefAdr.getAddressId();
                                    address.setText("收货地址："+mDefAdr.getProvince()+mDefAdr.getCity()+mDefAdr.getArea()+mDefAdr.getAddress());
                                }
                            });
                        }else {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    info.setVisibility(View.GONE);
                                    address.setText("尚未拥有默认地址，点击选择或去设置中添加个人地址");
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

    /**
     * Lists mAddressList in a dialog. Tapping a row copies its contact, phone and address text
     * into the panel, stores its id in mAddressId and dismisses the dialog. Because the dialog is
     * not cancelable, Back and outside taps do nothing, so the button or a row choice are the only
     * ways out. The button listener is empty because AlertDialog buttons dismiss the dialog on
     * their own.
     */
    private void showAdrDialog() {
        final AlertDialog builder = new AlertDialog.Builder(this).create();
        View titleView = getLayoutInflater().inflate(R.layout.custom_title_view,null);
        ((TextView)titleView.findViewById(R.id.tv_title)).setText("请选择收货地址");
        builder.setCustomTitle(titleView);
        builder.setCancelable(false);

        ListView listView = new ListView(this);
        AddressAdapter adapter = new AddressAdapter(mAddressList);
        listView.setAdapter(adapter);

        builder.setView(listView);
        builder.setButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                info.setVisibility(View.VISIBLE);
                Address address1 = mAddressList.get(i);
                contact.setText("收件人："+address1.getContaName());
                phone.setText(address1.getContaPhone());
                address.setText("收货地址："+address1.getProvinceName()+address1.getCityName()+address1.getAreaName()+address1.getAddress());
                mAddressId = address1.getAddresId();
                builder.dismiss();
            }
        });

        builder.show();
    }
}
