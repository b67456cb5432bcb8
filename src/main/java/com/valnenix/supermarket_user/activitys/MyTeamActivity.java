/*
 * Team screen: on a worker thread it requests the current user's team from the server and parses
 * it into a list of College groups. Back on the main thread it shows the groups in an expandable
 * list, or a toast when the list is empty. A progress dialog covers the request.
 */
package com.valnenix.supermarket_user.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.adapters.SimpleExpandableListViewAdapter;
import com.valnenix.supermarket_user.bean.College;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTeamActivity extends AppCompatActivity {
    private LinearLayout back;
    private ExpandableListView tree_view_simple;
    private ProgressDialogEx progressDlgEx;
    private Handler mHandler = new Handler();
    private List<College> colleges;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_team);
        progressDlgEx = new ProgressDialogEx(this, mHandler);
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tree_view_simple = (ExpandableListView) findViewById(R.id.tree_view_simple);
        // Custom drawable for the expand/collapse arrow of each group row.
        tree_view_simple.setGroupIndicator(getResources().getDrawable(R.drawable.expandablelistviewselector));
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    // Needs a logged-in user in the Data singleton; the user id selects whose team
                    // is fetched.
                    JSONObject jsonObject = BaseDataService.getTeam(Data.getInstance().userInfo.getUserId());
                    int result = jsonObject.getInt("code");
                    // Only code 100 leads to display; any other code ends quietly, with the dialog
                    // closed and the list empty.
                    if (result == 100) {
                        colleges = DataParser.getCollege(jsonObject);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // An empty team leaves no adapter on the list and shows a hint
                                // instead.
                                if (colleges.size()!=0){
                                    SimpleExpandableListViewAdapter adapter = new SimpleExpandableListViewAdapter(colleges,MyTeamActivity.this);
                                    tree_view_simple.setAdapter(adapter);
                                }else{
                                    Toast.makeText(MyTeamActivity.this, "您尚未拥有自己的团队，分享应用拥有自己的团队", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } catch (NetConnectionException e) {
                    // Network and JSON errors are only logged; the screen stays empty.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the dialog on every path, including errors and non-100 codes.
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }
}
