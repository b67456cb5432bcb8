/*
 * Edits the logged-in user's profile: nickname, sex, real name and ID card number, plus the avatar
 * and a link to the phone-number page. On start it shows cached values, then a worker thread loads
 * the profile from the server and posts the values to the views through mHandler. Saving or
 * uploading an avatar sends the data, reloads the profile into the shared Data.userInfo, and sets
 * RESULT_OK so the caller can refresh. Each network call runs on its own thread with the progress
 * dialog open, and closes the dialog in finally.
 */
package com.valnenix.supermarket_user.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.R;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import de.hdodenhof.circleimageview.CircleImageView;

/*个人资料*/
public class AlterResumeActivity extends AppCompatActivity {

    private static final int PHOTO_REQUEST_GALLERY = 1;// 从相册中选择头像
    private static final int ACCOUNT_REQUEST = 2;// 修改手机号

    private LinearLayout back;
    private LinearLayout iconLayout;//头像
    private CircleImageView icon;
    private EditText userName;//昵称
    private RadioButton man, woman;//性别 1男 0女
    private EditText realName;//真实姓名
    private EditText idCard;//身份证号
    private LinearLayout account;//手机号
    private Button ok;//保存
    /**
     * 地区和地址在本页不修改，按服务器返回的原值提交
     */
    private String mProvinceId = "", mCityId = "", mAreaId = "", mAddress = "";
    /**
     * Shown and closed from worker threads; it uses mHandler to reach the UI thread.
     */
    private ProgressDialogEx progressDlgEx;
    /**
     * Created while the activity is built on the main thread, so every Runnable posted to it runs
     * on the UI thread and may touch views.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_resume);
        progressDlgEx = new ProgressDialogEx(this, mHandler);
        init();
        // Runs after init because its posted Runnable writes into the views that init looks up.
        getUserData();
    }

    private void init() {
        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        icon = (CircleImageView) findViewById(R.id.icon);
        // Assumes a user is logged in: userInfo must be non-null here and in every method below.
        ImageLoader.getInstance().displayImage(Define.BASEADDR1 + Data.getInstance().userInfo.getIcon(), icon, Define.getDisplayImageOptions());
        iconLayout = (LinearLayout) findViewById(R.id.iconLayout);
        iconLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 激活系统图库，选择一张图片
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
            }
        });
        userName = (EditText) findViewById(R.id.userName);
        // Shows the cached nickname at once; getUserData replaces it when the server answers.
        userName.setText(Data.getInstance().userInfo.getUserName());
        man = (RadioButton) findViewById(R.id.man);
        woman = (RadioButton) findViewById(R.id.woman);
        realName = (EditText) findViewById(R.id.realName);
        idCard = (EditText) findViewById(R.id.idCard);
        account = (LinearLayout) findViewById(R.id.account);
        account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AlterResumeActivity.this, AccountActivity.class);
                startActivityForResult(intent, ACCOUNT_REQUEST);
            }
        });
        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A nickname of only spaces counts as empty, so nothing is sent.
                if ("".equals(userName.getText().toString().trim())) {
                    Toast.makeText(AlterResumeActivity.this, "请输入昵称！", Toast.LENGTH_SHORT).show();
                } else {
                    updataUser();
                }
            }
        });
    }

    /*获取用户资料*/
    private void getUserData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    // Network call on the worker thread; a failure throws NetConnectionException
                    // and leaves the views as they are.
                    final JSONObject jsonData = BaseDataService.userData(Data.getInstance().userInfo.getUserId());
                    // Code 100 means success; for any other code the form keeps the cached
                    // nickname and the region fields stay "".
                    if (jsonData.getInt("code") == 100) {
                        // Refreshes the shared userInfo so other pages see the latest profile.
                        DataParser.getUserInfo(jsonData);
                        // optString returns "" for a missing key, so these fields are never null
                        // when updataUser sends them back.
                        mProvinceId = jsonData.optString("provinceId");
                        mCityId = jsonData.optString("cityId");
                        mAreaId = jsonData.optString("areaId");
                        mAddress = jsonData.optString("address");
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                userName.setText(jsonData.optString("userName"));
                                // If sex is neither "1" nor "0", both buttons stay unchecked and
                                // updataUser would send "".
                                man.setChecked("1".equals(jsonData.optString("sex")));
                                woman.setChecked("0".equals(jsonData.optString("sex")));
                                realName.setText(jsonData.optString("realName"));
                                idCard.setText(jsonData.optString("idCard"));
                            }
                        });
                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the dialog on success, on a failing code and on an exception alike.
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }

    /*修改用户资料*/
    private void updataUser() {
        // Read on the UI thread before the worker starts: "1" for man, "0" for woman, "" when
        // neither is checked.
        final String sex = man.isChecked() ? "1" : (woman.isChecked() ? "0" : "");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    String userId = Data.getInstance().userInfo.getUserId();
                    // Region and address are the values kept by getUserData, so they are sent back
                    // unchanged; if that load failed they are "".
                    JSONObject jsonData = BaseDataService.updataUser(userId, userName.getText().toString().trim(), sex,
                            realName.getText().toString().trim(), mProvinceId, mCityId, mAreaId, mAddress, idCard.getText().toString().trim());
                    if (jsonData.getInt("code") == 100) {
                        // Reloads the profile so Data.userInfo matches what was saved; if this
                        // second call fails, success is still shown with the old cached data.
                        JSONObject userData = BaseDataService.userData(userId);
                        if (userData.getInt("code") == 100) {
                            DataParser.getUserInfo(userData);
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(AlterResumeActivity.this, "资料修改成功", Toast.LENGTH_SHORT).show();
                                // RESULT_OK tells the calling page the profile changed; finish
                                // closes this page after the toast.
                                setResult(RESULT_OK);
                                finish();
                            }
                        });
                    } else {
                        // Any code other than 100 shows this message through mHandler; network and
                        // JSON errors only print a stack trace.
                        DialogUtils.showPopMsgInHandleThread(AlterResumeActivity.this, mHandler, "资料修改失败");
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

    /*上传头像：把选中的图片复制到缓存目录，再按路径上传*/
    private void setEditicon(final Uri uri) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();
                    // The same cache file is overwritten on every upload, so only the latest
                    // picked image is kept.
                    File file = new File(getCacheDir(), "icon.jpg");
                    // The picked image is a content Uri, so it is read through the ContentResolver
                    // and copied to a real file path for the upload.
                    InputStream in = getContentResolver().openInputStream(uri);
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        // read returns -1 at end of stream; each pass writes only the len bytes
                        // read, never the whole buffer.
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        // Both streams are closed even when the copy fails; the IOException then
                        // reaches the catch below.
                        in.close();
                        out.close();
                    }
                    // The upload takes a list of maps, each with the file path under "path"; one
                    // map is sent here.
                    Map map = new HashMap();
                    map.put("path", file.getPath());
                    List listBm = new ArrayList();
                    listBm.add(map);
                    String userId = Data.getInstance().userInfo.getUserId();
                    JSONObject jsonData = BaseDataService.setEditicon(userId, listBm);
                    if (jsonData.getInt("code") == 100) {
                        JSONObject userData = BaseDataService.userData(userId);
                        if (userData.getInt("code") == 100) {
                            DataParser.getUserInfo(userData);
                        }
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Loads the new icon path from the refreshed userInfo; if the
                                // reload failed, the old icon is shown again.
                                ImageLoader.getInstance().displayImage(Define.BASEADDR1 + Data.getInstance().userInfo.getIcon(), icon, Define.getDisplayImageOptions());
                                Toast.makeText(AlterResumeActivity.this, "头像修改成功", Toast.LENGTH_SHORT).show();
                                // Unlike a save, the page stays open so the user can go on
                                // editing.
                                setResult(RESULT_OK);
                            }
                        });
                    } else {
                        DialogUtils.showPopMsgInHandleThread(AlterResumeActivity.this, mHandler, "头像修改失败");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    DialogUtils.showPopMsgInHandleThread(AlterResumeActivity.this, mHandler, "图片读取失败");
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery may return no data, for example when the user backs out, so the Uri is
        // checked before use.
        if (requestCode == PHOTO_REQUEST_GALLERY && resultCode == RESULT_OK && data != null && data.getData() != null) {
            setEditicon(data.getData());
        } else if (requestCode == ACCOUNT_REQUEST && resultCode == RESULT_OK) {
            // 手机号已修改；AccountActivity 已重新获取用户资料，获取失败时显示的仍是旧资料
            setResult(RESULT_OK);
        }
        // Passed on so any fragments also get the result.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
