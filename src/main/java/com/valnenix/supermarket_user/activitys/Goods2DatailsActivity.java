/*
 * Shows one shop item's details, identified by the "shopId" and "itemId" intent extras, and lets
 * the user pick a quantity and add it to the cart under a chosen specification. onCreate wires the
 * buttons and starts a worker thread that fetches the item, stores its specification list, stock
 * count, server ids and image list in fields, and posts view changes to the main thread through
 * mHandler. The chosen quantity lives only as text in the num and showNum views, which the sub,
 * add, ok and cart-request code all read and write. The specification dialog and the cart request
 * read fields that only the fetch thread fills.
 */
package com.valnenix.supermarket_user.activitys;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.adapters.GuigeAdapter;
import com.valnenix.supermarket_user.bean.DetailsGoods;
import com.valnenix.supermarket_user.custom.DragLayout;
import com.valnenix.supermarket_user.fragment.GoodDetailFragment1;
import com.valnenix.supermarket_user.fragment.GoodDetailFragment2;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Goods2DatailsActivity extends FragmentActivity {

    private GoodDetailFragment1 mFragment1;
    private GoodDetailFragment2 mFragment2;
    private DragLayout draglayout;
    private ImageView sub;
    private TextView showNum;
    private ImageView add;
    private TextView num;
    private TextView ok;
    private FrameLayout mFrameLayout;
    private ImageView img;
    private PathMeasure mPathMeasure;
    /**
     * Reused buffer that PathMeasure.getPosTan fills with the x and y of each frame of the
     * fly-to-cart animation.
     */
    private float[] mCurrentPosition = new float[2];
    private LinearLayout head_layout;
    private ProgressDialogEx progressDlgEx;
    /**
     * Specification list from the fetched item; the dialog's adapter and its click handler index
     * the same list, so list positions match.
     */
    private List<DetailsGoods.GuigeBean> mGuige;
    /**
     * Ids read from the fetch response, as opposed to mShopId and mItemId taken from the intent;
     * the cart request sends these.
     */
    private String mLoadedShopId;
    private String mLoadedItemId;
    /**
     * Upper bound for the add button; it stays 0 until a code 100 fetch sets it, so add is refused
     * before then.
     */
    private int mStockNum;
    private ImageView ivItemDV_share;
    private ImageView ivItemDV_back;
    private String mShopId;
    private String mItemId;
    private String mImg;
    /**
     * The response's "img" value split on commas; only element 0 is displayed.
     */
    private String[] mSplit;
    /**
     * Built during construction on the main thread, so every post runs its Runnable there, where
     * views may be touched.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods2_datails);
        progressDlgEx = new ProgressDialogEx(this, mHandler);
        head_layout = (LinearLayout) findViewById(R.id.head_layout);
        Intent intent = getIntent();
        mShopId = intent.getStringExtra("shopId");
        mItemId = intent.getStringExtra("itemId");
        ivItemDV_back = (ImageView) findViewById(R.id.ivItemDV_back);
        ivItemDV_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ivItemDV_share = (ImageView) findViewById(R.id.ivItemDV_share);
        ivItemDV_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Goods2DatailsActivity.this, ShopFrameActivity.class);
                startActivity(intent);
            }
        });
        sub = (ImageView) findViewById(R.id.sub);
        sub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The decrement is refused when num reads "0", so the count never goes below zero.
                if ("0".equals(num.getText().toString().trim())) {
                    Toast.makeText(Goods2DatailsActivity.this, "购物车中尚未添加商品！", Toast.LENGTH_SHORT).show();
                } else {
                    // Decrements from num and writes both counters, for example "2" becomes "1";
                    // at 0 num is hidden again.
                    int i = new Integer(num.getText().toString().trim());
                    i--;
                    num.setText("" + i);
                    showNum.setText("" + i);
                    if (i == 0) {
                        num.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        showNum = (TextView) findViewById(R.id.showNum);
        add = (ImageView) findViewById(R.id.add);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Increments from showNum and accepts the value only if it is within stock: with
                // mStockNum 3 and showNum "3", j becomes 4 and the toast is shown instead.
                int j = new Integer(showNum.getText().toString().trim());
                j++;
                if (j <= mStockNum) {
                    num.setVisibility(View.VISIBLE);
                    num.setText("" + j);
                    showNum.setText("" + j);
                    // Each accepted increment also plays the fly-to-cart animation once.
                    addCart();
                } else {
                    Toast.makeText(Goods2DatailsActivity.this, "您购买的数量大于库存了！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        num = (TextView) findViewById(R.id.num);
        ok = (TextView) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only when at least one item is counted.
                if ("0".equals(num.getText().toString().trim())) {
                    Toast.makeText(Goods2DatailsActivity.this, "至少购买一件商品哟！", Toast.LENGTH_SHORT).show();
                } else {
                    showGuigeDialog();
                }
            }
        });
        mFrameLayout = (FrameLayout) findViewById(R.id.fl);
        img = (ImageView) findViewById(R.id.img);

        // The fetch runs off the main thread; view changes inside it are posted to mHandler, and
        // the progress dialog opened at the start is closed in finally whether the fetch succeeds,
        // returns another code or throws.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Goods2DatailsActivity.this.progressDlgEx.simpleModeShowHandleThread();
                    JSONObject dataJson = BaseDataService.getItemdata(mShopId, mItemId);
                    // Code 100 loads the item, code 102 shows a toast and closes the screen; any
                    // other code only closes the progress dialog.
                    if (dataJson.getInt("code") == 100) {
                        final DetailsGoods detailsGoods = DataParser.getItemdata(dataJson);
                        mGuige = detailsGoods.getGuige();
                        mStockNum = detailsGoods.getStockNum();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A quantity of 1 is preselected only when stock is positive;
                                // otherwise the counters keep their layout values.
                                if (detailsGoods.getStockNum() > 0) {
                                    showNum.setText("1");
                                    num.setVisibility(View.VISIBLE);
                                    num.setText("1");
                                }
                            }
                        });
                        mLoadedShopId = dataJson.get("shopId").toString();
                        mLoadedItemId = dataJson.get("itemId").toString();
                        mImg = dataJson.get("img").toString();
                        mSplit = mImg.split(",");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Loads the first listed image under the Define.BASEADDR1 prefix,
                                // for example "a.jpg,b.jpg" shows "a.jpg".
                                ImageLoader.getInstance().displayImage(Define.BASEADDR1 + mSplit[0], img, Define.getDisplayImageOptions());
                            }
                        });
                        mFragment1 = new GoodDetailFragment1(detailsGoods);
                        mFragment2 = new GoodDetailFragment2(detailsGoods);
                        // commitAllowingStateLoss commits even if the activity's state was already
                        // saved, where commit would throw IllegalStateException.
                        getSupportFragmentManager().beginTransaction().add(R.id.first, mFragment1).add(R.id.second, mFragment2).commitAllowingStateLoss();
                        // The drag-to-next-page callback is registered but does nothing.
                        DragLayout.ShowNextPageNotifier nextIntf = new DragLayout.ShowNextPageNotifier() {
                            @Override
                            public void onDragNext() {
                            }
                        };
                        draglayout = (DragLayout) findViewById(R.id.draglayout);
                        draglayout.setNextPageListener(nextIntf);
                        // The first fragment reports a value on scroll that becomes the header's
                        // alpha.
                        mFragment1.setScrollViewMoveListener(new GoodDetailFragment1.ScrollViewMoveListener() {
                            @Override
                            public void onScrollChanged(float apla) {
                                head_layout.setAlpha(apla);
                            }
                        });
                    } else if (dataJson.getInt("code") == 102) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Goods2DatailsActivity.this, "该商品暂无规格...", Toast.LENGTH_SHORT).show();
                                Goods2DatailsActivity.this.finish();
                            }
                        });
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    // Network and JSON failures are shown as a pop message through mHandler.
                    DialogUtils.showPopMsgInHandleThread(Goods2DatailsActivity.this, mHandler, "商品获取失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(Goods2DatailsActivity.this, mHandler, "商品获取失败");
                } finally {
                    Goods2DatailsActivity.this.progressDlgEx.closeHandleThread();
                }
            }
        }).start();

    }

    /**
     * Builds a dialog listing the item's specifications; tapping one sends the cart request for
     * the current quantity and that specification's id.
     */
    private void showGuigeDialog() {
        final AlertDialog builder = new AlertDialog.Builder(this).create();
        View titleView = getLayoutInflater().inflate(R.layout.custom_title_view, null);
        TextView tvtitle = (TextView) titleView.findViewById(R.id.tv_title);
        tvtitle.setText("请选择商品规格");
        builder.setCustomTitle(titleView);
        // Not cancelable, so back or an outside tap do not close it; only the button or a list tap
        // do.
        builder.setCancelable(false);
        ListView listView = new ListView(this);
        GuigeAdapter guigeAdapter = new GuigeAdapter(mGuige);
        listView.setAdapter(guigeAdapter);
        builder.setView(listView);
        // The empty listener is enough, since an AlertDialog button dismisses the dialog after its
        // listener runs.
        builder.setButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final DetailsGoods.GuigeBean bean = Goods2DatailsActivity.this.mGuige.get(position);
                final String speicficationId = bean.getSpeicficationId();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDlgEx.simpleModeShowHandleThread();
                            // Sends the logged-in user id, the server-side shop and item ids, the
                            // num text as quantity, and the chosen specification id.
                            JSONObject jsonObject = BaseDataService.setAddCart(Data.getInstance().userInfo.getUserId(),
                                    mLoadedShopId, mLoadedItemId, num.getText().toString().trim(), speicficationId);
                            if (jsonObject.getInt("code") == 100) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On code 100 both counters are reset to 0 and the cart
                                        // screen is opened.
                                        num.setText("0");
                                        num.setVisibility(View.INVISIBLE);
                                        showNum.setText("0");
                                        Intent intent = new Intent(Goods2DatailsActivity.this, ShopFrameActivity.class);
                                        startActivity(intent);
                                    }
                                });
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(Goods2DatailsActivity.this, "抱歉，系统繁忙！", Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        } catch (NetConnectionException e) {
                            // Failures here are only printed, so the user sees no message.
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            progressDlgEx.closeHandleThread();
                        }
                    }
                }).start();
                // Dismisses at once, while the request thread is still running.
                builder.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Animates a 100 by 100 round copy of the item image along a curve from the upper part of the
     * screen to the ok button, then removes it.
     */
    private void addCart() {
        final CircleImageView goods = new CircleImageView(this);
        goods.setImageDrawable(img.getDrawable());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        mFrameLayout.addView(goods, params);
        int[] parentLocation = new int[2];
        mFrameLayout.getLocationInWindow(parentLocation);

        int startLoc[] = new int[2];
        // The start point is in window coordinates: one third of the screen width across, 200 px
        // down.
        startLoc[0] = getResources().getDisplayMetrics().widthPixels / 3;
        startLoc[1] = 200;

        int endLoc[] = new int[2];
        ok.getLocationInWindow(endLoc);

        // Window coordinates become coordinates relative to mFrameLayout, because translation
        // moves the child from its spot in that frame. For example, a 1080 px wide screen and a
        // frame at (0, 100) give a start of (360, 100).
        float startX = startLoc[0] - parentLocation[0];
        float startY = startLoc[1] - parentLocation[1];
        // The end is aimed one fifth of the way into the ok button, at its top edge.
        float toX = endLoc[0] - parentLocation[0] + ok.getWidth() / 5;
        float toY = endLoc[1] - parentLocation[1];

        Path path = new Path();
        path.moveTo(startX, startY);
        // The control point is midway across at the start height, so the image first moves
        // sideways and then curves down to the button.
        path.quadTo((startX + toX) / 2, startY, toX, toY);
        mPathMeasure = new PathMeasure(path, false);
        // 属性动画
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
        valueAnimator.setDuration(1000);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                // 获取当前点坐标封装到mCurrentPosition
                // boolean getPosTan(float distance, float[] pos, float[] tan) ：
                // 传入一个距离distance(0<=distance<=getLength())，然后会计算当前距
                // 离的坐标点和切线，pos会自动填充上坐标，这个方法很重要。
                // mCurrentPosition此时就是中间两个过程的点的坐标。
                mPathMeasure.getPosTan(value, mCurrentPosition, null);
                // Only translation changes per frame; the view's layout position stays fixed.
                goods.setTranslationX(mCurrentPosition[0]);
                goods.setTranslationY(mCurrentPosition[1]);
            }
        });
        valueAnimator.start();

        //动画结束移除imageView
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // 移除view
                mFrameLayout.removeView(goods);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

}
