/*
 * Stand-in for com.baidu.location.LocationClient (not served by any registry): the location
 * device. start() gives ONE fix to every registered listener, later on the main thread. The fix
 * is taken from system properties when start() is called:
 *   location.city       (default "深圳市")
 *   location.latitude   (default 22.543)
 *   location.longitude  (default 114.057)
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String PROP_CITY = "location.city";
    private static final String PROP_LATITUDE = "location.latitude";
    private static final String PROP_LONGITUDE = "location.longitude";

    private static final String DEFAULT_CITY = "深圳市";
    private static final double DEFAULT_LATITUDE = 22.543;
    private static final double DEFAULT_LONGITUDE = 114.057;

    private LocationClientOption mOption;
    private List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public LocationClient(Context context) {
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /** Delivers one fix, asynchronously, on the main thread. */
    public void start() {
        final BDLocation location = new BDLocation(
                System.getProperty(PROP_CITY, DEFAULT_CITY),
                readDouble(PROP_LATITUDE, DEFAULT_LATITUDE),
                readDouble(PROP_LONGITUDE, DEFAULT_LONGITUDE));
        final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>(mListeners);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (BDLocationListener listener : listeners) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    private static double readDouble(String key, double defaultValue) {
        String value = System.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
