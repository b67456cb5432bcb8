/*
 * Drives the splash screen through its start-up paths and shares the start routine with other
 * tests. startApp builds the splash and takes the first started Intent. When that Intent has no
 * component it is the permission prompt, so startApp grants location and replays the permission
 * result, after which the splash goes on to its real next screen. startLoggedIn stores a login
 * first and then opens the main screen, and the static lunch field keeps the last splash for
 * callers that need it.
 */
package com.valnenix.supermarket_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.valnenix.config.Define;
import com.valnenix.data.Data;
import com.valnenix.supermarket_user.activitys.LogInActivity;
import com.valnenix.supermarket_user.activitys.LunchActivity;
import com.valnenix.utils.SharedPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The splash locates the user, loads the categories and opens the next screen. */
public class StartJobTest extends JobTestBase {

    /** The splash of the last start. */
    static LunchActivity lunch;

    /** Starts the splash, grants location at its prompt (once a test) and returns the screen it opens. */
    public static Intent startApp() throws Exception {
        lunch = Robolectric.buildActivity(LunchActivity.class).setup().get();
        Intent next = nextStarted(lunch);
        // A started Intent without a component is the permission prompt rather than a screen; the
        // splash only moves on once the grant is reported back to it.
        if (next.getComponent() == null) {
            Application app = RuntimeEnvironment.getApplication();
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_CALENDAR);
            // Besides granting on the application, the result is handed to the activity by hand
            // with request code 250, since no system dialog runs here; the following started
            // Intent is then the screen the splash opens.
            lunch.onRequestPermissionsResult(250, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            next = nextStarted(lunch);
        }
        return next;
    }

    @Test
    public void aFailedStartRequestIsShownAndTheSplashCloses() throws Exception {
        String url = Define.BASEURL;
        // Loopback port 1 has no server, so every request of this splash fails; BASEURL is a
        // shared static, which is why its value is kept in url.
        Define.BASEURL = "http://127.0.0.1:1";
        lunch = Robolectric.buildActivity(LunchActivity.class).setup().get();
        waitForToast("数据获取失败，请稍后重试");
        assertTrue(lunch.isFinishing());

        // the launch image loads, the categories after the location fix do not
        Define.BASEURL = url;
        ShadowToast.reset();
        lunch = Robolectric.buildActivity(LunchActivity.class).setup().get();
        nextStarted(lunch);
        // The URL is broken only after the splash's first start has gone through, so the request
        // made after the location result is the one that fails.
        Define.BASEURL = "http://127.0.0.1:1";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        lunch.onRequestPermissionsResult(250, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        waitForToast("数据获取失败，请稍后重试");
        assertTrue(lunch.isFinishing());
    }

    @Test
    public void withoutStoredLoginOpensLogIn() throws Exception {
        Intent next = startApp();
        assertEquals(LogInActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Starts the app with the demo user's stored login and opens the main screen it leads to. */
    public static MainFrameActivity startLoggedIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A stored userId of 1 with the current time as date is what sends the splash to the main
        // screen instead of the login, as the assertion below checks.
        SharedPreferencesUtils.put(app, "userId", "1");
        SharedPreferencesUtils.put(app, "date", "" + System.currentTimeMillis());
        Intent next = startApp();
        assertEquals(MainFrameActivity.class.getName(), next.getComponent().getClassName());
        return open(MainFrameActivity.class, next);
    }

    @Test
    public void withStoredLoginOpensMainScreen() throws Exception {
        startLoggedIn();
        assertEquals("演示用户", Data.getInstance().userInfo.getUserName());
    }
}
