/*
 * Builds the first page of a goods detail screen from one DetailsGoods item passed in the argument
 * bundle. onCreateView fills an image banner from the comma-separated image paths and writes the
 * name, price, original price, score, stock, monthly sales and location into text views. It wires
 * the share and shop buttons and appends one recommended-item row per itemdata entry. It also
 * turns the vertical scroll of its CustScrollView into an alpha value from 0 to 1 and hands it to
 * the listener given to setScrollViewMoveListener.
 */
package com.valnenix.supermarket_user.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valnenix.config.Define;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.activitys.Goods2DatailsActivity;
import com.valnenix.supermarket_user.activitys.MoreGoodsActivity;
import com.valnenix.supermarket_user.bean.DetailsGoods;
import com.valnenix.supermarket_user.custom.CustScrollView;
import com.valnenix.utils.UmengShareUtils;
import com.sivin.Banner;
import com.sivin.BannerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情第一个fragment
 */

@SuppressLint("ValidFragment")
public class GoodDetailFragment1 extends Fragment {
    private Banner mBanner;
    private TextView name;
    private TextView price;
    private TextView discount;
    private TextView stockNum;
    private TextView oldPrice;
    private TextView score;
    private TextView sellNum;
    private TextView position;
    private LinearLayout share;
    private LinearLayout shop;
    private LinearLayout itemData;
    private DetailsGoods mDetailsGoods;
    private CustScrollView custScrollView;
    private ScrollViewMoveListener scrollViewListener;

    /**
     * Receives a fade value while the page scrolls; only values from 0 to 1 are ever delivered.
     */
    public interface ScrollViewMoveListener {
        void onScrollChanged( float alpha);
    }

    public GoodDetailFragment1() {
    }

    public GoodDetailFragment1(DetailsGoods detailsGoods) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("detailsGoods", detailsGoods);
        setArguments(bundle);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDetailsGoods = (DetailsGoods) getArguments().getSerializable("detailsGoods");
        View inflate = inflater.inflate(R.layout.mcoy_produt_detail_layout, container, false);
        custScrollView = (CustScrollView) inflate.findViewById(R.id.custScrollView);
        custScrollView.setScrollViewListener(new CustScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                // The listener field is read on every scroll event, so one set after onCreateView
                // still gets updates. With none set, scrolling does nothing here.
                if (scrollViewListener != null) {
                    // Maps the first 300 pixels of vertical scroll linearly to alpha: y = 150
                    // gives 0.5 and y = 300 gives 1.0. Past 300 no call is made, so the last value
                    // sent stays in force.
                    if (y <= 300) {
                        float alpha = (float) (y*1.0 / 300.0);
                        scrollViewListener.onScrollChanged(alpha);
                    }
                }
            }


        });

        mBanner = (Banner) inflate.findViewById(R.id.banner);
        name = (TextView) inflate.findViewById(R.id.name);
        price = (TextView) inflate.findViewById(R.id.price);
        discount = (TextView) inflate.findViewById(R.id.discount);
        stockNum = (TextView) inflate.findViewById(R.id.stockNum);
        oldPrice = (TextView) inflate.findViewById(R.id.oldPrice);
        score = (TextView) inflate.findViewById(R.id.score);
        sellNum = (TextView) inflate.findViewById(R.id.sellNum);
        position = (TextView) inflate.findViewById(R.id.position);
        share = (LinearLayout) inflate.findViewById(R.id.share);
        shop = (LinearLayout) inflate.findViewById(R.id.shop);
        itemData = (LinearLayout) inflate.findViewById(R.id.itemData);

        // The img string holds image paths separated by commas. Each path becomes one banner page,
        // and the first path is reused as the share picture.
        final String[] split = mDetailsGoods.getImg().split(",");
        List<String> list = new ArrayList<>();
        for (int i = 0; i < split.length; i++) {
            list.add(split[i]);
        }

        BannerAdapter<String> bannerAdapter = new BannerAdapter<String>(list) {
            @Override
            protected void bindTips(TextView textView, String s) {

            }

            @Override
            public void bindImage(ImageView imageView, String s) {
                // Paths are relative, so each one is prefixed with Define.BASEADDR1 before Glide
                // loads it into the page.
                Glide.with(getContext()).load(Define.BASEADDR1 + s).into(imageView);
            }
        };
        mBanner.setPageChangeDuration(3000); //设置图片轮播时间间隔
        mBanner.setBannerAdapter(bannerAdapter);
        mBanner.notifiDataHasChanged();
        // Sizes the banner to the full screen width and a height of 0.8 times that width; for
        // example, 1080 px wide gives 864 px tall.
        setViewMeasure(mBanner, 0.8);
        name.setText(mDetailsGoods.getItemName() + "  " + mDetailsGoods.getIntroduce());
        // When the minimum and maximum prices are equal, a single price is shown. Otherwise the
        // text reads as min--max.
        if (mDetailsGoods.getMaxprice() == (mDetailsGoods.getMinprice())) {
            price.setText("￥ " + mDetailsGoods.getMaxprice());
        } else {
            price.setText("￥ " + mDetailsGoods.getMinprice() + "--" + mDetailsGoods.getMaxprice());
        }
        oldPrice.setText("原价 " + mDetailsGoods.getCostprice());
        oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        score.setText("购买可获赠" + mDetailsGoods.getScore() + "白积分");
        stockNum.setText("库存：" + mDetailsGoods.getStockNum());
        sellNum.setText("月销量：" + mDetailsGoods.getSellNum());
        // When the province and city match, the name is shown once. Otherwise the two are joined
        // with no separator.
        if (mDetailsGoods.getProvince().equals(mDetailsGoods.getCity())) {
            position.setText(mDetailsGoods.getCity());
        } else {
            position.setText(mDetailsGoods.getProvince() + mDetailsGoods.getCity());
        }
        share.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the same name-and-introduce text used for the title, with the first
                // banner image path as the picture.
                UmengShareUtils umengShareUtils = new UmengShareUtils(getActivity(), mDetailsGoods.getItemName() + "  " + mDetailsGoods.getIntroduce(), split[0]);
                umengShareUtils.share();
            }
        });
        shop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens MoreGoodsActivity for this item's shop, passing its id under the key
                // ShopId.
                Intent intent = new Intent(getActivity(), MoreGoodsActivity.class);
                intent.putExtra("ShopId", mDetailsGoods.getShopId());
                startActivity(intent);
            }
        });

        // Each recommended item gets its own row, inflated from tuijian_goods_item and appended to
        // itemData in list order.
        final List<DetailsGoods.ItemdataBean> itemdata = mDetailsGoods.getItemdata();
        for (int i = 0; i < itemdata.size(); i++) {
            View view = inflater.inflate(R.layout.tuijian_goods_item, null);
            ImageView tj_img = (ImageView) view.findViewById(R.id.img);
            TextView tj_name = (TextView) view.findViewById(R.id.name);
            TextView tj_price = (TextView) view.findViewById(R.id.price);
            final DetailsGoods.ItemdataBean itemdataBean = itemdata.get(i);
            Glide.with(getContext()).load(Define.BASEADDR1 + itemdataBean.getIcon()).into(tj_img);
            tj_name.setText(itemdataBean.getItemName());
            tj_price.setText("￥ " + itemdataBean.getPrice());
            // Tapping a row opens Goods2DatailsActivity for that item and finishes the current
            // activity, so the new detail screen replaces this one instead of stacking on it. The
            // keys here are shopId and itemId, starting lowercase, unlike ShopId above.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), Goods2DatailsActivity.class);
                    intent.putExtra("shopId", itemdataBean.getShopId());
                    intent.putExtra("itemId", itemdataBean.getItemId());
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }
            });
            itemData.addView(view);
        }
        return inflate;
    }

    /**
     * Stores the listener that is read on each scroll event; passing null stops further alpha
     * updates.
     */
    public void setScrollViewMoveListener(ScrollViewMoveListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    /**
     * Gives the view FrameLayout params: the width is the screen width in pixels and the height is
     * x times that, cut to an int. For example, 720 and 0.8 give 576.
     */
    public void setViewMeasure(View view, Double x) {
        int mwidth = getResources().getDisplayMetrics().widthPixels;
        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams(
                mwidth, (int) (x * mwidth));
        view.setLayoutParams(mParams);
    }

}
