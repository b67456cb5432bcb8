/*
 * Stand-in for cn.jpush.android.api.JPushInterface (not served by any registry): the push
 * service entry point. No push service is reached: init and setDebugMode only note their
 * arguments, and setAliasAndTags answers "set" (code 0) to its callback on the main thread.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

public class JPushInterface {

    private static final String TAG = "JPushInterface";

    private static boolean sDebug = false;

    private JPushInterface() {
    }

    public static void setDebugMode(boolean debug) {
        sDebug = debug;
    }

    public static void init(Context context) {
        if (sDebug) {
            Log.d(TAG, "init (stand-in, no push service)");
        }
    }

    /** Answers through the callback, later on the main thread, with code 0 (alias set). */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
            final TagAliasCallback callback) {
        if (sDebug) {
            Log.d(TAG, "setAliasAndTags alias=" + alias);
        }
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
