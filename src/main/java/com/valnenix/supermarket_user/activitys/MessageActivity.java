/*
 * Sends a feedback message for the logged-in user. The button checks the trimmed text, then a
 * worker thread posts it to the server with the progress dialog shown. On code 100 a toast is
 * shown and the page closes; on other codes an error popup appears and the text stays for another
 * try.
 */
package com.valnenix.supermarket_user.activitys;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.supermarket_user.R;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import org.json.JSONException;
import org.json.JSONObject;

/*留言*/
public class MessageActivity extends AppCompatActivity {

    private LinearLayout back;
    private EditText content;//留言内容
    private Button ok;//提交
    private ProgressDialogEx progressDlgEx;
    /**
     * Created on the main thread, so posted Runnables run on the UI thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        progressDlgEx = new ProgressDialogEx(this, mHandler);
        init();
    }

    private void init() {
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        content = (EditText) findViewById(R.id.content);
        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text of only whitespace counts as empty and is not sent.
                if ("".equals(content.getText().toString().trim())) {
                    Toast.makeText(MessageActivity.this, "请输入留言内容！", Toast.LENGTH_SHORT).show();
                } else {
                    // The trimmed text is sent, so leading and trailing spaces never reach the
                    // server.
                    send(content.getText().toString().trim());
                }
            }
        });
    }

    private void send(final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    // Blocks the worker thread until the server answers or NetConnectionException
                    // is thrown.
                    JSONObject jsonData = BaseDataService.setAddFeedBack(Data.getInstance().userInfo.getUserId(), text);
                    if (jsonData.getInt("code") == 100) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(MessageActivity.this, "留言成功，感谢您的反馈！", Toast.LENGTH_SHORT).show();
                                // The page closes only after a successful send.
                                finish();
                            }
                        });
                    } else {
                        // On failure the page stays open and keeps the typed text.
                        DialogUtils.showPopMsgInHandleThread(MessageActivity.this, mHandler, "留言失败，请稍后再试！");
                    }
                } catch (NetConnectionException e) {
                    // A network error is only printed; no message is shown and the page stays
                    // open.
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so the dialog closes on every outcome, including exceptions.
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }
}
