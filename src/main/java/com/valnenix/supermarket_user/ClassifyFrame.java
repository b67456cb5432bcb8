/*
 * Builds the category screen: a column of top-level category rows made from the shared Data
 * category list, and a panel of subcategory groups loaded from the server for whichever row is
 * selected. The constructor builds the rows and wires each row's click to restyle the selection
 * and call getData. It then loads the first category at once. getData runs the request on a new
 * thread, parses the reply into mMapList and inflates one group view per map. Every change to
 * ll_parent is posted through mHandler, so those changes run in posting order. The search field
 * and the search icon both open the goods search screen with the trimmed query.
 */
package com.valnenix.supermarket_user;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.activitys.GoodsClassifActivity;
import com.valnenix.supermarket_user.activitys.Type2_ItemActivity;
import com.valnenix.supermarket_user.adapters.GridViewAdapter;
import com.valnenix.supermarket_user.bean.Category;
import com.valnenix.supermarket_user.bean.Category2;
import com.valnenix.supermarket_user.bean.Product_type;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.valnenix.utils.ui.WindowsBase;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassifyFrame extends WindowsBase {
    private TextView locationCity;
    private Context mContext;
    private ImageView search;
    private EditText et_search;
    private ProgressDialogEx progressDlgEx;
    private List<Category> mCategoryList;//数据源 1级列表
    /**
     * Replaced on each successful load and written from the loading thread; each map's key becomes
     * a group title and its value fills that group's grid.
     */
    private List<Map<String, List<Product_type>>> mMapList;//2级列表
    /**
     * One row view per category, in the same order as mCategoryList, so index k in one matches
     * index k in the other; the click handlers rely on that pairing.
     */
    private List<LinearLayout> mListV;//viewList
    private LinearLayout ll_parent;
    private LinearLayout type_l, type_img;
    /**
     * Created with the frame, so runnables posted to it run on that thread's looper in posting
     * order; it is also handed to the progress dialog and the popup helper.
     */
    private Handler mHandler = new Handler();
    // Empties ll_parent before new groups are added, and after a refused or failed load, so no
    // groups of the previously chosen category stay on show.
    private final Runnable mClearGroups = new Runnable() {
        @Override
        public void run() {
            ll_parent.removeAllViews();
        }
    };

    public ClassifyFrame(Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.frame_classify, null);
        addView(layout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        progressDlgEx = new ProgressDialogEx(mContext, mHandler);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);

        type_l = (LinearLayout) this.findViewById(R.id.type_l);
        // Sets the category column to 27% of the screen width; see setViewMeasure.
        setViewMeasure(type_l);
        //数据源初始化
        mCategoryList = Data.getInstance().mCategoryList;

        mListV = new ArrayList<LinearLayout>();

        for (int i = 0; i < mCategoryList.size(); i++) {
            LayoutInflater inflaterLl = LayoutInflater.from(context);
            LinearLayout layoutLl = (LinearLayout) inflaterLl.inflate(R.layout.classify_item, null);
            final ImageView img = (ImageView) layoutLl.findViewById(R.id.img_classify);
            final TextView tv = (TextView) layoutLl.findViewById(R.id.tv_classify);
            // Row 0 starts selected, matching the getData(0) call below: it gets the icon2 image
            // and the theme color, while other rows get the plain icon and the default text color.
            if (i == 0) {
                ImageLoader.getInstance().displayImage(Define.BASEADDR1 + mCategoryList.get(0).getIcon2(),
                        img, Define.getDisplayImageOptions());
                tv.setText(mCategoryList.get(0).getCategoryName());
                tv.setTextColor(context.getResources().getColor(R.color.AppTheme));
            } else {
                ImageLoader.getInstance().displayImage(Define.BASEADDR1 + mCategoryList.get(i).getIcon(),
                        img, Define.getDisplayImageOptions());
                tv.setText(mCategoryList.get(i).getCategoryName());
            }
            mListV.add(layoutLl);
            type_l.addView(layoutLl);
        }
        for (int i = 0; i < mListV.size(); i++) {
            final int finalI = i;
            // finalI captures the loop index, so each listener restyles and loads its own
            // category.
            mListV.get(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Relies on classify_item having the ImageView as child 0 and the TextView as
                    // child 1.
                    ImageView img = (ImageView) mListV.get(finalI).getChildAt(0);
                    TextView tv = (TextView) mListV.get(finalI).getChildAt(1);

                    ImageLoader.getInstance().displayImage(Define.BASEADDR1 + mCategoryList.get(finalI).getIcon2(),
                            img, Define.getDisplayImageOptions());
                    tv.setTextColor(context.getResources().getColor(R.color.AppTheme));
                    // The load runs on its own thread, so the restyling loop below is not held up
                    // by the network request.
                    getData(finalI);
                    // Every other row goes back to its plain icon and black text, so after a click
                    // exactly one row looks selected.
                    for (int k = 0; k < mListV.size(); k++) {
                        if (finalI != k) {
                            ImageView otherImg = (ImageView) mListV.get(k).getChildAt(0);
                            TextView otherTv = (TextView) mListV.get(k).getChildAt(1);
                            ImageLoader.getInstance().displayImage(Define.BASEADDR1 + mCategoryList.get(k).getIcon(),
                                    otherImg, Define.getDisplayImageOptions());
                            otherTv.setTextColor(context.getResources().getColor(R.color.black));
                        }
                    }
                }
            });
        }

        // Loads the first category's groups when the frame is built, so the panel is filled before
        // any click.
        getData(0);

        type_img = (LinearLayout) this.findViewById(R.id.img_type);
        setViewMeasure1(type_img);
        et_search = (EditText) findViewById(R.id.et_search);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning true consumes it, and
                // any other action returns false for default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // Whitespace-only input counts as empty and shows a prompt toast instead of
                    // opening the search screen.
                    if (!("".equals(et_search.getText().toString().trim()))) {
                        Intent it = new Intent(getContext(), GoodsClassifActivity.class);
                        it.putExtra("goods", et_search.getText().toString().trim());
                        mContext.startActivity(it);
                    } else {
                        Toast.makeText(getContext(), "请输入内容再进行搜索哦", Toast.LENGTH_SHORT).show();
                    }


                    return true;
                }
                return false;
            }
        });
        search = (ImageView) this.findViewById(R.id.search);
        search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!("".equals(et_search.getText().toString().trim()))) {
                    Intent it = new Intent(getContext(), GoodsClassifActivity.class);
                    it.putExtra("goods", et_search.getText().toString().trim());
                    // Unlike the keyboard path, the icon path clears the field before leaving.
                    et_search.setText("");
                    mContext.startActivity(it);
                } else {
                    Toast.makeText(getContext(), "请输入内容再进行搜索哦", Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Fetches the groups of category i on a background thread and rebuilds ll_parent from them. A
     * code of 100 means success. Any other code, and any network or JSON failure, empties the
     * panel, and failures also show a popup. The progress dialog is shown first and closed in
     * finally, so it closes on every exit path.
     */
    private void getData(int i) {

        // Copied into a final local so the anonymous Runnable can read it.
        final int index = i;

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    // Blocking network call, which is why the whole load runs off the main thread.
                    JSONObject jsonObject = BaseDataService.categoryIIData(mCategoryList.get(index).getCategoryId());
                    int statue = jsonObject.getInt("code");
                    if (statue == 100) {
                        // Posted before any addView below; since the handler runs posts in order,
                        // the old groups are removed before the new ones appear.
                        mHandler.post(mClearGroups);
                        mMapList = DataParser.getIIData(jsonObject);
                        for (int i = 0; i < mMapList.size(); i++) {
                            LayoutInflater inflater = LayoutInflater.from(mContext);
                            // Views are inflated and filled on this background thread; only
                            // attaching them to ll_parent is posted to the handler.
                            LinearLayout view = (LinearLayout) inflater.inflate(R.layout.type_ii_item, null);
                            TextView tv = (TextView) view.findViewById(R.id.type_list_title);
                            GridView gridView = (GridView) view.findViewById(R.id.gridView);
                            ImageView img = (ImageView) view.findViewById(R.id.state_type);
                            ImageView more = (ImageView) view.findViewById(R.id.more);
                            // The dot color cycles by group index: 0 and multiples of 4 are red,
                            // then green, yellow and blue; for example, index 5 gives 5 % 4 = 1,
                            // which is green.
                            if (i == 0) {
                                img.setImageResource(R.mipmap.point_red);
                            } else {
                                switch (i % 4) {
                                    case 0:
                                        img.setImageResource(R.mipmap.point_red);
                                        break;

                                    case 1:
                                        img.setImageResource(R.mipmap.point_green);
                                        break;

                                    case 2:
                                        img.setImageResource(R.mipmap.point_yellow);
                                        break;

                                    case 3:
                                        img.setImageResource(R.mipmap.point_blue);
                                        break;
                                }
                            }
                            // Each map entry gives a group title and its product list; with
                            // several entries the last one iterated sets both the title and the
                            // grid adapter, and an empty map leaves key null.
                            Iterator iter = mMapList.get(i).entrySet().iterator();
                            String key = null;
                            while (iter.hasNext()) {

                                Map.Entry entry = (Map.Entry) iter.next();
                                key = (String) entry.getKey();

                                final List<Product_type> list1 = (List<Product_type>) entry.getValue();
                                //数据填充
                                GridViewAdapter adapter = new GridViewAdapter(list1, mContext);
                                gridView.setAdapter(adapter);

                            }
                            tv.setText(key);

                            // Final copy of the title for the click handler.
                            final String finalKey = key;
                            more.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Looks up the level-2 category by display name in the shared
                                    // Category2List; each entry with an equal name opens
                                    // Type2_ItemActivity with that name and id, and no match does
                                    // nothing.
                                    List<Category2> list = Data.getInstance().Category2List;
                                    for (int j = 0; j < list.size(); j++) {
                                        if (finalKey.equals(list.get(j).getCategoryName())) {
                                            Intent it = new Intent(mContext, Type2_ItemActivity.class);
                                            it.putExtra("Name", list.get(j).getCategoryName());
                                            it.putExtra("Id", list.get(j).getCategoryId());
                                            mContext.startActivity(it);

                                        }

                                    }

                                }
                            });
                            // Attaching is posted, so groups are added on the handler's thread,
                            // one each, in index order after the clear posted above.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ll_parent.addView(view);
                                }
                            });


                        }
                    } else {
                        // A reply with any code other than 100 adds no groups, so the panel ends
                        // up empty.
                        mHandler.post(mClearGroups);

                    }


                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    // Both failure kinds show the same popup and clear the panel; mMapList keeps
                    // its previous value because the parse never assigned it.
                    DialogUtils.showPopMsgInHandleThread(mContext, mHandler, "分类获取失败");
                    mHandler.post(mClearGroups);
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(mContext, mHandler, "分类获取失败");
                    mHandler.post(mClearGroups);
                } finally {
                    //关闭等待框
                    progressDlgEx.closeHandleThread();
                }


            }
        }).start();
    }

    /**
     * 动态测量控件大小
     *
     * @param view
     */
    public void setViewMeasure(View view) {
        // The width is 27% of the screen width, truncated: on a 1080-pixel-wide screen, 1080 ×
        // 0.27 = 291.6, so 291 px; the height wraps the content.
        int mwidth = getResources().getDisplayMetrics().widthPixels;//屏幕宽度
        int mhight = getResources().getDisplayMetrics().heightPixels;//屏幕高度
        FrameLayout.LayoutParams mParams = new FrameLayout.LayoutParams((int) (mwidth * 0.27), LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(mParams);
    }


    public void setViewMeasure1(View view) {
        // Full width, and a height of 16% of the screen height, truncated: 1920 × 0.16 = 307.2
        // gives 307 px.
        int mwidth = getResources().getDisplayMetrics().widthPixels;//屏幕宽度
        int mhight = getResources().getDisplayMetrics().heightPixels;//屏幕高度
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) (mhight * 0.16));
        view.setLayoutParams(mParams);
    }

}
