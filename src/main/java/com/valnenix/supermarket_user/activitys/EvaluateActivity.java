/*
 * Lets the user rate an order with one to five stars, write text and attach one cropped photo to
 * each of three slots, then submits the evaluation. The order number comes from the "OrderNum"
 * intent extra. The rating, the text and listBm are sent through BaseDataService.setAddEvaluation
 * on a worker thread, and on success the screen returns RESULT_OK and closes. Tapping a photo slot
 * sets type and opens a picker for the gallery or the camera; both results go through crop. The
 * crop result is then decoded, saved under Define.getPathBase() and stored in listBm for that
 * slot. This flow relies on photoNmae, uritempFile and type staying set across those activity
 * results.
 */
package com.valnenix.supermarket_user.activitys;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.supermarket_user.R;
import com.valnenix.utils.ImageUtils;
import com.valnenix.utils.ui.DialogUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends AppCompatActivity {

    private LinearLayout back;
    private ImageView s1, s2, s3, s4, s5, user1, user2, user3;
    private EditText content;
    private Button ok;
    /**
     * Current rating, from 1 to 5; it starts at 5, so submitting without tapping a star sends 5.
     */
    private int star = 5;
    private String mOrderNum;
    /**
     * Photo slot (1 to 3) that the picker was opened for; it is 0 until a slot is tapped.
     * onActivityResult reads it when the crop returns to choose which entry and view to update.
     */
    private int type = 0;
    /**
     * Raw list of maps with the keys "path", "bitmap" and "type", holding at most one map per slot
     * because a new crop replaces the map with the same type. It is passed unchanged to
     * setAddEvaluation.
     */
    private List listBm = new ArrayList();
    private ProgressDialogEx progressDlgEx;

    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluate);

        progressDlgEx = new ProgressDialogEx(this, mHandler);

        back = (LinearLayout) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mOrderNum = getIntent().getStringExtra("OrderNum");

        content = (EditText) findViewById(R.id.content);
        s1 = (ImageView) findViewById(R.id.s1);
        s1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each star listener fills the stars up to and including its own, empties the rest
                // and sets star; tapping s3 shows three filled and two empty stars and sets star
                // to 3.
                s1.setImageResource(R.mipmap.star);
                s2.setImageResource(R.mipmap.star_empty);
                s3.setImageResource(R.mipmap.star_empty);
                s4.setImageResource(R.mipmap.star_empty);
                s5.setImageResource(R.mipmap.star_empty);
                star = 1;
            }
        });
        s2 = (ImageView) findViewById(R.id.s2);
        s2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                s1.setImageResource(R.mipmap.star);
                s2.setImageResource(R.mipmap.star);
                s3.setImageResource(R.mipmap.star_empty);
                s4.setImageResource(R.mipmap.star_empty);
                s5.setImageResource(R.mipmap.star_empty);
                star = 2;
            }
        });
        s3 = (ImageView) findViewById(R.id.s3);
        s3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                s1.setImageResource(R.mipmap.star);
                s2.setImageResource(R.mipmap.star);
                s3.setImageResource(R.mipmap.star);
                s4.setImageResource(R.mipmap.star_empty);
                s5.setImageResource(R.mipmap.star_empty);
                star = 3;
            }
        });
        s4 = (ImageView) findViewById(R.id.s4);
        s4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                s1.setImageResource(R.mipmap.star);
                s2.setImageResource(R.mipmap.star);
                s3.setImageResource(R.mipmap.star);
                s4.setImageResource(R.mipmap.star);
                s5.setImageResource(R.mipmap.star_empty);
                star = 4;
            }
        });
        s5 = (ImageView) findViewById(R.id.s5);
        s5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                s1.setImageResource(R.mipmap.star);
                s2.setImageResource(R.mipmap.star);
                s3.setImageResource(R.mipmap.star);
                s4.setImageResource(R.mipmap.star);
                s5.setImageResource(R.mipmap.star);
                star = 5;
            }
        });

        content = (EditText) findViewById(R.id.content);
        user1 = (ImageView) findViewById(R.id.user1);
        user1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // type is set before the picker opens so that the later crop result lands in this
                // slot.
                type = 1;
                showPictureSelector();
            }
        });
        user2 = (ImageView) findViewById(R.id.user2);
        user2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 2;
                showPictureSelector();
            }
        });
        user3 = (ImageView) findViewById(R.id.user3);
        user3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type = 3;
                showPictureSelector();
            }
        });
        ok = (Button) findViewById(R.id.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the text is required; photos are optional, and an empty listBm is sent
                // unchanged.
                if ("".equals(content.getText().toString().trim())) {
                    Toast.makeText(EvaluateActivity.this, "请输入评价内容", Toast.LENGTH_SHORT).show();
                    return;
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressDlgEx.simpleModeShowHandleThread();
                            // star is sent as a string such as "4", and the text is read again
                            // from the view on this worker thread.
                            JSONObject jsonObject = BaseDataService.setAddEvaluation(mOrderNum, star + "", content.getText().toString().trim(), listBm);
                            if (jsonObject.getInt("code") == 100) {
                                // On code 100 the toast, the result, the dialog close and finish
                                // all run on the main thread, in that order.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(EvaluateActivity.this, "评价成功", Toast.LENGTH_LONG).show();
                                        setResult(RESULT_OK);
                                        progressDlgEx.close();
                                        finish();
                                    }
                                });
                            } else {
                                // Any other code shows a failure message and the screen stays
                                // open; network and JSON failures are only logged and show no
                                // message.
                                DialogUtils.showPopMsgInHandleThread(EvaluateActivity.this, mHandler, "提交失败");
                            }
                        } catch (NetConnectionException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            // Also runs after success, so the dialog close is requested both here
                            // and in the posted runnable.
                            if (progressDlgEx != null) {
                                progressDlgEx.closeHandleThread();
                            }
                        }
                    }
                }).start();


            }
        });
    }

    /**
     * Request codes shared by startActivityForResult and onActivityResult; PHOTO_REQUEST_CAMERA is
     * also used as the permission request code.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    // 使用系统当前日期加以调整作为照片的名称
    private String photoNmae;
    private File tempFile;
    /**
     * Crop output location; crop sets it and onActivityResult opens it after PHOTO_REQUEST_CUT.
     */
    private Uri uritempFile;
    /**
     * Path under Define.getPathBase() where the decoded crop is saved and which is stored in
     * listBm.
     */
    private String fileUlr;
    private Bitmap bm;

    /**
     * The positive button opens the gallery and the negative button the camera; dismissing the
     * dialog does nothing, and type keeps its value.
     */
    public void showPictureSelector() {
        new AlertDialog.Builder(this).setTitle("提示").setPositiveButton("手机相册", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gallery();
            }
        }).setNegativeButton("拍照", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // On Android 6.0 and later, if camera permission is not granted, this tap only
                    // requests it and does not open the camera.
                    if ((ContextCompat.checkSelfPermission(EvaluateActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                        ActivityCompat.requestPermissions(EvaluateActivity.this, new String[]{Manifest.permission.CAMERA}, PHOTO_REQUEST_CAMERA);
                    } else {

                        camera();
                    }
                } else {

                    camera();
                }
            }
        }).show();
    }

    /**
     * 来自相册
     */
    public void gallery() {
        // A name is generated for gallery picks too, because crop builds its output file from
        // photoNmae.
        photoNmae = getStrFromDate();
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY

        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
    }

    /**
     * 来自相机
     */
    public void camera() {
        // 激活相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可以用，可用进行存储
        if (hasSdcard()) {
            // Without mounted external storage no EXTRA_OUTPUT is set, and photoNmae keeps its
            // earlier value.
            photoNmae = getStrFromDate();
            // The camera writes the full photo to this file in the storage root, and
            // onActivityResult rebuilds the same path from photoNmae to read it back.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), photoNmae)));
        }
        // 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CAMERA
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
    }

    // 判断sdcard是否被挂载
    private boolean hasSdcard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    // 使用当前系统时间作为照片的名称
    public static String getStrFromDate() {
        // Returns the epoch milliseconds plus ".jpg", so two picks made in the same millisecond
        // get the same name.
        Date date = new Date();
        return date.getTime() + ".jpg";
    }

    /**
     * 剪切图片
     */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // 裁剪框的比例，1：1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // 裁剪后输出图片的尺寸大小
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);

        intent.putExtra("scale", true);
        // 图片格式
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);// 取消人脸识别
        // The output name is photoNmae with another ".jpg" appended, e.g. "<millis>.jpg.jpg", in
        // the external storage root; fileUlr later uses photoNmae without that suffix.
        uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/" + photoNmae + ".jpg");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
        // This second put replaces the earlier "outputFormat" value with the enum constant's name,
        // "JPEG".
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * 处理拍照、相册、裁剪的返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A gallery result is cropped only when data is non-null; resultCode is not checked here.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                // 得到图片的Uri
                Uri uri = data.getData();
                crop(uri);
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {
            // A cancelled capture skips the crop.
            if (resultCode != RESULT_CANCELED) {
                // Rebuilds the camera's output file from photoNmae, so it depends on camera()
                // having set that name in the same flow.
                if (hasSdcard()) {
                    tempFile = new File(
                            Environment.getExternalStorageDirectory(),
                            photoNmae);
                    crop(Uri.fromFile(tempFile));
                }
            }

        } else if (requestCode == PHOTO_REQUEST_CUT) {
            if (resultCode != RESULT_CANCELED) {
                // The save path is the app's base path plus photoNmae, e.g. the base followed by
                // "<millis>.jpg".
                fileUlr = Define.getPathBase() + photoNmae;
                try {
                    // Decodes the crop output from uritempFile; an IOException shows a toast and
                    // returns before any slot changes.
                    InputStream in = getContentResolver().openInputStream(uritempFile);
                    bm = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The three blocks differ only in their target view. Each saves bm as a JPEG at
                // quality 100 to fileUlr, builds a map for the current type, removes the earlier
                // map with that type and adds the new one. Choosing slot 2 twice therefore leaves
                // a single slot-2 entry holding the latest picture.
                if (type == 1) {
                    ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(), bm.getHeight(), 100);
                    Map map = new HashMap();
                    map.put("path", fileUlr);
                    map.put("bitmap", bm);
                    map.put("type", type);
                    for (int i = 0; i < listBm.size(); i++) {
                        Map cmap = (Map) listBm.get(i);
                        // Inside the loop this local type hides the field; the comparison is
                        // against the map's "type" entry, which holds the field's value.
                        int type = (Integer) cmap.get("type");
                        if (type == (Integer) map.get("type")) {
                            listBm.remove(cmap);
                        }
                    }
                    listBm.add(map);
                    showImg(user1, bm);
                }
                if (type == 2) {
                    ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(), bm.getHeight(), 100);
                    Map map = new HashMap();
                    map.put("path", fileUlr);
                    map.put("bitmap", bm);
                    map.put("type", type);
                    for (int i = 0; i < listBm.size(); i++) {
                        Map cmap = (Map) listBm.get(i);
                        int type = (Integer) cmap.get("type");
                        if (type == (Integer) map.get("type")) {
                            listBm.remove(cmap);
                        }
                    }
                    listBm.add(map);
                    showImg(user2, bm);
                }
                if (type == 3) {
                    ImageUtils.saveJPEGImage(fileUlr, bm, bm.getWidth(), bm.getHeight(), 100);
                    Map map = new HashMap();
                    map.put("path", fileUlr);
                    map.put("bitmap", bm);
                    map.put("type", type);
                    for (int i = 0; i < listBm.size(); i++) {
                        Map cmap = (Map) listBm.get(i);
                        int type = (Integer) cmap.get("type");
                        if (type == (Integer) map.get("type")) {
                            listBm.remove(cmap);
                        }
                    }
                    listBm.add(map);
                    showImg(user3, bm);
                }
            }
        }
    }

    /**
     * Puts the chosen picture into the slot's view; the stored copy stays in listBm.
     */
    public void showImg(ImageView view1, Bitmap bm) {
        view1.setImageBitmap(bm);
    }

}
