/*
 * Drives the notice screens, the update check and the hotline against the local server that the
 * base class starts, with Robolectric standing in for the device. Each test taps a control, takes
 * the Intent the screen started, opens that screen itself, and polls the main looper until the
 * worker threads' results reach the views. The dialog, message, permission and version helpers are
 * shared by the update and calling tests. The installed version must be set before a check runs
 * for an offer to appear. Granted permissions are reported back to the activity by hand, since
 * nothing here answers its request.
 */
package com.valnenix.supermarket_user;

import static com.valnenix.supermarket_user.TeamJobTest.next;
import static com.valnenix.supermarket_user.TeamJobTest.row;
import static com.valnenix.supermarket_user.TeamJobTest.rows;
import static com.valnenix.supermarket_user.TeamJobTest.text;
import static com.valnenix.supermarket_user.TeamJobTest.userTab;
import static com.valnenix.supermarket_user.TeamJobTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.supermarket_user.activitys.NewsCenterActivity;
import com.valnenix.supermarket_user.activitys.OrderNewsActivity;
import com.valnenix.supermarket_user.activitys.OrderNewsDetailsActivity;
import com.valnenix.supermarket_user.activitys.SellNewsActivity;
import com.valnenix.supermarket_user.activitys.SellNewsDetailsActivity;
import com.valnenix.supermarket_user.activitys.SystemNewsActivity;
import com.valnenix.supermarket_user.activitys.SystemNewsDetailsActivity;
import com.valnenix.supermarket_user.activitys.UpdateActivity;
import com.valnenix.supermarket_user.activitys.WithDrawNewsActivity;
import com.valnenix.supermarket_user.activitys.WithDrawNewsDetailsActivity;
import com.valnenix.supermarket_user.adapters.NewsFragmentPagerAdapter;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The four kinds of notices, the update check, the hotline. */
public class NoticeJobTest extends JobTestBase {

    /** Waits for a support AlertDialog other than the previous one to show. */
    static AlertDialog dialog(final Dialog previous) throws Exception {
        // Polling is needed because the dialog is shown from a callback that only runs once the
        // looper is idled; passing null accepts any showing AlertDialog.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                // Excluding the previous dialog lets a test wait for a second dialog after
                // dismissing the first, since the first may still be the latest until the new one
                // is shown.
                return d instanceof AlertDialog && d != previous && d.isShowing();
            }
        });
        // The wait guaranteed that the latest dialog is an AlertDialog, so this cast holds when
        // the method returns.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog d) {
        // android.R.id.message is the framework's message view inside an AlertDialog, so this
        // reads the body text set on the dialog.
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    static void waitForRequest(final Activity activity, final String permission) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Only the first permission of the most recent request is compared.
                return permission.equals(shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            }
        });
    }

    /** The version the installed app reports. */
    static void installed(String version) {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric lets the package's own PackageInfo be changed, so the app reads this as its
        // installed version; "0.9" is below the "1.0" offered, which makes the check offer the
        // update.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = version;
    }

    /** Accepts the offer of version 1.0 and returns the installer Intent for the downloaded package. */
    static Intent acceptUpdate(Activity activity, String apk) throws Exception {
        // FileProvider keeps its roots in a static cache; each test has a fresh files directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        AlertDialog offer = dialog(null);
        // The offer must name the version the server reports.
        assertTrue(message(offer).contains("1.0"));
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The installer Intent is matched by its action and must carry the package-archive MIME
        // type.
        Intent install = next(activity, Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        Uri uri = install.getData();
        // The Uri is the failure message so a mismatch shows it in full; only its last segment,
        // the file name, is compared.
        assertTrue(uri.toString(), uri.getLastPathSegment().equals(apk));
        // A non-empty file in the external files directory shows that the download wrote bytes,
        // not merely that an Intent was sent.
        assertTrue(new File(activity.getExternalFilesDir(null), apk).length() > 0);
        return install;
    }

    @Test
    public void orderNoticeOpensAndIsThenMarkedRead() throws Exception {
        MainFrameActivity main = userTab("1");
        main.findViewById(R.id.MyInformation).performClick();
        NewsCenterActivity hub = open(NewsCenterActivity.class, next(main, NewsCenterActivity.class));
        // The other three kinds are only checked to start their screens; none of those screens is
        // opened.
        int[] kinds = {R.id.withdrawNews, R.id.sellNews, R.id.systemNews};
        Class<?>[] screens = {WithDrawNewsActivity.class, SellNewsActivity.class, SystemNewsActivity.class};
        for (int i = 0; i < kinds.length; i++) {
            hub.findViewById(kinds[i]).performClick();
            next(hub, screens[i]);
        }
        hub.findViewById(R.id.orderNews).performClick();
        // A controller is kept instead of using open so the list screen can later be paused,
        // stopped and brought back.
        ActivityController<OrderNewsActivity> c =
                Robolectric.buildActivity(OrderNewsActivity.class, next(hub, OrderNewsActivity.class)).setup();
        final View list = c.get().findViewById(R.id.orderNewsGroup);
        // Rows arrive from a worker thread, so the list is empty until the looper has run the
        // result.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) > 0;
            }
        });
        View row = row(list, 0);
        // A visible readType marker shows that the notice is still unread.
        assertEquals(View.VISIBLE, row.findViewById(R.id.readType).getVisibility());
        String title = text(row, R.id.title);
        String num = text(row, R.id.orderNum);
        assertTrue(num, num.startsWith("单号：2024030110000"));
        row.performClick();
        OrderNewsDetailsActivity detail =
                open(OrderNewsDetailsActivity.class, next(c.get(), OrderNewsDetailsActivity.class));
        // The detail loads asynchronously; its newType view shows the title from the list row once
        // the load is done.
        waitForText(detail.getWindow().getDecorView(), R.id.newType, title);
        assertEquals(num, text(detail, R.id.orderNum));
        assertEquals(text(row, R.id.content), text(detail, R.id.type));
        // Taking the list screen through stop and restart is what makes it show the notice as
        // read; without it the row keeps its unread marker.
        c.pause().stop();
        c.restart().resume();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row is looked up again on each poll because the list may rebuild its views
                // after restarting.
                return row(list, 0).findViewById(R.id.readType).getVisibility() == View.INVISIBLE;
            }
        });
        // The same title at position 0 shows the read mark belongs to the notice that was opened,
        // not to a reordered list.
        assertEquals(title, text(row(list, 0), R.id.title));
    }

    @Test
    public void withdrawalNoticesAreSortedIntoTabsByStatus() throws Exception {
        loginDemoUser();
        WithDrawNewsActivity screen = open(WithDrawNewsActivity.class, new Intent());
        final ViewPager pager = (ViewPager) screen.findViewById(R.id.vp_fragment);
        int[] tabs = {R.id.all, R.id.success, R.id.waiting, R.id.fail};
        // Expected rows per tab: all holds 2, made of 1 succeeded, 0 waiting and 1 failed.
        int[] counts = {2, 1, 0, 1};
        View page = null;
        for (int i = 0; i < tabs.length; i++) {
            screen.findViewById(tabs[i]).performClick();
            // Each tab's position in tabs must equal the pager page it selects.
            assertEquals(i, pager.getCurrentItem());
            final int tab = i;
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The fragment's view stays null until the pager has created and attached that
                    // page.
                    return ((NewsFragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView() != null;
                }
            });
            page = ((NewsFragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
            // After the loop, page is the last tab, the failed one, so row 0 below is the failed
            // withdrawal.
            waitForRows(page, counts[i]);
        }
        View failed = row(page, 0);
        assertEquals("提现失败", text(failed, R.id.title));
        String to = text(failed, R.id.orderNum);
        assertTrue(to, to.startsWith("提现到：支付宝("));
        failed.performClick();
        WithDrawNewsDetailsActivity detail =
                open(WithDrawNewsDetailsActivity.class, next(screen, WithDrawNewsDetailsActivity.class));
        // The detail shows the destination without the row's label, so that prefix's length is cut
        // off before comparing.
        waitForText(detail.getWindow().getDecorView(), R.id.TXType, to.substring("提现到：".length()));
        assertTrue(text(detail, R.id.type).contains("审核未通过"));
    }

    @Test
    public void salesAndSystemNoticesShowTheirOwnRows() throws Exception {
        loginDemoUser();
        // Code 100 is the success code this call must return; the transfer creates the single
        // sales notice before the screen opens.
        assertEquals(100, BaseDataService.sendBalance("1", "13900000000", "10", "123456").getInt("code"));
        SellNewsActivity sell = open(SellNewsActivity.class, new Intent());
        View list = sell.findViewById(R.id.sellNewsGroup);
        waitForRows(list, 1);
        View row = row(list, 0);
        assertEquals("白积分转赠成功", text(row, R.id.title));
        // Sales rows hide the orderNum line that order rows show.
        assertEquals(View.GONE, row.findViewById(R.id.orderNum).getVisibility());
        row.performClick();
        SellNewsDetailsActivity sellDetail = open(SellNewsDetailsActivity.class, next(sell, SellNewsDetailsActivity.class));
        waitForText(sellDetail.getWindow().getDecorView(), R.id.type, "您已向13900000000转赠10");

        SystemNewsActivity system = open(SystemNewsActivity.class, new Intent());
        // The system screen's list uses the same sellNewsGroup id as the sales screen.
        list = system.findViewById(R.id.sellNewsGroup);
        waitForRows(list, 2);
        // The title is compared exactly, leading spaces included.
        assertEquals("     春节配送通知", text(row(list, 0), R.id.title));
        row = row(list, 1);
        // The second system row has no image, so its img view is gone.
        assertEquals(View.GONE, row.findViewById(R.id.img).getVisibility());
        row.performClick();
        SystemNewsDetailsActivity systemDetail =
                open(SystemNewsDetailsActivity.class, next(system, SystemNewsDetailsActivity.class));
        waitForText(systemDetail.getWindow().getDecorView(), R.id.newType, "系统通知");
        assertEquals("欢迎使用本商城，祝您购物愉快！", text(systemDetail, R.id.type));
    }

    @Test
    public void unknownNoticeSaysBusyAndCloses() throws Exception {
        loginDemoUser();
        OrderNewsDetailsActivity detail =
                open(OrderNewsDetailsActivity.class, new Intent().putExtra("noticeId", "0"));
        waitForToast("抱歉，系统繁忙！");
        // By the time the toast is seen the screen must already be finishing.
        assertTrue(detail.isFinishing());
    }

    @Test
    public void manualCheckSaysLatestOrInstallsTheDownload() throws Exception {
        MainFrameActivity main = userTab("1");
        main.findViewById(R.id.update).performClick();
        UpdateActivity update = open(UpdateActivity.class, next(main, UpdateActivity.class));
        // Before any version is set, the installed version is not older than the server's, so the
        // first check only toasts that it is current.
        update.findViewById(R.id.ok).performClick();
        waitForToast("当前版本是最新版本");
        installed("0.9");
        update.findViewById(R.id.ok).performClick();
        // This path saves the package as app.apk, while the start-up check saves it as shop.apk.
        acceptUpdate(update, "app.apk");
    }

    @Test
    public void startCheckRunsOnceStorageIsGranted() throws Exception {
        MainFrameActivity main = StartJobTest.startLoggedIn();
        waitForRequest(main, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The version is lowered before the grant, because delivering the grant is what starts the
        // check.
        installed("0.9");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is set in the shadow and then delivered to the activity by hand, since no
        // system answers the request.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        acceptUpdate(main, "shop.apk");
    }

    @Test
    public void hotlineIsDialledOnceCallingIsAllowed() throws Exception {
        MainFrameActivity main = userTab("1");
        main.findViewById(R.id.phone).performClick();
        AlertDialog ask = dialog(null);
        assertEquals("400-800-8888", message(ask));
        // In this dialog the negative button is the one that goes on to request calling
        // permission.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForRequest(main, Manifest.permission.CALL_PHONE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.CALL_PHONE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // The call Intent is only sent after the granted result has been delivered.
        Intent call = next(main, Intent.ACTION_CALL);
        assertEquals("tel:400-800-8888", call.getDataString());
    }

    @Test
    public void refusedCallPermissionAsksAgainOrGivesUp() throws Exception {
        MainFrameActivity main = userTab("1");
        String[] call = {Manifest.permission.CALL_PHONE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // A denial is delivered directly, and the activity answers it with an explanation dialog.
        main.onRequestPermissionsResult(1, call, denied);
        AlertDialog ask = dialog(null);
        assertEquals("拨打电话需要您授予权限，谢谢您的支持！", message(ask));
        // The positive button requests the permission again.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForRequest(main, Manifest.permission.CALL_PHONE);
        main.onRequestPermissionsResult(1, call, denied);
        // The second denial brings up a new dialog, found by excluding the first; its negative
        // button gives up and shows the refusal toast.
        dialog(ask).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitForToast("拨打电话授权已拒绝！");
    }
}
