/*
 * Splash screen that starts the app. It sets up JPush and the shared ImageLoader, fetches a launch
 * image from the server, shows it for about two seconds, then asks for location permission and
 * gets a single Baidu location fix. From the location callback it runs a chain of background
 * requests: category data, then recommended categories, then the saved user's data. Each request
 * starts only after the previous one parsed without exception. The chain ends at the login screen
 * or the main frame, or, on any network or JSON failure, closes the splash through loadFailed.
 * Worker threads hand all UI work back through the two main-thread handlers.
 */
package com.valnenix.supermarket_user.activitys;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.MainFrameActivity;
import com.valnenix.supermarket_user.R;
import com.valnenix.supermarket_user.bean.Location;
import com.valnenix.utils.SharedPreferencesUtils;
import com.valnenix.utils.ui.ProgressDialogEx;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LunchActivity extends AppCompatActivity {
    private ImageView lunch;
    /**
     * Both handlers are created while the activity object is built on the main thread, so anything
     * posted to either runs on the UI thread. handler is used only for the timer callback;
     * mHandler is used everywhere else.
     */
    private Handler handler = new Handler();
    private Handler mHandler = new Handler();
    private ProgressDialogEx progressDlgEx;
    /**
     * Created anew in each startLocation call and set to a one-shot request (scan span 0), so it
     * delivers a single fix to the listener registered there.
     */
    private LocationClient mClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lunch);
        //极光推送
        JPushInterface.setDebugMode(true);
        // init registers the app with the push service; setDebugMode(true) above only turns on the
        // library's verbose logging.
        JPushInterface.init(this);
        //图片缓存
        File cacheDir = StorageUtils.getOwnCacheDirectory(this, "imageloader/Cache");
        // Global ImageLoader settings: three worker threads at lowered priority, and a 2 MB
        // frequency-limited memory cache that keeps one size per image. Disk files are named by
        // the MD5 of the URL. Requests run in LIFO order, so the newest request loads first.
        // Downloads use 5 s connect and 30 s read timeouts.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(100)
                .discCache(new UnlimitedDiscCache(cacheDir))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
                .build();
        // ImageLoader must be initialised before any displayImage call, so this runs before the
        // launch request that displays the splash image.
        ImageLoader.getInstance().init(config);

        lunch = (ImageView) findViewById(R.id.lunch);
        // launch() is a network call, so it runs off the main thread. If it throws, loadFailed()
        // tells the user and closes the splash.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Runs on the worker thread; a network failure, or a response without a string
                    // "img", goes to the catch blocks below.
                    JSONObject jsonObject = BaseDataService.launch();
                    final String img = jsonObject.getString("img");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The image URL is the server base address followed by the relative
                            // path from the response; the ImageView is touched here because this
                            // runs on the main thread.
                            ImageLoader.getInstance().displayImage(Define.BASEADDR1 + img, lunch, Define.getDisplayImageOptions());
                            // A new Timer fires once after 2000 ms, so the splash image stays up
                            // about two seconds before location starts. Its callback runs on the
                            // Timer's own thread, hence the post to handler.
                            Timer timer = new Timer();
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Runtime permissions exist from API 23; on older
                                            // versions the install-time grant is enough and
                                            // location starts at once.
                                            if (Build.VERSION.SDK_INT >= 23) {
                                                if (ContextCompat.checkSelfPermission(LunchActivity.this,
                                                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                                    // Request code 250 must match the case in
                                                    // onRequestPermissionsResult, which starts location
                                                    // once the user grants the request.
                                                    ActivityCompat.requestPermissions(LunchActivity.this,
                                                            new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.WRITE_CALENDAR}, 250);
                                                } else {
                                                    startLocation();
                                                }
                                            } else {
                                                startLocation();
                                            }
                                        }
                                    });
                                }
                            };
                            timer.schedule(task, 2000);
                        }
                    });
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                    loadFailed();
                } catch (JSONException e) {
                    e.printStackTrace();
                    loadFailed();
                }
            }
        }).start();
    }

    /**
     * A failed request of the start: the user is told, and the splash closes instead of staying.
     */
    private void loadFailed() {
        // Posted to the main thread because loadFailed is called from worker threads, and both
        // Toast and finish need the UI thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(LunchActivity.this, "数据获取失败，请稍后重试", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 250 is handled here; it is sent both from the splash timer and from the
        // dialog's retry button. Other codes go to the base class.
        switch (requestCode) {
            case 250:
                // Only the first result, coarse location, decides. An empty array, as when the
                // request is cancelled, counts as a refusal.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startLocation();
                    Toast.makeText(this, "感谢您的支持！", Toast.LENGTH_SHORT).show();
                } else {
                    // On refusal, the non-cancelable dialog leaves two ways out. One repeats the
                    // request with the same code, which comes back here; the other closes the
                    // activity.
                    AlertDialog alertDialog = new AlertDialog.Builder(this)
                            .setTitle("重要提示")
                            .setMessage("定位需要您授予权限，谢谢您的支持！")
                            .setCancelable(false)
                            .setPositiveButton("好的", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(LunchActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 250);
                                }
                            })
                            .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Opens the main frame and finishes the splash, so Back does not return to it.
     */
    private void gotoMain() {
        Intent i = new Intent(this, MainFrameActivity.class);
        startActivity(i);
        finish();
    }

    // -----------百度开始---------------------------------

    private void startLocation() {
        mClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 设置是否使用gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setScanSpan(0); // 扫描间隔，单位是毫秒 当小于1000(1s)时，不使用轮询
        option.setIsNeedAddress(true);//是否需要地址信息
        mClient.setLocOption(option);
        // Called by the Baidu SDK with the fix; a null fix is ignored, and the splash then stays
        // where it is.
        mClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation bdLocation) {
                if (bdLocation != null) {
                    // City and coordinates (coordinate1 = latitude, coordinate2 = longitude, in
                    // the bd09ll type set above) go into the Data singleton for other screens.
                    Location location = new Location();
                    location.setCity(bdLocation.getCity());
                    location.setCoordinate1(bdLocation.getLatitude());
                    location.setCoordinate2(bdLocation.getLongitude());
                    Data.getInstance().location = location;
                    // Each request runs on its own new thread, so the network call stays off the
                    // thread that delivered the fix.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                JSONObject jsonData = BaseDataService.categoryIData();
                                DataParser.getCategoryList(jsonData);
                                // The next step is posted to the main thread and started from
                                // there on another worker thread, so category data is parsed
                                // before recommended categories are fetched.
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    JSONObject jsonObject = BaseDataService.categoryRec();
                                                    DataParser.getCategoryRecList(jsonObject);
                                                    // userId and date come from saved preferences; an
                                                    // empty userId means no saved login and goes
                                                    // straight to the login screen.
                                                    final String userId = SharedPreferencesUtils.getString(LunchActivity.this, "userId", "");
                                                    String date = SharedPreferencesUtils.getString(LunchActivity.this, "date", "");
                                                    if ("".equals(userId)) {
                                                        Intent intent = new Intent(LunchActivity.this, LogInActivity.class);
                                                        startActivity(intent);
                                                        finish();
                                                    } else {
                                                        Date nowDate = new Date();
                                                        long newTime = nowDate.getTime();
                                                        // date holds the saved time as milliseconds since
                                                        // the epoch, in text form.
                                                        Long time = new Long(date);
                                                        // Whole days since that time, rounded down by
                                                        // integer division. For example, 8 days ago gives
                                                        // 691200000 / 86400000 = 8, which is over 7 and
                                                        // forces a new login; 7 days 23 hours gives 7 and
                                                        // keeps the session.
                                                        long day = (newTime - time) / (1000 * 60 * 60 * 24);
                                                        if (day > 7) {
                                                            Intent intent = new Intent(LunchActivity.this, LogInActivity.class);
                                                            startActivity(intent);
                                                            finish();
                                                        } else {
                                                            new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        // Checks the saved user with the server. Only code
                                                                        // 100 counts as success, and the user data is parsed
                                                                        // before switching to the main frame.
                                                                        JSONObject jsonObjectData = BaseDataService.userData(userId);
                                                                        int result = jsonObjectData.getInt("code");
                                                                        if (result == 100) {
                                                                            DataParser.getUserInfo(jsonObjectData);
                                                                            gotoMain();
                                                                        } else {
                                                                            // Any other code shows a toast on the main thread
                                                                            // and sends the user to log in again.
                                                                            mHandler.post(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    Toast.makeText(LunchActivity.this, "该用户不存在！", Toast.LENGTH_SHORT).show();
                                                                                    Intent intent = new Intent(LunchActivity.this, LogInActivity.class);
                                                                                    startActivity(intent);
                                                                                    finish();
                                                                                }
                                                                            });
                                                                        }
                                                                    } catch (NetConnectionException e) {
                                                                        e.printStackTrace();
                                                                        loadFailed();
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                        loadFailed();
                                                                    }
                                                                }
                                                            }).start();
                                                        }
                                                    }
                                                } catch (NetConnectionException e) {
                                                    e.printStackTrace();
                                                    loadFailed();
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                    loadFailed();
                                                }

                                            }
                                        }).start();
                                    }
                                });
                            } catch (NetConnectionException e) {
                                // A failure at any step of the chain logs the error and ends the
                                // splash through loadFailed, so no later step runs.
                                e.printStackTrace();
                                loadFailed();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                loadFailed();
                            }
                        }
                    }).start();
                }
            }
        });
        // Starting the client sends the request; the result arrives in the listener registered
        // above.
        mClient.start();
    }

}
