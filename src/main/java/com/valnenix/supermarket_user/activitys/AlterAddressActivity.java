/*
 * Shows the signed-in user's saved delivery addresses in a pull-to-refresh list and lets the user
 * delete one, edit one or add a new one. getAddressData fetches the list on a worker thread and
 * posts the row building to the UI thread through mHandler. It runs when the screen is created, on
 * each pull and after a successful delete. Editing and adding open other screens with request code
 * 1, and a RESULT_OK return puts the list into its refreshing state. The user id from the shared
 * Data singleton keys every server request.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateUtils;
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
import com.valnenix.supermarket_user.bean.Address;
import com.valnenix.supermarket_user.bean.UserInfo;
import com.valnenix.utils.ToastUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no list of its own: the server response is the only source of rows, and each load rebuilds
 * the row views from scratch.
 */
public class AlterAddressActivity extends AppCompatActivity {

    /**
     * Shared by the load and delete threads; each shows it at the start of its worker thread and
     * closes it in a finally block.
     */
    private ProgressDialogEx progressDlgEx;
    /**
     * Created during field setup on the main thread, so runnables posted to it from worker threads
     * run on the UI thread; it is also passed to ProgressDialogEx and DialogUtils for the same
     * purpose.
     */
    private Handler mHandler = new Handler();

    private PullToRefreshScrollView mPullToRefreshScrollView;
    private LinearLayout mAddressList;

    private LinearLayout back;
    private LinearLayout addNewAdr;

    /**
     * Read once in onCreate from the Data singleton; its user id is sent with both the list and
     * delete requests, so it must be set before this screen opens.
     */
    private UserInfo mUserInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_address);

        // Built before any request starts because getAddressData, called at the end of onCreate,
        // uses it right away.
        progressDlgEx = new ProgressDialogEx(this, mHandler);

        mUserInfo = Data.getInstance().userInfo;

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        addNewAdr = (LinearLayout) findViewById(R.id.addNewAdr);
        addNewAdr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent addNewAdr = new Intent(AlterAddressActivity.this, AddNewAdrActivity.class);
                // Request code 1 is the one onActivityResult checks, so a successful add leads to
                // the same refresh as an edit.
                startActivityForResult(addNewAdr, 1);
            }
        });

        mAddressList = (LinearLayout) findViewById(R.id.addressList);
        mPullToRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pullToRefreshScrollView);

        // Mode and listener are set before the first load so that a pull made during that load
        // already reaches getAddressData.
        initPullToRefresh();
        initPullLayout();

        //执行获取信息操作
        getAddressData();

    }

    /**
     * 初始化下拉刷新视图
     */
    private void initPullToRefresh() {
        //设置默认状态:下拉刷新
        mPullToRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        //下拉刷新监听
        mPullToRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                //数据请求
                getAddressData();
            }
        });
    }

    /**
     * 初始化下拉刷新属性
     */
    private void initPullLayout() {
        // The arguments (true, false) select only the start-side (header) layout, matching the
        // PULL_FROM_START mode set above.
        ILoadingLayout loadingLayoutProxy = mPullToRefreshScrollView.getLoadingLayoutProxy(true, false);
        loadingLayoutProxy.setPullLabel("下拉刷新");
        loadingLayoutProxy.setReleaseLabel("松手加载啦……");
        loadingLayoutProxy.setRefreshingLabel("玩命加载中……");

        // The last-updated label is built once from the current time at creation and is not
        // updated after later loads.
        String label = DateUtils.formatDateTime(this, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
        loadingLayoutProxy.setLastUpdatedLabel(label);
    }

    /**
     * Runs the network call off the UI thread. On code 100 it parses the list and posts a runnable
     * that rebuilds all rows. On any other code, or on a network or JSON error, it shows a popup
     * asking the user to pull again. In every case the finally block ends the pull animation and
     * closes the progress dialog.
     */
    private void getAddressData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    JSONObject address = BaseDataService.address(mUserInfo.getUserId());
                    // Only code 100 counts as success; any other value takes the else branch, and
                    // a missing "code" key throws JSONException.
                    if (address.getInt("code") == 100) {
                        // Parsed on the worker thread and captured as final so the posted runnable
                        // and each row's click listeners can use it.
                        final List<Address> addressList = DataParser.getAddressList(address);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Clears the old rows first so repeated refreshes do not stack
                                // duplicate entries; an empty list leaves the container empty.
                                mAddressList.removeAllViews();
                                for (int i = 0; i < addressList.size(); i++) {
                                    // Inflated with a null parent because the row is attached
                                    // afterwards with addView.
                                    LinearLayout addressItem = (LinearLayout) LayoutInflater.from(AlterAddressActivity.this).inflate(R.layout.address_item, null);
                                    TextView phone = (TextView) addressItem.findViewById(R.id.phone);
                                    TextView address = (TextView) addressItem.findViewById(R.id.address);
                                    TextView name = (TextView) addressItem.findViewById(R.id.name);
                                    TextView def = (TextView) addressItem.findViewById(R.id.def);
                                    LinearLayout mDel = (LinearLayout) addressItem.findViewById(R.id.del);
                                    LinearLayout mAlter = (LinearLayout) addressItem.findViewById(R.id.alter);
                                    phone.setText(addressList.get(i).getContaPhone());
                                    // The parts are joined with no separator, e.g. province "A",
                                    // city "B", area "C" and detail "D" display as "ABCD".
                                    address.setText(addressList.get(i).getProvinceName() + addressList.get(i).getCityName() + addressList.get(i).getAreaName() + addressList.get(i).getAddress());
                                    name.setText(addressList.get(i).getContaName());
                                    // The default tag stays visible only when isDef is exactly 1;
                                    // INVISIBLE keeps its space so rows stay aligned.
                                    if (addressList.get(i).getIsDef() != 1) {
                                        def.setVisibility(View.INVISIBLE);
                                    }

                                    // Each row's listener needs its own final copy of the index;
                                    // with i = 2 the delete button of the third row always deletes
                                    // addressList.get(2).
                                    final int delPosition = i;
                                    mDel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            initDialog(addressList.get(delPosition));
                                        }
                                    });

                                    final int alterPosition = i;
                                    mAlter.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Intent alter = new Intent(AlterAddressActivity.this, AlterAdrActivity.class);
                                            Bundle bundle = new Bundle();
                                            // Sent under the key "address", which AlterAdrActivity
                                            // reads in its onCreate; request code 1 again routes
                                            // its result to onActivityResult.
                                            bundle.putSerializable("address", (Serializable) addressList.get(alterPosition));
                                            alter.putExtras(bundle);
                                            startActivityForResult(alter, 1);
                                        }
                                    });


                                    mPullToRefreshScrollView.onRefreshComplete();
                                    mAddressList.addView(addressItem);
                                }
                            }
                        });
                    } else {
                        // The popup is posted through mHandler because this code is still on the
                        // worker thread.
                        DialogUtils.showPopMsgInHandleThread(AlterAddressActivity.this, mHandler, "数据获取失败，下拉刷新");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mPullToRefreshScrollView.onRefreshComplete();
                            }
                        });
                    }
                } catch (NetConnectionException e) {
                    // The return does not skip the finally block, so the pull animation still ends
                    // and the dialog still closes after a network error.
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(AlterAddressActivity.this, mHandler, "数据获取失败，下拉刷新");
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(AlterAddressActivity.this, mHandler, "数据获取失败，下拉刷新");
                    return;
                } finally {
                    // Runs on every path, success and failure alike, so the refresh header never
                    // stays stuck even when no rows were built.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mPullToRefreshScrollView.onRefreshComplete();
                        }
                    });
                    // Paired with the show call at the top of the try block, so the dialog closes
                    // whether the request succeeded or threw.
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }

    /**
     * Asks for confirmation and, on OK, deletes the given address on a worker thread. A success
     * reloads the list, and a failure or exception shows a message. Cancel only dismisses the
     * dialog.
     */
    private void initDialog(final Address mAddress) {
        // Not cancelable, so a back press or an outside tap cannot dismiss it; only the two
        // buttons can close it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("提示").setMessage("是否要删除“" + mAddress.getProvinceName() + mAddress.getCityName() + mAddress.getAreaName() + mAddress.getAddress() + "”这条地址").setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDlgEx.simpleModeShowHandleThread();
                            // The address is identified by the user id together with its own id,
                            // both read when the OK button is pressed.
                            JSONObject delUserAdd = BaseDataService.delUserAdd(mUserInfo.getUserId(), mAddress.getAddresId());
                            // As with loading, only code 100 is success; any other code shows the
                            // failure toast without reloading.
                            if (delUserAdd.getInt("code") == 100) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show(AlterAddressActivity.this, "删除成功！", true);
                                        // setRefreshing() only shows the refresh header, so the
                                        // list is reloaded here. The deleted row disappears by
                                        // reloading the whole list from the server, not by
                                        // removing the view locally.
                                        mPullToRefreshScrollView.setRefreshing();
                                        getAddressData();
                                    }
                                });
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.show(AlterAddressActivity.this, "删除失败！", false);
                                    }
                                });
                            }
                        } catch (NetConnectionException e) {
                            e.printStackTrace();
                            // The popup is posted from the worker thread; the return still runs
                            // the finally block that closes the progress dialog.
                            DialogUtils.showPopMsgInHandleThread(AlterAddressActivity.this, mHandler, "删除失败！");
                            return;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            DialogUtils.showPopMsgInHandleThread(AlterAddressActivity.this, mHandler, "删除失败！");
                            return;
                        } finally {
                            progressDlgEx.closeHandleThread();
                        }
                    }
                }).start();
            }
        });
        // A null listener on the negative button just dismisses the dialog without doing anything
        // else.
        builder.setNegativeButton("取消", null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 with RESULT_OK triggers a refresh; a back press from the child
        // screen returns another result code and leaves the current rows unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            //执行获取地址操作
            mPullToRefreshScrollView.setRefreshing();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
