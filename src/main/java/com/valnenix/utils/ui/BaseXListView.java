/*
 * Shows server data as a paged pull-to-refresh list whose loading runs off the UI thread. A pull
 * or startRefresh bumps mRefreshSerial and loads page 1, and load-more asks for mPage + 1 under
 * the same serial. Each load calls the subclass's getDataSource on a new thread, flattens the
 * named array and posts the rows back to showPage. showPage drops results from an older serial,
 * then replaces or appends items and decides whether load-more stays on. The adapter maps display
 * rows onto items through cellNum and leaves drawing to the subclass's getView.
 */
package com.valnenix.utils.ui;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.valnenix.config.Define;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.supermarket_user.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.maxwin.view.XListView;

/**
 * 分页列表：在工作线程里取 getDataSource(page)，把回复中 setArrayName 指定的数组逐行转成 Map
 * （行里的数组转成 List，其余的值转成文本）放进 items，经 getView 显示。
 * 下拉从第 1 页重新加载，点底部“加载更多”取下一页；一页不满 Define.CountEveryPage 条时不再显示底部。
 */
public abstract class BaseXListView extends LinearLayout {
    private static final int FIRST_PAGE = 1;

    /**
     * Raw list shared with subclasses; each element is what toValue made of one array entry, a Map
     * for a JSON object, and showPage changes it on the handler's thread.
     */
    protected List items = new ArrayList();
    protected View layoutMain;

    private XListView mListView;
    private BaseAdapter mAdapter;
    private LayoutInflater mInflater;
    /**
     * Created with no Looper argument, so it posts to the thread that built the view.
     */
    private Handler mBaseHandler = new Handler();
    private String arrayName;
    private int cellNum = 1;
    private boolean isFooter = true;
    // 已显示的最后一页
    private int mPage = FIRST_PAGE;
    // 每次刷新加一，比它旧的加载结果丢掉
    private int mRefreshSerial = 0;

    protected BaseXListView(Context context, int layoutResId) {
        super(context);
        mInflater = LayoutInflater.from(context);
        layoutMain = mInflater.inflate(layoutResId, null);
        addView(layoutMain, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mListView = (XListView) layoutMain.findViewById(R.id.xListView);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Rounds up, so 5 items with cellNum 2 give (5 + 2 - 1) / 2 = 3 rows, and the last
                // row holds one item.
                return (items.size() + cellNum - 1) / cellNum;
            }

            @Override
            public Object getItem(int position) {
                // Returns the row index, not data; subclasses read items themselves.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return BaseXListView.this.getView(position, convertView, parent, mInflater);
            }
        };
        mListView.setAdapter(mAdapter);
        mListView.setPullRefreshEnable(true);
        // Load-more stays off until a page arrives holding at least Define.CountEveryPage rows.
        mListView.setPullLoadEnable(false);
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                startRefresh();
            }

            @Override
            public void onLoadMore() {
                // Uses the current serial, so if a refresh starts before this page returns,
                // showPage drops the page.
                load(mRefreshSerial, mPage + 1);
            }
        });
    }

    /** 回复中存放数据行的数组名 */
    public void setArrayName(String arrayName) {
        this.arrayName = arrayName;
    }

    /** false：只有一页，不显示“加载更多” */
    public void setFooter(boolean isFooter) {
        this.isFooter = isFooter;
        if (!isFooter) {
            mListView.setPullLoadEnable(false);
        }
    }

    /** 每行显示几条数据，getView 的 position 是行号 */
    public void setCellNum(int cellNum) {
        this.cellNum = cellNum;
    }

    /** 从第一页重新加载，任何线程都可调用 */
    public void startRefresh() {
        // Posting moves the serial change onto the handler's thread, where showPage also runs, so
        // the counter is read and written on that one thread.
        mBaseHandler.post(new Runnable() {
            @Override
            public void run() {
                mRefreshSerial++;
                load(mRefreshSerial, FIRST_PAGE);
            }
        });
    }

    /**
     * Each call starts its own thread, so a refresh and a load-more can run at once; the serial
     * check in showPage decides which result counts.
     */
    private void load(final int serial, final int page) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List rows = null;
                try {
                    JSONObject json = getDataSource(page);
                    // A reply without the named array gives an empty list, which counts as success
                    // and, on page 1, empties the list.
                    rows = toList(json.optJSONArray(arrayName));
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final List result = rows;
                mBaseHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showPage(serial, page, result);
                    }
                });
            }
        }).start();
    }

    /** 界面线程：rows 为 null 表示加载失败，原来的数据不动 */
    private void showPage(int serial, int page, List rows) {
        // A newer refresh has started; this result belongs to an older one and is dropped without
        // touching the indicators.
        if (serial != mRefreshSerial) {
            return;
        }
        // The indicator for this kind of load stops even when the load failed.
        if (page == FIRST_PAGE) {
            mListView.stopRefresh();
        } else {
            mListView.stopLoadMore();
        }
        // On failure items and mPage stay as they were, so the next load-more asks for the same
        // page again.
        if (rows == null) {
            return;
        }
        if (page == FIRST_PAGE) {
            items.clear();
        }
        items.addAll(rows);
        mPage = page;
        mAdapter.notifyDataSetChanged();
        // A short page, including an empty one, means nothing follows it, so load-more turns off;
        // it also stays off whenever the footer is not wanted.
        mListView.setPullLoadEnable(isFooter && rows.size() >= Define.CountEveryPage);
    }

    private static List toList(JSONArray array) {
        List<Object> list = new ArrayList<Object>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
        }
        return list;
    }

    /**
     * Arrays become Lists and objects become HashMaps, recursively; every other value becomes its
     * String.valueOf text, so 3 becomes "3" and JSONObject.NULL becomes "null".
     */
    private static Object toValue(Object value) {
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        if (value instanceof JSONObject) {
            JSONObject obj = (JSONObject) value;
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keys = obj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toValue(obj.opt(key)));
            }
            return map;
        }
        return String.valueOf(value);
    }

    /** 在工作线程里调用，取第 page 页（从 1 开始） */
    public abstract JSONObject getDataSource(int page) throws NetConnectionException, JSONException;

    /** position 是行号，每行 setCellNum 条数据 */
    public abstract View getView(int position, View convertView, ViewGroup parent, LayoutInflater mInflater);
}
