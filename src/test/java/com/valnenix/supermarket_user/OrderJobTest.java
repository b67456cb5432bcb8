/*
 * Drives the buyer's order screens under Robolectric against the seeded demo data. It covers the
 * order centre's status tabs, an order's details and tracking tabs, and the actions the detail
 * page offers: cancel, pay, confirm receipt, return and review. Helpers open a detail page by
 * order number through detail, find a tab's view by fragment class through page, tap the latest
 * AlertDialog through confirm, and read an order's stored state from BaseDataService through
 * state. Each test can then check both what the screen shows and what the data layer ends with.
 * Several tests open a second, stale screen for the same order before acting, then show that
 * repeating the action from it is refused and leaves that screen open.
 */
package com.valnenix.supermarket_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valnenix.data.BaseDataService;
import com.valnenix.supermarket_user.activitys.EvaluateActivity;
import com.valnenix.supermarket_user.activitys.OrderCenterActivity;
import com.valnenix.supermarket_user.activitys.OrderDetailsActivity;
import com.valnenix.supermarket_user.activitys.OrderPayActivity;
import com.valnenix.supermarket_user.activitys.ReturnGoodsActivity;
import com.valnenix.supermarket_user.fragment.OrderDetailsFragment;
import com.valnenix.supermarket_user.fragment.StateFragment;
import com.valnenix.supermarket_user.fragment.StateOrderFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My orders by status, an order's details and tracking, and what the detail page lets the buyer do. */
public class OrderJobTest extends JobTestBase {

    /** The goods rows of the order list the centre shows, once it holds n of them. */
    static List<View> rows(final OrderCenterActivity center, final int n) throws Exception {
        // Filled inside the check and read after waitFor returns, so it is final for the anonymous
        // Callable to capture it.
        final List<View> rows = new ArrayList<View>();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Cleared at the start of every run of the check, so a repeated run never appends
                // rows on top of an earlier partial list.
                rows.clear();
                ViewPager pager = (ViewPager) center.findViewById(R.id.vp_fragment);
                // Takes the fragment of the pager's current page from its adapter; that fragment's
                // view is null until it has been laid out, which the next check treats as not
                // ready.
                View page = ((StateFragment) ((FragmentPagerAdapter) pager.getAdapter())
                        .getItem(pager.getCurrentItem())).getView();
                if (page == null) {
                    return false;
                }
                ViewGroup list = (ViewGroup) page.findViewById(R.id.xListView);
                // The R.id.xListView view is cast to a ListView; its adapter may still be null
                // before the list loads, and the loop condition covers that case.
                ListAdapter adapter = ((ListView) list).getAdapter();
                for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                    // Each row is built fresh with a null convertView; rows without a stateOrder
                    // view, such as any header or footer the adapter adds, are skipped.
                    View row = adapter.getView(i, null, list);
                    if (row != null && row.findViewById(R.id.stateOrder) != null) {
                        rows.add(row);
                    }
                }
                // True only for exactly n order rows, so a list that is still growing or holds
                // extra orders keeps the check failing.
                return rows.size() == n;
            }
        });
        return rows;
    }

    /** The order's detail page as a goods line of the order list opens it, turned to its details tab once they show. */
    static OrderDetailsActivity detail(String orderNum) throws Exception {
        // Logs in first, since the page loads data for the current user, and sets the image loader
        // up only when it is not yet initialised, because goods lines load pictures through it.
        loginDemoUser();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        Bundle bundle = new Bundle();
        bundle.putString("orderNum", orderNum);
        // The order number travels in the extras under "orderNum", the same key the order list
        // uses when a goods line opens this page in j28.
        final OrderDetailsActivity d = open(OrderDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class).putExtras(bundle));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The details tab fills R.id.orderType only once the order's reply has been
                // applied, so a non-empty label marks the page as loaded.
                return !text(page(d, OrderDetailsFragment.class), R.id.orderType).isEmpty();
            }
        });
        d.findViewById(R.id.done).performClick();
        return d;
    }

    /**
     * Returns the view of the first attached fragment of the given class, or null when none is
     * attached or its view is not yet created; the cast requires the activity to be an
     * OrderDetailsActivity.
     */
    static View page(Activity a, Class<? extends Fragment> cls) {
        for (Fragment f : ((OrderDetailsActivity) a).getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    /**
     * Looks a control up in the details tab only, so that tab must already have a view, which
     * detail ensures by waiting for its status label.
     */
    static View button(OrderDetailsActivity d, int id) {
        return page(d, OrderDetailsFragment.class).findViewById(id);
    }

    /** Taps the positive button of the dialog the tap opened, after checking its message. */
    static void confirm(String message) {
        // The latest dialog must be a support AlertDialog or the cast fails; checking the message
        // first makes sure the tap goes to the dialog this action opened.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static int state(String orderNum) throws Exception {
        // Reads the state field of the order's stored record, so a test can check an action's
        // effect without going through a screen.
        return BaseDataService.getOrderdata(orderNum).getInt("state");
    }

    @Test
    public void j28OrdersByStatusFromTheUserPage() throws Exception {
        // Starts on the logged-in main screen and switches to the user tab, whose waiting-payment
        // entry opens the order centre.
        MainFrameActivity main = StartJobTest.startLoggedIn();
        main.findViewById(R.id.layoutMain_user).performClick();
        main.findViewById(R.id.waitPay).performClick();
        OrderCenterActivity center = open(OrderCenterActivity.class, nextStarted(main));
        // The entry the centre is opened from preselects its matching status tab.
        assertTrue(((RadioButton) center.findViewById(R.id.obligation)).isChecked());
        // Each single-status tab holds one seeded order; here it is one goods line of quantity 2
        // at ￥6.5, which gives the ￥13.0 total.
        View row = rows(center, 1).get(0);
        assertEquals("订单已提交", text(row, R.id.stateOrder));
        assertEquals("￥13.0", text(row, R.id.money));
        assertEquals("共1件商品", text(row, R.id.num));
        View goods = ((ViewGroup) row.findViewById(R.id.item)).getChildAt(0);
        assertEquals("X2", text(goods, R.id.sellNum));
        assertEquals("￥6.5", text(goods, R.id.sellMoney));

        // Each status tab swaps the pager page, so rows is called afresh after every click to read
        // the new page's list.
        center.findViewById(R.id.forRefund).performClick();
        assertEquals("申请退货", text(rows(center, 1).get(0), R.id.stateOrder));
        center.findViewById(R.id.offStocks).performClick();
        assertEquals("已评价", text(rows(center, 1).get(0), R.id.stateOrder));
        center.findViewById(R.id.waitConsignment).performClick();
        row = rows(center, 1).get(0);
        assertEquals("已付款", text(row, R.id.stateOrder));
        assertEquals("尽快发货", text(row, R.id.tv_remark));

        // All: newest first, one page of six.
        center.findViewById(R.id.all).performClick();
        // The labels hold each row's expected status text from top to bottom, one per seeded
        // order.
        List<View> all = rows(center, 6);
        String[] labels = {"已确认收货", "已发货", "已付款", "订单已提交", "申请退货", "已取消"};
        for (int i = 0; i < 6; i++) {
            assertEquals(labels[i], text(all.get(i), R.id.stateOrder));
        }
        ((ViewGroup) all.get(0).findViewById(R.id.item)).getChildAt(0).performClick();
        Intent next = nextStarted(center);
        assertEquals(OrderDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20240301100004", next.getExtras().getString("orderNum"));
    }

    @Test
    public void j29DetailsAndTracking() throws Exception {
        // A shipped order: of the three action rows only return2 shows.
        final OrderDetailsActivity d = detail("20240301100003");
        View details = page(d, OrderDetailsFragment.class);
        assertEquals("待收货", text(details, R.id.orderType));
        assertEquals(View.VISIBLE, details.findViewById(R.id.return2).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.return1).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.return3).getVisibility());
        assertEquals("2024-03-12 10:00:00", text(details, R.id.orderDetails));
        assertEquals("张三", text(details, R.id.name));
        assertEquals("13800000000", text(details, R.id.phone));
        assertTrue(text(details, R.id.tv_address).endsWith("科技园南区1栋101"));
        assertEquals("买家尚未添加留言", text(details, R.id.remark));
        assertEquals("￥99.0", text(details, R.id.money));
        assertEquals(1, ((ViewGroup) details.findViewById(R.id.item)).getChildCount());

        // The tracking tab fills in from its own reply, so the test waits for its three steps
        // before reading them.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) page(d, StateOrderFragment.class).findViewById(R.id.orderState)).getChildCount() == 3;
            }
        });
        ViewGroup steps = (ViewGroup) page(d, StateOrderFragment.class).findViewById(R.id.orderState);
        assertEquals("订单已提交", text(steps.getChildAt(0), R.id.title));
        // The first step hides R.id.view, while the last one shows it with the courier name and
        // number; the last step's R.id.xian is INVISIBLE rather than GONE, so it keeps its space.
        assertEquals(View.GONE, steps.getChildAt(0).findViewById(R.id.view).getVisibility());
        View last = steps.getChildAt(2);
        assertEquals("商家已发货", text(last, R.id.title));
        assertEquals("单号：20240301100003", text(last, R.id.orderNum));
        assertEquals(View.VISIBLE, last.findViewById(R.id.view).getVisibility());
        assertEquals("顺丰速运", text(last, R.id.expName));
        assertEquals("SF1000000003", text(last, R.id.expNo));
        assertEquals(View.INVISIBLE, last.findViewById(R.id.xian).getVisibility());

        // A paid order waiting for the shop: its message, no action row.
        details = page(detail("20240301100002"), OrderDetailsFragment.class);
        assertEquals("商家正在确认订单", text(details, R.id.orderType));
        assertEquals("尽快发货", text(details, R.id.remark));
        assertEquals(View.GONE, details.findViewById(R.id.return1).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.return2).getVisibility());
    }

    /** A detail page left before its replies come stays quiet; one turned with the screen shows the order again. */
    @Test
    public void detailPageLeftEarlyOrTurned() throws Exception {
        // The same setup as detail, but the activity is driven through its lifecycle by hand
        // instead of through open.
        loginDemoUser();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailsActivity.class)
                .putExtra("orderNum", "20240301100003");
        // the server answers nothing while its state is held, so the page is left before the replies come
        synchronized (serverState()) {
            // setup, pause, stop and destroy run back to back while the server is held, so any
            // reply can reach only an already destroyed page.
            Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().pause().stop().destroy();
        }
        // Thirty rounds of 20 ms, roughly 600 ms, with the main looper idled each time, give late
        // replies time to arrive and run; the test only needs nothing to throw meanwhile.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        ActivityController<OrderDetailsActivity> turned = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup();
        // recreate destroys the old instance and builds a new one, as a screen turn does, so get
        // must be called after it to reach the instance on screen.
        turned.recreate();
        final OrderDetailsActivity d = turned.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View steps = page(d, StateOrderFragment.class);
                // Both tabs must refill on the new instance: the tracking steps and the shipped
                // order's status.
                return steps != null && ((ViewGroup) steps.findViewById(R.id.orderState)).getChildCount() == 3
                        && "待收货".equals(text(page(d, OrderDetailsFragment.class), R.id.orderType));
            }
        });

        // after a turn, a return request's result still reaches the page that shows, which closes the screen
        turned = Robolectric.buildActivity(OrderDetailsActivity.class, new Intent(intent).putExtra("orderNum", "20240301100004")).setup();
        turned.recreate();
        final OrderDetailsActivity t = turned.get();
        // This order is waiting for a review, so the returnGoods3 action is offered once the
        // details tab shows.
        waitForText(page(t, OrderDetailsFragment.class), R.id.orderType, "等待买家评价");
        t.findViewById(R.id.done).performClick();
        button(t, R.id.returnGoods3).performClick();
        // The result is fed to the recreated instance with the very intent it started, and
        // RESULT_OK makes it finish.
        shadowOf(t).receiveResult(nextStarted(t), Activity.RESULT_OK, null);
        assertTrue(t.isFinishing());
    }

    @Test
    public void j30CancelUnpaidOrder() throws Exception {
        // Two pages of the same unpaid order: the first one cancels, the second is kept as the
        // stale page.
        OrderDetailsActivity d = detail("20240301100001");
        OrderDetailsActivity stale = detail("20240301100001");
        assertEquals("等待买家付款", text(page(d, OrderDetailsFragment.class), R.id.orderType));
        assertEquals("2024-03-02 10:00:00", text(page(d, OrderDetailsFragment.class), R.id.orderDetails));
        button(d, R.id.DelOrder).performClick();
        confirm("是否要删除这条订单");
        waitForToast("删除订单成功！");
        waitFinishing(d);
        // Cancelling stores state 6, and a freshly opened page then shows the cancelled status.
        assertEquals(6, state("20240301100001"));
        assertEquals("订单已取消", text(page(detail("20240301100001"), OrderDetailsFragment.class), R.id.orderType));

        // The same order cancelled again from a page opened before: refused, the page stays.
        button(stale, R.id.DelOrder).performClick();
        confirm("是否要删除这条订单");
        waitForToast("抱歉！系统繁忙");
        assertFalse(stale.isFinishing());
    }

    @Test
    public void j31PayFromDetailHandsOffToOrderPay() throws Exception {
        OrderDetailsActivity d = detail("20240301100001");
        // The pay action hands over the user's coins (300), points (500) and the order total as
        // strings, with the order number, and OrderPayActivity shows the same values.
        button(d, R.id.payOrder).performClick();
        Intent next = nextStarted(d);
        assertEquals(OrderPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("300.0", next.getStringExtra("coin"));
        assertEquals("500.0", next.getStringExtra("score"));
        assertEquals("13.0", next.getStringExtra("money"));
        assertEquals("20240301100001", next.getStringExtra("orderNum"));

        OrderPayActivity pay = open(OrderPayActivity.class, next);
        assertEquals("￥13.0", text(pay.getWindow().getDecorView(), R.id.payMoney));
        assertEquals("500.0", text(pay.getWindow().getDecorView(), R.id.bcode));
        assertEquals("300.0", text(pay.getWindow().getDecorView(), R.id.ecode));
        // Points cover ￥13.0, so ticking them alone and pressing OK pays the order and stores
        // state 2.
        pay.findViewById(R.id.bcode_c).performClick();
        pay.findViewById(R.id.ok).performClick();
        waitForToast("下单成功!");
        assertEquals(2, state("20240301100001"));
    }

    @Test
    public void j32ConfirmReceipt() throws Exception {
        OrderDetailsActivity d = detail("20240301100003");
        OrderDetailsActivity stale = detail("20240301100003");
        // The same two-page pattern as j30, with the confirm-receipt action.
        button(d, R.id.sureGoods).performClick();
        confirm("是否要确认收货");
        waitForToast("确认收货成功！");
        waitFinishing(d);
        // Confirming receipt stores state 4, which a newly opened page shows as waiting for the
        // buyer's review.
        assertEquals(4, state("20240301100003"));
        assertEquals("等待买家评价", text(page(detail("20240301100003"), OrderDetailsFragment.class), R.id.orderType));

        // The stale page still offers the action, but the second request is refused with a busy
        // toast and the page stays open.
        button(stale, R.id.sureGoods).performClick();
        confirm("是否要确认收货");
        waitForToast("抱歉，系统繁忙！");
        assertFalse(stale.isFinishing());
    }

    @Test
    public void j33RequestReturn() throws Exception {
        // From a shipped order the return screen opens without asking for a result.
        OrderDetailsActivity shipped = detail("20240301100003");
        // The extra key here is "OrderNum", unlike the "orderNum" the detail page itself reads.
        button(shipped, R.id.returnGoods2).performClick();
        Intent next = nextStarted(shipped);
        assertEquals(ReturnGoodsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("20240301100003", next.getStringExtra("OrderNum"));

        // The return action of an order waiting for review starts the screen for a result, which
        // is later fed back to this detail page.
        OrderDetailsActivity d = detail("20240301100004");
        button(d, R.id.returnGoods3).performClick();
        Intent forResult = nextStarted(d);
        assertEquals("20240301100004", forResult.getStringExtra("OrderNum"));
        ReturnGoodsActivity ret = open(ReturnGoodsActivity.class, forResult);
        // A second screen on the same intent serves as the stale one for the repeated request at
        // the end.
        ReturnGoodsActivity stale = open(ReturnGoodsActivity.class, forResult);
        EditText reason = (EditText) ret.findViewById(R.id.reason);
        // A reason of spaces only is refused, and the toast is checked at once without waiting.
        reason.setText("   ");
        ret.findViewById(R.id.ok).performClick();
        assertEquals("请输入您要退货的原因", ShadowToast.getTextOfLatestToast());
        reason.setText("尺码不合适");
        ret.findViewById(R.id.ok).performClick();
        waitForToast("提交成功，请耐心等待！");
        waitFinishing(ret);
        // On success the screen finishes with RESULT_OK, the order's state becomes 7 and the typed
        // reason is stored on the order record.
        assertEquals(Activity.RESULT_OK, shadowOf(ret).getResultCode());
        assertEquals(7, state("20240301100004"));
        assertEquals("尺码不合适", BaseDataService.getOrderdata("20240301100004").getString("returnReason"));
        // Feeding that OK back to the detail page makes it finish too.
        shadowOf(d).receiveResult(forResult, Activity.RESULT_OK, null);
        assertTrue(d.isFinishing());

        // Asked again for an order already under review: refused, the screen stays.
        ((EditText) stale.findViewById(R.id.reason)).setText("再次申请");
        stale.findViewById(R.id.ok).performClick();
        waitForToast("抱歉，系统繁忙！");
        assertFalse(stale.isFinishing());
    }

    /** Writes a small JPEG where the camera or the crop screen would. */
    static void writeJpeg(File file) throws Exception {
        // A blank 300 × 300 bitmap compressed at quality 90 is enough for the screens to decode it
        // as a picture; the file's directory must already exist.
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Answers the crop screen the evaluate screen started by writing its output file. */
    static void crop(EvaluateActivity ev) throws Exception {
        Intent crop = nextStarted(ev);
        // The evaluate screen names the crop output through MediaStore.EXTRA_OUTPUT, and the OK
        // result below carries no data, so the screen has to read the picture back from that file.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writeJpeg(new File(out.getPath()));
        shadowOf(ev).receiveResult(crop, Activity.RESULT_OK, null);
    }

    @Test
    public void j34ReviewWithStarsTextAndPhotos() throws Exception {
        // Mounted external storage and the camera permission are set first so the camera branch
        // can run.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        OrderDetailsActivity d = detail("20240301100004");
        assertEquals("等待买家评价", text(page(d, OrderDetailsFragment.class), R.id.orderType));
        button(d, R.id.evaluate).performClick();
        Intent forResult = nextStarted(d);
        assertEquals(EvaluateActivity.class.getName(), forResult.getComponent().getClassName());
        EvaluateActivity ev = open(EvaluateActivity.class, forResult);
        EvaluateActivity stale = open(EvaluateActivity.class, forResult);

        // After tapping the third star it is drawn filled and the fourth empty; the stored review
        // later holds star 3.
        ev.findViewById(R.id.s3).performClick();
        assertEquals(R.mipmap.star, shadowOf(((ImageView) ev.findViewById(R.id.s3)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.star_empty, shadowOf(((ImageView) ev.findViewById(R.id.s4)).getDrawable()).getCreatedFromResId());
        // Stars alone are not enough: with no text the screen refuses at once.
        ev.findViewById(R.id.ok).performClick();
        assertEquals("请输入评价内容", ShadowToast.getTextOfLatestToast());

        // Slot 1 from the gallery.
        ev.findViewById(R.id.user1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent pick = nextStarted(ev);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.jpg");
        writeJpeg(picked);
        // The gallery answer is a file URI to a real JPEG, and the crop that follows is answered
        // through crop.
        shadowOf(ev).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(ev);
        assertTrue(((ImageView) ev.findViewById(R.id.user1)).getDrawable() instanceof BitmapDrawable);

        // Slot 2 from the camera, into the file the screen named.
        ev.findViewById(R.id.user2).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Intent camera = nextStarted(ev);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to the file the screen named in EXTRA_OUTPUT, and its result carries
        // no data.
        writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(ev).receiveResult(camera, Activity.RESULT_OK, null);
        crop(ev);
        assertTrue(((ImageView) ev.findViewById(R.id.user2)).getDrawable() instanceof BitmapDrawable);

        // Slot 3: the crop screen answers OK without writing its file; slot 2's photo is not reused.
        ev.findViewById(R.id.user3).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The pick is answered with the gallery file; the crop answer leaves slot 3 empty, which
        // the stored review's empty imge3 confirms.
        shadowOf(ev).receiveResult(nextStarted(ev), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(ev).receiveResult(nextStarted(ev), Activity.RESULT_OK, null);
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());

        ((EditText) ev.findViewById(R.id.content)).setText("苹果新鲜，送货快");
        // With text the review is sent; the screen finishes with RESULT_OK, and the detail page
        // closes once that result comes back.
        ev.findViewById(R.id.ok).performClick();
        waitForToast("评价成功");
        waitFinishing(ev);
        assertEquals(Activity.RESULT_OK, shadowOf(ev).getResultCode());
        shadowOf(d).receiveResult(forResult, Activity.RESULT_OK, null);
        assertTrue(d.isFinishing());
        // The order's state becomes 5, and the first stored review holds three stars, the text,
        // and pictures for the first two slots only.
        assertEquals(5, state("20240301100004"));
        JSONObject review = BaseDataService.getEvaluationdata("1", "1", "6", "1").getJSONArray("evadata").getJSONObject(0);
        assertEquals(3, review.getInt("star"));
        assertEquals("苹果新鲜，送货快", review.getString("content"));
        assertNotEquals("", review.getString("imge1"));
        assertNotEquals("", review.getString("imge2"));
        assertEquals("", review.getString("imge3"));

        // The order reviewed already: the second screen's review is refused.
        ((EditText) stale.findViewById(R.id.content)).setText("再评一次");
        stale.findViewById(R.id.ok).performClick();
        waitForToast("提交失败");
        assertFalse(stale.isFinishing());
    }
}
