package com.valnenix.supermarket_user;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.bean.Location;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the server replacement for each test, points the app at it and clears the app's session
 * state; helpers wait for the app's worker threads as a user waits for the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    protected LocalServer server;

    @Before
    public void startServer() throws Exception {
        server = LocalServer.start(0);
        Define.SERVICE_BASEURL = server.url();
        Define.BASEURL = server.url();
        Define.BASEADDR = server.url();
        Define.BASEADDR1 = server.url() + "/FileManagerService/img/";
        Field instance = Data.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The server replacement's state: while a test holds its lock, the server answers nothing. */
    protected Object serverState() throws Exception {
        Field backend = LocalServer.class.getDeclaredField("backend");
        backend.setAccessible(true);
        return backend.get(server);
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Waits for the next activity that the given one starts. */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(activity).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Opens the screen the intent names, as the system would. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits until the latest toast reads the text. */
    public static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Waits until the screen is finishing. */
    public static void waitFinishing(final Activity a) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        });
    }

    /** The demo user logged in and located, as the splash leaves the session. */
    public static void loginDemoUser() throws Exception {
        DataParser.getUserInfo(BaseDataService.userData("1"));
        Location location = new Location();
        location.setCity("深圳市");
        location.setCoordinate1(22.543);
        location.setCoordinate2(114.057);
        Data.getInstance().location = location;
    }

    /** The text of the TextView with the id. */
    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Types the text into the EditText with the id. */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Waits until the view shows the text. */
    public static void waitForText(final View view, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView tv = (TextView) view.findViewById(id);
                return tv != null && tv.getText().toString().contains(text);
            }
        });
    }

    /** Waits until the pull view's refresh is over. */
    public static void waitForRefreshDone(final PullToRefreshScrollView pull) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !pull.isRefreshing();
            }
        });
    }
}
