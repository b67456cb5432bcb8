/*
 * Shows the signed-in user's cart grouped by shop and lets the user change quantities, delete
 * lines, clear the cart and pick in-stock items for checkout. setAllData and setData fetch the
 * cart on a worker thread and rebuild every row on the main thread through mHandler; the first
 * pre-selects each in-stock item, the second starts with nothing selected. Selection lives in
 * chooseNum, shopNum, chooseAll, mShopList and the total text in mprice, which each row toggle
 * reads back and rewrites. After a successful server change the code calls setRefreshing, whose
 * pull event runs setData. Checkout passes mShopList through Data and the total to
 * OrderSureActivity.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.Commodity;
import com.valnenix.supermarket_user.bean.Shop;
import com.valnenix.utils.FloatUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The counters, the total text and mShopList are written by both loaders and by every row's toggle
 * listener. Each reload removes all rows and creates fresh listeners with fresh per-row flags, so
 * no row keeps its selection across a reload.
 */
public class ShopFrameActivity extends AppCompatActivity {

    // 通用的componet
    private Context mContext;
    private LinearLayout back;

    // 本activity内部component
    private Handler mHandler = new Handler();
    /**
     * shopNum counts rendered rows, out-of-stock ones included; chooseNum counts rows currently
     * selected and is the number shown on the checkout button. chooseAll is 1 while the select-all
     * icon is on and 0 otherwise, and the allChoose handler reads it to pick between setAllData
     * and setData.
     */
    private int shopNum=0,chooseNum=0,chooseAll = 0;
    /**
     * Checkout button; its label "结算(n)" is rewritten with chooseNum on every selection change and
     * reset to 0 by setData.
     */
    private TextView ok;
    /**
     * Each selecting tap appends a new one-entry map from the row's shopcar id to its Commodity;
     * deselecting leaves this list unchanged.
     */
    private List<Map<String,Commodity>> mMapArrayList = new ArrayList<>();
    /**
     * noData and shopList are shown alternately: an empty cart hides shopList and shows noData, a
     * loaded cart does the reverse.
     */
    private LinearLayout noData,shopList;
    private ImageView shop_del;
    /**
     * mprice holds the running total only as text, "￥" followed by the number; there is no numeric
     * field for it, so every update strips the first character, parses the rest and writes the new
     * sum back. titlee shows the row count.
     */
    private TextView mprice,titlee;
    /**
     * Select-all icon, drawn with mipmap read when on and state_off when off.
     */
    private ImageView allChoose;
    /**
     * The progress dialog wrapper is driven only from worker threads through its HandleThread
     * methods; every network thread that shows it closes it in a finally block.
     */
    private ProgressDialogEx progressDlgEx;
    /**
     * The code calls setRefreshing on this view after each successful change and on resume, and
     * the pull-event listener turns that into a setData reload.
     */
    private PullToRefreshScrollView mPullToRefreshScrollView;
    /**
     * Selected items grouped into one Shop per distinct shop name, each holding its selected
     * Commodity list and the shop's send type. Checkout hands this very list object to Data, not a
     * copy.
     */
    private List<Shop> mShopList = new ArrayList<>();

    /**
     * Builds the screen, wires the header buttons and pull-to-refresh, then starts the first load
     * with every in-stock item selected. ok is looked up after setAllData starts; this works
     * because the rows, whose handlers use ok, are built in a runnable posted to the main thread,
     * which cannot run until onCreate returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_shop);
        mContext = this;
        // The wrapper is given mHandler; the code calls its show and close methods only from
        // worker threads.
        progressDlgEx = new ProgressDialogEx(mContext,mHandler);
        // 返回键
        back = (LinearLayout) this.findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        titlee = (TextView) findViewById(R.id.titlee);
        shop_del = (ImageView) findViewById(R.id.shop_del);
        shop_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanShopCar();
            }
        });


        // 总价格
        mprice = (TextView) findViewById(R.id.price);
        // 全选ICON
        allChoose = (ImageView) findViewById(R.id.allChoose);
        allChoose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // setAllData appends to mShopList without clearing it, so the list is cleared here
                // before either reload; setData clears it again itself.
                mShopList.clear();
                // chooseAll 0 means select-all is off, so the tap reloads with every in-stock item
                // selected; 1 reloads with nothing selected. Example: right after setAllData
                // starts, chooseAll is 1, so the next tap calls setData and deselects everything.
                if(chooseAll==0){
                    setAllData();
                }else{
                    setData();
                }
            }
        });
        noData = (LinearLayout) findViewById(R.id.noData);
        shopList = (LinearLayout) findViewById(R.id.shopList);
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);
        // The listeners are registered before the first load so that later setRefreshing calls
        // reach setData; initPullLayout only sets the header labels.
        initPullToRefresh();
        initPullLayout();
        // The first load pre-selects all in-stock items. onResume also runs after onCreate and
        // calls setRefreshing, which starts a setData load of its own.
        setAllData();


        ok = (TextView) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no row selected there is nothing to check out, so only a toast is shown and
                // no screen is opened.
                if(chooseNum==0){
                    Toast.makeText(mContext,"请选择一件商品!",Toast.LENGTH_SHORT).show();
                }else{
                    // The selected groups reach the order screen through the Data singleton; the
                    // same list object is shared, so a later reload here, which clears mShopList,
                    // also empties what Data holds.
                    Data.getInstance().mShopList = mShopList;
                    Intent intent = new Intent(mContext, OrderSureActivity.class);
                    String mPrice = mprice.getText().toString().trim();
                    // Drops the first character, the currency sign every code path writes before
                    // the number: "￥18.5" becomes "18.5".
                    mPrice = mPrice.substring(1,mprice.getText().toString().trim().length());
                    // The total travels as a string extra named "price", while the selected items
                    // go through Data.
                    intent.putExtra("price", mPrice);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    // 全部选中
    private void setAllData(){
        // Resets the total and counters on the calling thread, then fetches the cart on a new
        // thread. On code 100 it rebuilds every row on the main thread with each in-stock item
        // already selected, its price added to the total and its commodity grouped into mShopList.
        // Any other code switches to the empty view; a network or JSON failure shows a
        // pull-to-refresh hint. mShopList is not cleared here, so callers clear it first.
        mprice.setText("￥0.0");
        chooseNum = 0;
        shopNum = 0;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    // Shown from the worker thread and closed in the finally block, whichever
                    // branch or exception ends the request.
                    progressDlgEx.simpleModeShowHandleThread();
                    // Blocking network call made off the main thread; Data's userInfo is
                    // dereferenced here, so it must be set before this screen loads.
                    JSONObject jsonObject = BaseDataService.cart(Data.getInstance().userInfo.getUserId());

                    // Only code 100 builds rows; every other code, 102 included, takes the
                    // empty-cart branch below.
                    if (jsonObject.getInt("code") == 100) {

                        // Parsed on the worker thread and captured as final for the posted
                        // runnable. Each outer entry becomes one shop_item block whose header
                        // comes from its first commodity; each inner entry becomes one row.
                        final List<List<Commodity>> commodityList = DataParser.getCommodityList(jsonObject);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Runs on the main thread after the reply, so it clears rows from
                                // any earlier load and resets shopNum again before counting rows
                                // afresh.
                                shopList.removeAllViews();
                                shopNum = 0;
                                shopList.setVisibility(View.VISIBLE);
                                noData.setVisibility(View.GONE);
                                // For each shop group one shop_item container is inflated; rows
                                // are added to it inside the inner loop, and the container is
                                // added to shopList after that loop.
                                for( int i = 0;i<commodityList.size();i++){
                                    //子容器填充的工具
                                    LayoutInflater lInflater = LayoutInflater.from(mContext);
                                    //获得子容器
                                    LinearLayout item = (LinearLayout) lInflater.inflate(R.layout.shop_item, null);
                                    TextView shopName = (TextView) item.findViewById(R.id.shopName);
                                    TextView sendType = (TextView) item.findViewById(R.id.sendType);

                                    // The header text is set from element 0 inside this loop, so
                                    // get(0) runs only when the group has at least one commodity;
                                    // an empty group still adds its container with the header text
                                    // left unset.
                                    for( int j = 0;j<commodityList.get(i).size();j++) {
                                        final Commodity commodity = commodityList.get(i).get(j);
                                        LinearLayout items = (LinearLayout) lInflater.inflate(R.layout.shop_items, null);
                                        shopName.setText(commodityList.get(i).get(0).getShopName());
                                        sendType.setText(commodityList.get(i).get(0).getType());
                                        final LinearLayout state_ll = (LinearLayout) items.findViewById(R.id.state_ll);
                                        final ImageView img_sta = (ImageView) items.findViewById(R.id.state);
                                        final ImageView img = (ImageView) items.findViewById(R.id.itemIcon);
                                        // The image URL is Define.BASEADDR1 followed by the
                                        // commodity's thumb path; Universal Image Loader fills img
                                        // asynchronously with the shared display options.
                                        ImageLoader.getInstance().displayImage(Define.BASEADDR1+commodity.getThumb(), img, Define.getDisplayImageOptions());
                                        TextView itemName = (TextView) items.findViewById(R.id.itemName);
                                        itemName.setText(commodity.getItemName());
                                        TextView guiGe = (TextView) items.findViewById(R.id.guiGe);
                                        // Compares with the four-letter text "null", not a null
                                        // reference; a matching specification hides the label.
                                        if("null".equals(commodity.getSpecification())){
                                            guiGe.setVisibility(View.GONE);
                                        }else{
                                            guiGe.setText(commodity.getSpecification());
                                        }

                                        TextView sellPrice = (TextView) items.findViewById(R.id.sellPrice);
                                        // sellPrice shows getPrice2, which is also the unit price
                                        // every total below uses; price shows getPrice and takes
                                        // no part in the sums.
                                        sellPrice.setText("￥" + commodity.getPrice2());

                                        TextView price = (TextView) items.findViewById(R.id.price);
                                        price.setText("￥" + commodity.getPrice());
                                        final TextView num = (TextView) items.findViewById(R.id.num);


                                        num.setText(commodity.getNum()+"");


                                        TextView suv = (TextView) items.findViewById(R.id.suv);
                                        // Decrease handler: calls delCartItemNum on a worker
                                        // thread and reacts on the main thread. Code 100 toasts
                                        // and calls setRefreshing, which reloads through setData
                                        // with nothing selected; any other code shows a busy
                                        // toast. Exceptions are only printed, so the user sees no
                                        // message and the rows stay.
                                        suv.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                //数量-1
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        try {

                                                            // Both the item id and the cart line id go to the
                                                            // server; num on screen is not changed locally, only
                                                            // the reload shows the new quantity.
                                                            JSONObject jsonObject = BaseDataService.delCartItemNum(commodity.getItemId(),commodity.getShopcarId());
                                                            final int code = jsonObject.getInt("code");
                                                            mHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (code == 100) {
                                                                        Toast.makeText(mContext, "商品修改成功!", Toast.LENGTH_SHORT).show();
                                                                        mPullToRefreshScrollView.setRefreshing();
                                                                    } else {
                                                                        Toast.makeText(mContext, "系统繁忙!", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }
                                                            });

                                                        } catch (NetConnectionException e) {
                                                            e.printStackTrace();
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).start();
                                            }
                                        });
                                        TextView add = (TextView) items.findViewById(R.id.add);
                                        // Increase handler, same flow as the decrease one, plus
                                        // code 103, which reports insufficient stock and triggers
                                        // no reload.
                                        add.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                //数量+1
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        try {
                                                            JSONObject jsonObject = BaseDataService.setAddCartItemNum(commodity.getItemId(),commodity.getShopcarId());
                                                            final int code = jsonObject.getInt("code");
                                                            mHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (code == 100) {
                                                                        Toast.makeText(mContext, "商品修改成功!", Toast.LENGTH_SHORT).show();
                                                                        mPullToRefreshScrollView.setRefreshing();
                                                                    } else  if(code==103){
                                                                        Toast.makeText(mContext, "库存不足!", Toast.LENGTH_SHORT).show();

                                                                    } else {
                                                                        Toast.makeText(mContext, "系统繁忙!", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }
                                                            });

                                                        } catch (NetConnectionException e) {
                                                            e.printStackTrace();
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).start();
                                            }
                                        });

                                        TextView stockNum = (TextView) items.findViewById(R.id.stockNum);
                                        // Stock zero: the row shows an out-of-stock label and
                                        // hides the quantity controls with INVISIBLE, which keeps
                                        // their layout space. Such a row also never gets a
                                        // selection listener below and never adds to the total.
                                        if(commodity.getStockNum()==0){
                                            stockNum.setText("缺货");
                                            suv.setVisibility(View.INVISIBLE);
                                            add.setVisibility(View.INVISIBLE);
                                            num.setVisibility(View.INVISIBLE);
                                        }


                                        ImageView del = (ImageView) items.findViewById(R.id.del);
                                        // Delete asks in a dialog that back-press and outside taps
                                        // cannot dismiss. On confirm a worker thread calls delCart
                                        // with the cart line id while the progress dialog shows;
                                        // code 100 reloads via setRefreshing, any other code shows
                                        // a busy toast, and exceptions are only printed.
                                        del.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                new AlertDialog.Builder(mContext).setTitle("提示").setMessage("是否要删除“"+commodity.getItemName()+"”这件商品").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface arg0, int arg1) {

                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    progressDlgEx.simpleModeShowHandleThread();
                                                                    JSONObject jsonObject = BaseDataService.delCart(commodity.getShopcarId());
                                                                    if (jsonObject.getInt("code") == 100) {
                                                                        mHandler.post(new Runnable() {

                                                                            @Override
                                                                            public void run() {

                                                                                Toast.makeText(mContext,"删除成功!",Toast.LENGTH_SHORT).show();
                                                                                mPullToRefreshScrollView.setRefreshing();

                                                                            }
                                                                        });


                                                                    } else {
                                                                        mHandler.post(new Runnable() {

                                                                            @Override
                                                                            public void run() {

                                                                                Toast.makeText(mContext,"抱歉，系统繁忙!",Toast.LENGTH_SHORT).show();

                                                                            }
                                                                        });
                                                                    }
                                                                } catch (NetConnectionException e) {
                                                                    e.printStackTrace();
                                                                } catch (JSONException e) {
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
                                        // Every row counts toward shopNum, in stock or not, while
                                        // chooseNum counts only selected in-stock rows; shopNum
                                        // feeds the title and the select-all check.
                                        shopNum = shopNum + 1;
                                        // Pre-select branch: the row is added to chooseNum, the
                                        // total and mShopList right away, its icon marked and its
                                        // flag set to selected.
                                        if(commodity.getStockNum()!=0) {
                                            // The listener below is an inner class and can only
                                            // capture effectively final locals, so the row's
                                            // selected flag (0 off, 1 on) lives in a one-element
                                            // array the listener can still change.
                                            final int[] choose = {0};
                                            chooseNum=chooseNum+1;

                                            // Worked example: total "￥12.5", price2 3.0 and num 2
                                            // give a = 12.5, p = 6.0 and a new total "￥18.5".
                                            String mPrice = mprice.getText().toString().trim();
                                            mPrice = mPrice.substring(1,mprice.getText().toString().trim().length());
                                            Double a = new Double(mPrice);
                                            double p = commodity.getPrice2() * commodity.getNum();
                                            double all = FloatUtils.add(a,p);
                                            mprice.setText("￥"+all);
                                            img_sta.setImageResource(R.mipmap.read);
                                            // Rewritten after each pre-selected row, so after the
                                            // loop it shows the number of in-stock rows.
                                            ok.setText("结算(" + chooseNum + ")");
                                            // Groups by shop name: scan for a Shop with the same
                                            // name and append to it; reaching the last index
                                            // without a match appends a new Shop. Example: the
                                            // list holds shop A and the commodity is from B; at k
                                            // = 0 the names differ and k equals size - 1, so B is
                                            // added. The break right after matters: the list has
                                            // grown, and without it k = 1 would reach the new B
                                            // and add the commodity twice.
                                            if (mShopList.size() != 0) {
                                                for (int k = 0; k < mShopList.size(); k++) {
                                                    Shop shop1 = mShopList.get(k);
                                                    if (shop1.getShopName().equals(commodity.getShopName())) {
                                                        shop1.getCommodity().add(commodity);
                                                        break;
                                                    }
                                                    if (k == mShopList.size() - 1) {
                                                        List<Commodity> mCommodityListS = new ArrayList<>();
                                                        Shop mShop = new Shop();
                                                        mShop.setShopName(commodity.getShopName());
                                                        mShop.setSendWay(commodity.getType());
                                                        mCommodityListS.add(commodity);
                                                        mShop.setCommodity(mCommodityListS);
                                                        mShopList.add(mShop);
                                                        break;
                                                    }
                                                }
                                            } else {
                                                List<Commodity> mCommodityListS = new ArrayList<>();
                                                Shop mShop = new Shop();
                                                mShop.setShopName(commodity.getShopName());
                                                mShop.setSendWay(commodity.getType());
                                                mCommodityListS.add(commodity);
                                                mShop.setCommodity(mCommodityListS);
                                                mShopList.add(mShop);
                                            }
                                            choose[0] = 1;
                                            // Toggle for this row, reading the current total from
                                            // mprice on each tap. Selecting adds price2 times num,
                                            // groups the commodity, records a map entry and turns
                                            // select-all on once chooseNum reaches shopNum;
                                            // deselecting subtracts the same amount, removes the
                                            // commodity from its shop group, drops a group left
                                            // empty and turns select-all off.
                                            state_ll.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    String mPrice = mprice.getText().toString().trim();
                                                    mPrice = mPrice.substring(1,mprice.getText().toString().trim().length());
                                                    Double a = new Double(mPrice);
                                                    if (choose[0] == 0) {
                                                        chooseNum++;
                                                        Map<String, Commodity> mapp = new HashMap<>();
                                                        double p = commodity.getPrice2() * commodity.getNum();
                                                        double all = FloatUtils.add(a,p);
                                                        mprice.setText("￥" + all);
                                                        if (mShopList.size() != 0) {
                                                            for (int j = 0; j < mShopList.size(); j++) {
                                                                Shop shop1 = mShopList.get(j);
                                                                if (shop1.getShopName().equals(commodity.getShopName())) {
                                                                    shop1.getCommodity().add(commodity);
                                                                    break;
                                                                }
                                                                if (j == mShopList.size() - 1) {
                                                                    List<Commodity> mCommodityListS = new ArrayList<>();
                                                                    Shop mShop = new Shop();
                                                                    mShop.setShopName(commodity.getShopName());
                                                                    mShop.setSendWay(commodity.getType());
                                                                    mCommodityListS.add(commodity);
                                                                    mShop.setCommodity(mCommodityListS);
                                                                    mShopList.add(mShop);
                                                                    break;
                                                                }
                                                            }
                                                        } else {
                                                            List<Commodity> mCommodityListS = new ArrayList<>();
                                                            Shop mShop = new Shop();
                                                            mShop.setShopName(commodity.getShopName());
                                                            mShop.setSendWay(commodity.getType());
                                                            mCommodityListS.add(commodity);
                                                            mShop.setCommodity(mCommodityListS);
                                                            mShopList.add(mShop);
                                                        }
                                                        img_sta.setImageResource(R.mipmap.read);
                                                        ok.setText("结算(" + chooseNum + ")");
                                                        mapp.put(commodity.getShopcarId(), commodity);
                                                        mMapArrayList.add(mapp);
                                                        choose[0] = 1;
                                                        // Example: three in-stock rows; after the third
                                                        // selecting tap chooseNum and shopNum are both 3, so
                                                        // the select-all icon turns on. An out-of-stock row
                                                        // counts in shopNum but can never be selected, so
                                                        // with one such row this test stays false.
                                                        if (chooseNum == shopNum) {
                                                            allChoose.setImageResource(R.mipmap.read);
                                                            chooseAll = 1;
                                                        }
                                                    } else {
                                                        chooseNum--;
                                                        img_sta.setImageResource(R.mipmap.state_off);
                                                        double p = commodity.getPrice2() * commodity.getNum();

                                                        // Example: total "￥18.5" minus 3.0 times 2 gives
                                                        // "￥12.5".
                                                        mprice.setText("￥" + FloatUtils.sub(a,p));
                                                        ok.setText("结算(" + chooseNum + ")");
                                                        // Walks every group and removes the commodity from
                                                        // the one whose name matches; a group left with no
                                                        // commodities is removed so an emptied Shop is not
                                                        // handed to checkout.
                                                        for (int j = 0; j < mShopList.size(); j++) {
                                                            Shop shop1 = mShopList.get(j);
                                                            if (shop1.getShopName().equals(commodity.getShopName())) {
                                                                shop1.getCommodity().remove(commodity);
                                                                if (shop1.getCommodity().size() == 0) {
                                                                    mShopList.remove(shop1);
                                                                }
                                                            }
                                                        }
                                                        choose[0] = 0;
                                                        // Any deselection turns select-all off and sets
                                                        // chooseAll to 0, so the next tap on allChoose runs
                                                        // setAllData.
                                                        allChoose.setImageResource(R.mipmap.state_off);
                                                        chooseAll = 0;
                                                    }
                                                }
                                            });
                                        }

                                        // The row goes into its shop's container; the container
                                        // itself is added to shopList once the inner loop ends.
                                        item.addView(items);
                                    }
                                    shopList.addView(item);
                                    // Title and refresh completion run once per shop group; after
                                    // the last group the title shows the total row count.
                                    titlee.setText("购物车("+shopNum+")");
                                    // Turned on after each group, matching the chooseAll of 1 that
                                    // setAllData set when it started.
                                    allChoose.setImageResource(R.mipmap.read);
                                    mPullToRefreshScrollView.onRefreshComplete();
                                }
                            }
                        });
                    } else {
                        // Any code other than 100 shows a popup through the handler and switches
                        // to the empty view with its rows removed.
                        DialogUtils.showPopMsgInHandleThread(mContext,mHandler,"购物车尚未拥有商品");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                shopList.setVisibility(View.GONE);
                                noData.setVisibility(View.VISIBLE);
                                shopList.removeAllViews();
                                mPullToRefreshScrollView.onRefreshComplete();
                            }
                        });
                    }

                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(mContext,mHandler,"数据获取失败，下拉刷新");
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(mContext,mHandler,"数据获取失败，下拉刷新");
                } finally {
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
        // Set on the calling thread as soon as the request starts, before any reply, so a tap on
        // allChoose while this load is in flight already runs setData.
        chooseAll = 1;
    }

    /**
     * Asks for confirmation, then calls delAllCart for the current user on a worker thread. Code
     * 100 hides the rows, shows the empty view and reloads via setRefreshing; 102 toasts that the
     * cart is already empty; other codes and exceptions show nothing beyond closing the progress
     * dialog.
     */
    private void cleanShopCar() {

        new AlertDialog.Builder(mContext).setTitle("提示").setMessage("是否要清空购物车").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDlgEx.simpleModeShowHandleThread();

                            JSONObject jsonObject = BaseDataService.delAllCart(Data.getInstance().userInfo.getUserId());
                            if (jsonObject.getInt("code") == 100) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        // The success update is posted from inside a posted
                                        // runnable, so it runs on a later pass of the main loop;
                                        // both runnables run on the main thread.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                shopList.setVisibility(View.GONE);
                                                noData.setVisibility(View.VISIBLE);
                                                Toast.makeText(mContext,"清空成功!",Toast.LENGTH_SHORT).show();
                                                mPullToRefreshScrollView.setRefreshing();

                                            }
                                        });
                                    }
                                });

                            } else if(jsonObject.getInt("code") == 102) {
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        Toast.makeText(mContext,"购物车已经清空了..",Toast.LENGTH_SHORT).show();

                                    }
                                });
                            }
                        } catch (NetConnectionException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            progressDlgEx.closeHandleThread();
                        }
                    }
                }).start();
            }
        }).setNegativeButton("取消", null).show();
    }

    /**
     * 初始化下拉刷新功能
     */
    private void initPullToRefresh() {
        // PULL_FROM_START enables only the downward pull at the top, which uses the header labels
        // set in initPullLayout.
        this.mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        this.mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // A finger pull calls onRefresh and reloads with nothing selected.
                setData();
            }
        });
        // setRefreshing() 只把控件置为 MANUAL_REFRESHING，不回调 onRefresh，这里接上重新加载
        this.mPullToRefreshScrollView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ScrollView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ScrollView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Only MANUAL_REFRESHING triggers a load here; the other states a finger pull
                // passes through are ignored, so a pull loads once, through onRefresh.
                if (state == PullToRefreshBase.State.MANUAL_REFRESHING) {
                    setData();
                }
            }
        });
    }

    /**
     * 初始化下拉加载样式
     */
    private void initPullLayout() {
        // Proxy for the header loading layout only (start true, end false), matching
        // PULL_FROM_START.
        ILoadingLayout startLables = mPullToRefreshScrollView.getLoadingLayoutProxy(true, false);
        startLables.setPullLabel("下拉刷新");
        startLables.setReleaseLabel("松手加载啦……");
        startLables.setRefreshingLabel("玩命加载中……");
        //更新时间
        String label = DateUtils.formatDateTime(
                mContext,
                System.currentTimeMillis(),
                // 显示日期
                DateUtils.FORMAT_SHOW_DATE |
                        // 缩写月份
                        DateUtils.FORMAT_ABBREV_MONTH |
                        // 显示时间
                        DateUtils.FORMAT_SHOW_TIME);
        // The timestamp is formatted once, when the screen is created, and is not updated by later
        // refreshes in this class.
        startLables.setLastUpdatedLabel(label);
    }

    /**
     * Reload with nothing selected: resets chooseAll, mShopList, the total and the counters on the
     * calling thread, then fetches the cart on a worker thread. Code 100 rebuilds rows on the main
     * thread, 102 switches to the empty view, and a network or JSON error goes to loadFailed. It
     * runs from allChoose, from a finger pull and from every setRefreshing through the pull-event
     * listener.
     */
    private void setData(){
        chooseAll = 0;
        mShopList.clear();
        mprice.setText("￥0.0");
        chooseNum = 0;
        shopNum = 0;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    progressDlgEx.simpleModeShowHandleThread();
                    JSONObject jsonObject = BaseDataService.cart(Data.getInstance().userInfo.getUserId());

                    // Only 100 builds rows and only 102 shows the empty view; for another code
                    // nothing is posted, and only the progress dialog closes.
                    if (jsonObject.getInt("code") == 100) {
                        shopNum = 0;
                        final List<List<Commodity>> commodityList = DataParser.getCommodityList(jsonObject);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                // Reset again on the UI thread just before rebuilding. This keeps
                                // taps on old rows between the request and the response from
                                // carrying into the new counts, total and selection.
                                shopList.setVisibility(View.VISIBLE);
                                noData.setVisibility(View.GONE);
                                mprice.setText("￥0.0");
                                ok.setText("结算(0)");
                                chooseNum = 0;
                                shopNum = 0;
                                mShopList.clear();
                                allChoose.setImageResource(R.mipmap.state_off);
                                // Old rows are dropped before rebuilding.
                                shopList.removeAllViews();
                                // Rows are built as in setAllData, except that no row starts
                                // selected, the decrease handler also reports code 103, and the
                                // select-all icon stays off.
                                for( int i = 0;i<commodityList.size();i++){
                                    //子容器填充的工具
                                    LayoutInflater lInflater = LayoutInflater.from(mContext);
                                    //获得子容器
                                    LinearLayout item = (LinearLayout) lInflater.inflate(R.layout.shop_item, null);
                                    TextView shopName = (TextView) item.findViewById(R.id.shopName);
                                    TextView sendType = (TextView) item.findViewById(R.id.sendType);

                                    for( int j = 0;j<commodityList.get(i).size();j++) {
                                        final Commodity commodity = commodityList.get(i).get(j);
                                        LinearLayout items = (LinearLayout) lInflater.inflate(R.layout.shop_items, null);
                                        shopName.setText(commodityList.get(i).get(0).getShopName());
                                        sendType.setText(commodityList.get(i).get(0).getType());
                                        final LinearLayout state_ll = (LinearLayout) items.findViewById(R.id.state_ll);
                                        final ImageView img_sta = (ImageView) items.findViewById(R.id.state);
                                        final ImageView img = (ImageView) items.findViewById(R.id.itemIcon);
                                        ImageLoader.getInstance().displayImage(Define.BASEADDR1+commodity.getThumb(), img, Define.getDisplayImageOptions());
                                        TextView itemName = (TextView) items.findViewById(R.id.itemName);
                                        itemName.setText(commodity.getItemName());
                                        TextView guiGe = (TextView) items.findViewById(R.id.guiGe);
                                        if("null".equals(commodity.getSpecification())){
                                            guiGe.setVisibility(View.GONE);
                                        }else{
                                            guiGe.setText(commodity.getSpecification());
                                        }

                                        TextView sellPrice = (TextView) items.findViewById(R.id.sellPrice);
                                        sellPrice.setText("￥" + commodity.getPrice2());

                                        TextView price = (TextView) items.findViewById(R.id.price);
                                        price.setText("￥" + commodity.getPrice());
                                        final TextView num = (TextView) items.findViewById(R.id.num);


                                        num.setText(commodity.getNum()+"");


                                        final TextView suv = (TextView) items.findViewById(R.id.suv);
                                        suv.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                //数量-1
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        try {

                                                            // Both ids go to the server; here code 103 gets its
                                                            // own stock toast as in the increase handler.
                                                            JSONObject jsonObject = BaseDataService.delCartItemNum(commodity.getItemId(),commodity.getShopcarId());
                                                            final int code = jsonObject.getInt("code");
                                                            mHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (code == 100) {
                                                                        Toast.makeText(mContext, "商品修改成功!", Toast.LENGTH_SHORT).show();
                                                                        mPullToRefreshScrollView.setRefreshing();
                                                                    }else if(code==103){
                                                                        Toast.makeText(mContext, "库存不足!", Toast.LENGTH_SHORT).show();

                                                                    } else {
                                                                        Toast.makeText(mContext, "系统繁忙!", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }
                                                            });

                                                        } catch (NetConnectionException e) {
                                                            e.printStackTrace();
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).start();
                                            }
                                        });
                                        TextView add = (TextView) items.findViewById(R.id.add);
                                        add.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                //数量+1
                                                new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        try {
                                                            JSONObject jsonObject = BaseDataService.setAddCartItemNum(commodity.getItemId(),commodity.getShopcarId());
                                                            final int code = jsonObject.getInt("code");
                                                            mHandler.post(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (code == 100) {
                                                                        Toast.makeText(mContext, "商品修改成功!", Toast.LENGTH_SHORT).show();
                                                                        mPullToRefreshScrollView.setRefreshing();
                                                                    } else  if(code==103){
                                                                        Toast.makeText(mContext, "库存不足!", Toast.LENGTH_SHORT).show();

                                                                    } else {
                                                                        Toast.makeText(mContext, "系统繁忙!", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                }
                                                            });

                                                        } catch (NetConnectionException e) {
                                                            e.printStackTrace();
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }).start();
                                            }
                                        });

                                        TextView stockNum = (TextView) items.findViewById(R.id.stockNum);
                                        // Out-of-stock rows show the label, hide the quantity
                                        // controls and get no selection listener, as in
                                        // setAllData.
                                        if(commodity.getStockNum()==0){
                                            stockNum.setText("缺货");
                                            suv.setVisibility(View.INVISIBLE);
                                            add.setVisibility(View.INVISIBLE);
                                            num.setVisibility(View.INVISIBLE);
                                        }

                                        // Delete follows the same confirm, delCart and reload flow
                                        // as in setAllData.
                                        ImageView del = (ImageView) items.findViewById(R.id.del);
                                        del.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                new AlertDialog.Builder(mContext).setTitle("提示").setMessage("是否要删除“"
                                                        +commodity.getItemName()+"”这件商品")
                                                        .setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface arg0, int arg1) {

                                                        new Thread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    progressDlgEx.simpleModeShowHandleThread();
                                                                    JSONObject jsonObject = BaseDataService.delCart(commodity.getShopcarId());
                                                                    if (jsonObject.getInt("code") == 100) {
                                                                        mHandler.post(new Runnable() {

                                                                            @Override
                                                                            public void run() {

                                                                                Toast.makeText(mContext,"删除成功!",Toast.LENGTH_SHORT).show();
                                                                                mPullToRefreshScrollView.setRefreshing();

                                                                            }
                                                                        });


                                                                    } else {
                                                                        mHandler.post(new Runnable() {

                                                                            @Override
                                                                            public void run() {

                                                                                Toast.makeText(mContext,"抱歉，系统繁忙!",Toast.LENGTH_SHORT).show();

                                                                            }
                                                                        });
                                                                    }
                                                                } catch (NetConnectionException e) {
                                                                    e.printStackTrace();
                                                                } catch (JSONException e) {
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
                                        // Every row counts in shopNum; chooseNum stays 0 until the
                                        // user taps rows.
                                        shopNum = shopNum + 1;
                                        if(commodity.getStockNum()!=0) {
                                            // The flag starts at 0, so the row's first tap selects
                                            // it; its icon is changed only by a tap.
                                            final int[] choose = {0};
                                            state_ll.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    // After the reset the total text is "￥0.0", so the
                                                    // first selected row's price2 times num becomes the
                                                    // whole total.
                                                    String mPrice = mprice.getText().toString().trim();
                                                    mPrice = mPrice.substring(1,mprice.getText().toString().trim().length());
                                                    Double a = new Double(mPrice);
                                                    if (choose[0] == 0) {
                                                        chooseNum++;
                                                        Map<String, Commodity> mapp = new HashMap<>();
                                                        double p = commodity.getPrice2() * commodity.getNum();
                                                        mprice.setText("￥" + FloatUtils.add(a,p));
                                                        if (mShopList.size() != 0) {
                                                            for (int j = 0; j < mShopList.size(); j++) {
                                                                Shop shop1 = mShopList.get(j);
                                                                if (shop1.getShopName().equals(commodity.getShopName())) {
                                                                    shop1.getCommodity().add(commodity);
                                                                    break;
                                                                }
                                                                if (j == mShopList.size() - 1) {
                                                                    List<Commodity> mCommodityListS = new ArrayList<>();
                                                                    Shop mShop = new Shop();
                                                                    mShop.setShopName(commodity.getShopName());
                                                                    mShop.setSendWay(commodity.getType());
                                                                    mCommodityListS.add(commodity);
                                                                    mShop.setCommodity(mCommodityListS);
                                                                    mShopList.add(mShop);
                                                                    break;
                                                                }
                                                            }
                                                        } else {
                                                            List<Commodity> mCommodityListS = new ArrayList<>();
                                                            Shop mShop = new Shop();
                                                            mShop.setShopName(commodity.getShopName());
                                                            mShop.setSendWay(commodity.getType());
                                                            mCommodityListS.add(commodity);
                                                            mShop.setCommodity(mCommodityListS);
                                                            mShopList.add(mShop);
                                                        }
                                                        img_sta.setImageResource(R.mipmap.read);
                                                        ok.setText("结算(" + chooseNum + ")");
                                                        mapp.put(commodity.getShopcarId(), commodity);
                                                        mMapArrayList.add(mapp);
                                                        choose[0] = 1;
                                                        // Once every row is selected the select-all icon
                                                        // turns on and chooseAll becomes 1, so the next
                                                        // allChoose tap runs setData.
                                                        if (chooseNum == shopNum) {
                                                            allChoose.setImageResource(R.mipmap.read);
                                                            chooseAll = 1;
                                                        }
                                                    } else {
                                                        chooseNum--;
                                                        img_sta.setImageResource(R.mipmap.state_off);
                                                        double p = commodity.getPrice2() * commodity.getNum();

                                                        // Subtracts the same price2 times num that selecting
                                                        // added.
                                                        mprice.setText("￥" + FloatUtils.sub(a,p));
                                                        ok.setText("结算(" + chooseNum + ")");
                                                        // Removes the commodity from the group with its shop
                                                        // name and drops that group if it becomes empty.
                                                        for (int j = 0; j < mShopList.size(); j++) {
                                                            Shop shop1 = mShopList.get(j);
                                                            if (shop1.getShopName().equals(commodity.getShopName())) {
                                                                shop1.getCommodity().remove(commodity);
                                                                if (shop1.getCommodity().size() == 0) {
                                                                    mShopList.remove(shop1);
                                                                }
                                                            }
                                                        }
                                                        choose[0] = 0;
                                                        // Any deselection turns select-all off, so the next
                                                        // allChoose tap runs setAllData.
                                                        allChoose.setImageResource(R.mipmap.state_off);
                                                        chooseAll = 0;
                                                    }
                                                }
                                            });
                                        }

                                        item.addView(items);
                                    }

                                    shopList.addView(item);
                                    // Title and refresh completion run once per shop group, ending
                                    // with the total row count.
                                    titlee.setText("购物车("+shopNum+")");
                                    mPullToRefreshScrollView.onRefreshComplete();
                                }
                            }
                        });
                    } else if(jsonObject.getInt("code") == 102){
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                shopList.removeAllViews();
                                shopList.setVisibility(View.GONE);
                                noData.setVisibility(View.VISIBLE);
                                mPullToRefreshScrollView.onRefreshComplete();
                                allChoose.setImageResource(R.mipmap.state_off);
                                ok.setText("结算(0)");
                                titlee.setText("购物车");
                            }
                        });
                    }

                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    // loadFailed ends the refresh indicator as well as showing the hint.
                    loadFailed();
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadFailed();
                } finally {
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }

    /**
     * 加载失败：提示并结束刷新
     */
    private void loadFailed() {
        // Called from worker threads; posting moves the toast and onRefreshComplete onto the main
        // thread, where view calls belong.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext,"数据获取失败，下拉刷新",Toast.LENGTH_SHORT).show();
                mPullToRefreshScrollView.onRefreshComplete();
            }
        });
    }

    /**
     * Each time the activity resumes, including right after onCreate, setRefreshing starts a
     * setData reload through the pull-event listener, so returning from the order screen shows the
     * cart as the server now has it, with nothing selected.
     */
    @Override
    public void onResume() {
        mPullToRefreshScrollView.setRefreshing();
        super.onResume();
    }

    /**
     * Android calls onStart and onResume after onRestart, so a return from the stopped state makes
     * two setRefreshing calls in a row, this one and the one in onResume.
     */
    @Override
    public void onRestart() {
        mPullToRefreshScrollView.setRefreshing();
        super.onRestart();
    }
}
