/*
 * Shows a goods list for a search term inside a fragment, with an "all" tab and three tabs that
 * each switch between two modes when clicked. onCreate wires the views, reads the term from the
 * launching intent's "goods" extra, and loads a GoodsFragment with mode 1 into the goodsView
 * container. Each tab click and each search first works out the new mode in searchNum. It then
 * replaces the fragment in goodsView with a new GoodsFragment built from that mode and the trimmed
 * search text, and recolors the tab labels and icons so only the active tab stands out. The search
 * icon and the keyboard search action run the same code, which resets the mode to 1.
 */
package com.valnenix.supermarket_user.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.fragment.GoodsFragment;
import com.valnenix.utils.ui.ProgressDialogEx;

public class GoodsClassifActivity extends AppCompatActivity {

    private EditText et_search;
    private TextView tv_all,tv_price,tv_num,tv_time;
    private LinearLayout all,price,num,time,back;
    private ImageView img_price,img_num,img_time,search;
    private FragmentManager mManager;
    /**
     * Each click begins a fresh transaction here, because a FragmentTransaction can be committed
     * only once.
     */
    private FragmentTransaction mTransaction;
    private GoodsFragment mGoodsFragment;
    private LinearLayout goodsView;
    /**
     * Current list mode passed to GoodsFragment: 1 for all, 2 and 3 for the two price directions,
     * 4 and 5 for the num tab, 6 and 7 for the time tab. It is kept across clicks because each
     * tab toggles based on its previous value.
     */
    private int searchNum;
    /**
     * The term from the launching intent; it is used only to fill the search box and for the first
     * load.
     */
    private String mGoods;
    private ProgressDialogEx progressDlgEx;
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_classif);

        progressDlgEx = new ProgressDialogEx(this, mHandler);

        back = (LinearLayout)findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        all = (LinearLayout)findViewById(R.id.all);
        tv_all = (TextView)findViewById(R.id.tv_all);

        price = (LinearLayout)findViewById(R.id.price);
        img_price = (ImageView)findViewById(R.id.img_price);
        tv_price = (TextView)findViewById(R.id.tv_price);

        num = (LinearLayout)findViewById(R.id.num);
        img_num = (ImageView)findViewById(R.id.img_num);
        tv_num = (TextView)findViewById(R.id.tv_num);

        time = (LinearLayout)findViewById(R.id.time);
        img_time = (ImageView)findViewById(R.id.img_time);
        tv_time = (TextView)findViewById(R.id.tv_time);

        search = (ImageView)findViewById(R.id.search);
        // The listener reads et_search and mManager only when clicked, so it works even though
        // both are assigned further down in onCreate.
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or whitespace-only box shows a toast and leaves the current list, mode
                // and tab highlight unchanged.
                if(!"".equals(et_search.getText().toString().trim())) {
                    searchNum = 1;
                    mTransaction = mManager.beginTransaction();
                    // A new search always returns to mode 1, so the tab highlight is reset to
                    // match.
                    selectAllTab();
                    mGoodsFragment = new GoodsFragment(searchNum,et_search.getText().toString().trim());
                    // The tag names the tab that produced the fragment: "1" for all, "2" for
                    // price, "3" for num, "4" for time.
                    mTransaction.replace(R.id.goodsView,mGoodsFragment,"1").commit();
                }else{
                    Toast.makeText(GoodsClassifActivity.this,"请输入内容再进行搜索哦",Toast.LENGTH_SHORT).show();
                }
            }
        });

        et_search = (EditText)findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled, and returning true consumes it;
                // any other action returns false so the EditText's default handling still runs.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    if(!"".equals(et_search.getText().toString().trim())) {
                        searchNum = 1;
                        mTransaction = mManager.beginTransaction();
                        selectAllTab();
                        mGoodsFragment = new GoodsFragment(searchNum,et_search.getText().toString().trim());
                        mTransaction.replace(R.id.goodsView,mGoodsFragment,"1").commit();
                    }else{
                        Toast.makeText(GoodsClassifActivity.this,"请输入内容再进行搜索哦",Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
                return false;
            }
        });

        goodsView = (LinearLayout)findViewById(R.id.goodsView);

        // All four labels start black, and the "all" label gets the theme color when the first
        // list is loaded below.
        tv_price.setTextColor(getResources().getColor(R.color.black));
        tv_num.setTextColor(getResources().getColor(R.color.black));
        tv_time.setTextColor(getResources().getColor(R.color.black));
        tv_all.setTextColor(getResources().getColor(R.color.black));

        mGoods = getIntent().getStringExtra("goods");
        et_search.setText(mGoods);
        et_search.requestFocus();

        mManager = getSupportFragmentManager();
        mTransaction = mManager.beginTransaction();
        searchNum = 1;
        tv_all.setTextColor(getResources().getColor(R.color.AppTheme));
        // Unlike the click handlers, the first load uses the extra as given, without trimming it
        // or checking for an empty value.
        mGoodsFragment = new GoodsFragment(searchNum,mGoods);
        mTransaction.replace(R.id.goodsView,mGoodsFragment,"1").commit();


        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTransaction = mManager.beginTransaction();
                searchNum = 1;
                // The mode is reset to 1 even when the box is empty. In that case only a toast is
                // shown, but selectAllTab below still highlights the "all" tab.
                if(!"".equals(et_search.getText().toString().trim())) {
                    mGoodsFragment = new GoodsFragment(searchNum, et_search.getText().toString().trim());
                    mTransaction.replace(R.id.goodsView, mGoodsFragment, "1").commit();
                }else{
                    Toast.makeText(GoodsClassifActivity.this,"请在搜索框内输入要搜索的内容",Toast.LENGTH_SHORT).show();
                }
                selectAllTab();
            }
        });
        price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Coming from any other mode, the first click gives 2 with the choose1 icon, a
                // second click gives 3 with choose2, and a third gives 2 again because 3 is not 2.
                // For example, starting in mode 5 the clicks give 2, then 3, then 2.
                if(searchNum!=2){
                    searchNum = 2;
                    img_price.setImageResource(R.mipmap.choose1);
                }else{
                    searchNum = 3;
                    img_price.setImageResource(R.mipmap.choose2);
                }
                mTransaction = mManager.beginTransaction();
                // With an empty box the mode and icon have already changed above, but the old
                // fragment stays on screen.
                if(!"".equals(et_search.getText().toString().trim())) {
                    mGoodsFragment = new GoodsFragment(searchNum, et_search.getText().toString().trim());
                    mTransaction.replace(R.id.goodsView, mGoodsFragment, "2").commit();
                }else{
                    Toast.makeText(GoodsClassifActivity.this,"请在搜索框内输入要搜索的内容",Toast.LENGTH_SHORT).show();
                }
                // Only the price label is highlighted, and the other two icons are reset; the
                // price icon itself was already set by the toggle.
                tv_all.setTextColor(getResources().getColor(R.color.black));
                tv_price.setTextColor(getResources().getColor(R.color.AppTheme));
                tv_num.setTextColor(getResources().getColor(R.color.black));
                tv_time.setTextColor(getResources().getColor(R.color.black));
                img_num.setImageResource(R.mipmap.nochoose);
                img_time.setImageResource(R.mipmap.nochoose);

            }
        });
        num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern on 4 and 5: from 1, 2, 3, 6 or 7 a click gives 4, from 4 it gives
                // 5, and from 5 it gives 4 again.
                if(searchNum!=4){
                    searchNum = 4;
                    img_num.setImageResource(R.mipmap.choose1);
                }else{
                    searchNum = 5;
                    img_num.setImageResource(R.mipmap.choose2);
                }
                mTransaction = mManager.beginTransaction();
                if(!"".equals(et_search.getText().toString().trim())) {
                    mGoodsFragment = new GoodsFragment(searchNum, et_search.getText().toString().trim());
                    mTransaction.replace(R.id.goodsView, mGoodsFragment, "3").commit();
                }else{
                    Toast.makeText(GoodsClassifActivity.this,"请在搜索框内输入要搜索的内容",Toast.LENGTH_SHORT).show();
                }
                tv_all.setTextColor(getResources().getColor(R.color.black));
                tv_price.setTextColor(getResources().getColor(R.color.black));
                tv_num.setTextColor(getResources().getColor(R.color.AppTheme));
                tv_time.setTextColor(getResources().getColor(R.color.black));
                img_price.setImageResource(R.mipmap.nochoose);
                img_time.setImageResource(R.mipmap.nochoose);
            }
        });
        time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as price, between 6 (choose1) and 7 (choose2).
                if(searchNum!=6){
                    searchNum = 6;
                    img_time.setImageResource(R.mipmap.choose1);
                }else{
                    searchNum = 7;
                    img_time.setImageResource(R.mipmap.choose2);
                }
                mTransaction = mManager.beginTransaction();
                if(!"".equals(et_search.getText().toString().trim())) {
                    mGoodsFragment = new GoodsFragment(searchNum, et_search.getText().toString().trim());
                    mTransaction.replace(R.id.goodsView, mGoodsFragment, "4").commit();
                }else{
                    Toast.makeText(GoodsClassifActivity.this,"请在搜索框内输入要搜索的内容",Toast.LENGTH_SHORT).show();
                }
                tv_all.setTextColor(getResources().getColor(R.color.black));
                tv_price.setTextColor(getResources().getColor(R.color.black));
                tv_num.setTextColor(getResources().getColor(R.color.black));
                tv_time.setTextColor(getResources().getColor(R.color.AppTheme));
                img_price.setImageResource(R.mipmap.nochoose);
                img_num.setImageResource(R.mipmap.nochoose);
            }
        });
    }

    /**
     * Highlights the "all" tab and puts the other tabs' labels and icons back to unselected.
     */
    private void selectAllTab() {
        tv_all.setTextColor(getResources().getColor(R.color.AppTheme));
        tv_price.setTextColor(getResources().getColor(R.color.black));
        tv_num.setTextColor(getResources().getColor(R.color.black));
        tv_time.setTextColor(getResources().getColor(R.color.black));
        img_price.setImageResource(R.mipmap.nochoose);
        img_num.setImageResource(R.mipmap.nochoose);
        img_time.setImageResource(R.mipmap.nochoose);
    }
}
