/*
 * Covers the wallet screens reached from the demo user's account and settings, checking both what
 * they show and the balances the test server then holds. account and settings start the app logged
 * in and walk to the screen. tapTo, next and follow then follow each tap into the screen it
 * starts, storing that Intent in started so a test can later hand a result back to the caller. The
 * dialog, list and toast helpers poll the UI until the expected state appears, and field reads a
 * user's record straight from the server to confirm what moved.
 */
package com.valnenix.supermarket_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.supermarket_user.activitys.AccoutDrawActivity;
import com.valnenix.supermarket_user.activitys.AddNewBandCarActivity;
import com.valnenix.supermarket_user.activitys.AddNewZFBActivity;
import com.valnenix.supermarket_user.activitys.BandCarManageActivity;
import com.valnenix.supermarket_user.activitys.BcodeActivity;
import com.valnenix.supermarket_user.activitys.ChongzhiActivity;
import com.valnenix.supermarket_user.activitys.EcodeActivity;
import com.valnenix.supermarket_user.activitys.EcodePresentActivity;
import com.valnenix.supermarket_user.activitys.MyAccountActivity;
import com.valnenix.supermarket_user.activitys.PresentActivity;
import com.valnenix.supermarket_user.activitys.SetActivity;
import com.valnenix.supermarket_user.activitys.WcodeActivity;
import com.valnenix.supermarket_user.activitys.ZFBManageActivity;
import com.valnenix.supermarket_user.activitys.ZfbPayActivity;
import com.valnenix.supermarket_user.adapters.BankAdapter;
import com.valnenix.supermarket_user.adapters.ZFBAdapter;
import com.valnenix.supermarket_user.wxapi.WXPayActivity;
import com.valnenix.supermarket_user.wxapi.WXPayEntryActivity;
import com.valnenix.utils.widget.BankDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Balances, gifts of points and coins, withdrawal, recharge, records, bank cards and Alipay accounts. */
public class WalletJobTest extends JobTestBase {

    /**
     * Kept so a test can drive the account screen back through its lifecycle and make it reload.
     */
    private ActivityController<MyAccountActivity> accountCtl;
    /** The Intent that the last followed screen was started with. */
    private Intent started;

    /** The account screen of the demo user, opened from the user tab of the main screen. */
    private MyAccountActivity account() throws Exception {
        MainFrameActivity main = StartJobTest.startLoggedIn();
        main.findViewById(R.id.layoutMain_user).performClick();
        main.findViewById(R.id.MyAccount).performClick();
        accountCtl = Robolectric.buildActivity(MyAccountActivity.class, next(main, MyAccountActivity.class)).setup();
        // Waiting for the white balance of 1000.0 makes sure the account data has loaded before
        // any test taps.
        waitForText(view(accountCtl.get()), R.id.WhiteIntegral, "1000.0");
        return accountCtl.get();
    }

    /** Taps the view and opens the screen it starts, which must be cls. */
    private <T extends Activity> T tapTo(Activity from, int id, Class<T> cls) throws Exception {
        from.findViewById(id).performClick();
        return follow(from, cls);
    }

    /**
     * The screen started next, which must be cls; passed over are a second start of the main screen by
     * the splash's location timer and the main screen's permission requests.
     */
    private Intent next(Activity from, Class<?> cls) throws Exception {
        // Starts with no component (permission requests) and repeated starts of the main screen
        // are skipped; the first other start must be cls, or the assertion fails.
        do {
            started = nextStarted(from);
        } while (started.getComponent() == null
                || MainFrameActivity.class.getName().equals(started.getComponent().getClassName()));
        assertEquals(cls.getName(), started.getComponent().getClassName());
        return started;
    }

    private <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
        return open(cls, next(from, cls));
    }

    private SetActivity settings() throws Exception {
        MainFrameActivity main = StartJobTest.startLoggedIn();
        main.findViewById(R.id.layoutMain_user).performClick();
        return tapTo(main, R.id.set, SetActivity.class);
    }

    private static View view(Activity a) {
        return a.getWindow().getDecorView();
    }

    /** Taps the view and waits for the toast (or popup) with the text. */
    private static void tapToast(Activity a, int id, String toast) throws Exception {
        // Resetting first ensures the awaited toast comes from this tap, not an earlier one with
        // the same text.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        waitForToast(toast);
    }

    /** Waits for a showing dialog of exactly this class (the progress dialog is an AlertDialog too). */
    @SuppressWarnings("unchecked")
    private static <T extends Dialog> T dialog(final Class<T> cls) throws Exception {
        // A one-element array lets the anonymous Callable hand what it finds back to the method.
        final Dialog[] found = new Dialog[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog d : ShadowDialog.getShownDialogs()) {
                    // Comparing getClass exactly keeps a subclass from matching; if several match,
                    // the last showing one in the list wins.
                    if (d.getClass() == cls && d.isShowing()) {
                        found[0] = d;
                    }
                }
                return found[0] != null;
            }
        });
        return (T) found[0];
    }

    private static <T> T find(View root, Class<T> cls) {
        // Depth-first search in child order; the root itself counts, and the first match is
        // returned, or null when there is none.
        if (cls.isInstance(root)) {
            return cls.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static ListAdapter adapter(ListView list) {
        ListAdapter a = list.getAdapter();
        // Unwrapping drops header and footer views, so positions start at the first data row.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The text of view id in each row of the list. */
    private static List<String> rows(ListView list, int id) {
        List<String> out = new ArrayList<String>();
        ListAdapter a = adapter(list);
        // A list with no adapter yet yields an empty list, which prints as [].
        for (int i = 0; a != null && i < a.getCount(); i++) {
            out.add(((TextView) a.getView(i, null, list).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static void waitRows(final ListView list, final int id, final String joined) throws Exception {
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // Rows are compared by their List.toString form, for example [-100, +600] for
                    // two rows.
                    return rows(list, id).toString().equals(joined);
                }
            });
        } catch (AssertionError e) {
            // On timeout the message shows the rows actually found next to the ones expected.
            throw new AssertionError("rows " + rows(list, id) + ", not " + joined);
        }
    }

    /** Picks the row of the chooser list (in a plain AlertDialog) whose adapter has the class. */
    private static void choose(Class<?> adapterClass, int position) throws Exception {
        Dialog d = dialog(android.app.AlertDialog.class);
        ListView list = find(d.getWindow().getDecorView(), ListView.class);
        assertEquals(adapterClass, adapter(list).getClass());
        // The click needs the row view, its position and an id; the position serves as the id
        // here.
        list.performItemClick(adapter(list).getView(position, null, list), position, position);
        // Picking a row must close the chooser.
        assertTrue(!d.isShowing());
    }

    /** Confirms the support AlertDialog with the message and returns. */
    private static void confirm(String message) throws Exception {
        // The support library AlertDialog is a different class from android.app.AlertDialog, which
        // choose waits for.
        android.support.v7.app.AlertDialog d = dialog(android.support.v7.app.AlertDialog.class);
        assertEquals(message, ((TextView) d.findViewById(android.R.id.message)).getText().toString());
        // Only the positive button is pressed; the message check guards against confirming the
        // wrong dialog.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static double field(String userId, String key) throws Exception {
        // The server's user record holds balance for white points, coin for electronic coins and
        // score for the blue balance, matching the 1000, 300 and 500 the account shows.
        return BaseDataService.userData(userId).getDouble(key);
    }

    @Test
    public void accountShowsTheThreeBalances() throws Exception {
        MyAccountActivity account = account();
        assertEquals("500.0", text(account, R.id.BlueIntegral));
        assertEquals("300.0", text(account, R.id.ElectronIntegral));
        assertEquals("演示用户", text(account, R.id.user_name));
    }

    @Test
    public void givesWhitePointsAndTheAccountShowsTheRest() throws Exception {
        MyAccountActivity account = account();
        PresentActivity present = tapTo(account, R.id.present, PresentActivity.class);
        // started still holds the Intent that opened the gift screen, used below to hand a result
        // back to the account.
        Intent request = started;
        waitForText(view(present), R.id.presentCode, "1000.0");
        type(present, R.id.otherUser, "13900000000");
        type(present, R.id.wCodeNum, "100");
        type(present, R.id.payPw, "123456");
        tapToast(present, R.id.pay, "积分转赠成功");
        // 1000 minus the 100 given leaves 900.0; the receiver's balance goes to 200, and the
        // amount field is cleared after success.
        waitForText(view(present), R.id.presentCode, "900.0");
        assertEquals("", text(present, R.id.wCodeNum));
        assertEquals(900.0, field("1", "balance"), 0.001);
        assertEquals(200.0, field("2", "balance"), 0.001);
        present.finish();
        // Handing back even a cancelled result makes the account show the new 900.0.
        shadowOf(account).receiveResult(request, Activity.RESULT_CANCELED, null);
        assertEquals("900.0", text(account, R.id.WhiteIntegral));
    }

    @Test
    public void givesCoinsAndTheAccountReloadsOnReturn() throws Exception {
        MyAccountActivity account = account();
        PresentActivity present = tapTo(account, R.id.present, PresentActivity.class);
        EcodePresentActivity coins = tapTo(present, R.id.eCode, EcodePresentActivity.class);
        waitForText(view(coins), R.id.presentCode, "300.0");
        type(coins, R.id.otherUser, "13900000000");
        type(coins, R.id.wCodeNum, "50");
        type(coins, R.id.payPw, "123456");
        // a quick second tap, while the server has not yet answered the first, sends nothing more
        synchronized (serverState()) {
            // Both touches run while the lock from serverState() is held, so the second lands
            // before the first is answered; one gift moves 50 coins, leaving 250 and the receiver
            // at 70, where a second gift would give 200 and 120.
            touch(coins.findViewById(R.id.pay));
            touch(coins.findViewById(R.id.pay));
        }
        waitForToast("电子币转赠成功！");
        waitForText(view(coins), R.id.presentCode, "250.0");
        assertEquals(70.0, field("2", "coin"), 0.001);
        // Stopping and restarting the account screen makes it reload, so its coin line shows 250.0
        // and the change flag is cleared.
        accountCtl.pause().stop().restart().start().resume();
        waitForText(view(account), R.id.ElectronIntegral, "250.0");
        assertTrue(!Data.getInstance().isChange);
    }

    /** Taps as a finger does, so a disabled view takes no click; the click runs before the next tap. */
    private static void touch(View v) {
        // Down and up at the same time and point form a tap; idling the main looper runs the click
        // at once.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The checks and server codes of both gift screens; nothing is moved by a refused gift; a gift that cannot be sent says so. */
    @Test
    public void giftScreensCheckInputsAndShowServerCodes() throws Exception {
        MyAccountActivity account = account();
        PresentActivity present = tapTo(account, R.id.present, PresentActivity.class);
        waitForText(view(present), R.id.presentCode, "1000.0");
        // The white screen's messages have no trailing mark, while the coin screen's end in a
        // full-width one, passed as bang.
        giftChecks(present, "", "请重新输入转赠白积分数额", "1000");
        EcodePresentActivity coins = tapTo(present, R.id.eCode, EcodePresentActivity.class);
        waitForText(view(coins), R.id.presentCode, "300.0");
        giftChecks(coins, "！", "请重新输入转赠电子币数额！", "300");
        // Balances are untouched after all the refused gifts.
        assertEquals(1000.0, field("1", "balance"), 0.001);
        assertEquals(300.0, field("1", "coin"), 0.001);
        // With the server stopped the gift cannot be sent, and the screen says it failed.
        server.stop();
        type(present, R.id.otherUser, "13900000000");
        type(present, R.id.wCodeNum, "100");
        type(present, R.id.payPw, "123456");
        tapToast(present, R.id.pay, "积分转赠失败");
    }

    private void giftChecks(Activity a, String bang, String badAmount, String all) throws Exception {
        tapToast(a, R.id.pay, "请输入对方账号" + bang);
        type(a, R.id.otherUser, "13900000000");
        // The refused amounts are not a number, zero, and one hundredth above the balance, such as
        // 1000.01 for a 1000 balance.
        for (String amount : new String[]{"abc", "0", all + ".01"}) {
            type(a, R.id.wCodeNum, amount);
            tapToast(a, R.id.pay, badAmount);
        }
        // The whole balance passes, so the next check to fail is the missing password.
        type(a, R.id.wCodeNum, all);
        tapToast(a, R.id.pay, "请输入密码" + bang);
        // 654321 is a wrong pay password; 123456 is the right one.
        type(a, R.id.payPw, "654321");
        tapToast(a, R.id.pay, "支付密码不正确" + bang);
        // An unknown account with the right password gives the user-missing message.
        type(a, R.id.otherUser, "13999999999");
        type(a, R.id.payPw, "123456");
        tapToast(a, R.id.pay, "用户不存在" + bang);
    }

    @Test
    public void withdrawsToAChosenBankCardAfterAWrongPassword() throws Exception {
        MyAccountActivity account = account();
        AccoutDrawActivity draw = tapTo(account, R.id.accoutDraw, AccoutDrawActivity.class);
        Intent request = started;
        // Both lines are filled from the server, so they are awaited before the blue balance of
        // 500.0 is read.
        waitForText(view(draw), R.id.bank, "默认：6222020000001234");
        waitForText(view(draw), R.id.body, "银行卡提现收取5%手续费");
        assertEquals("500.0", text(draw, R.id.bcode));
        draw.findViewById(R.id.bank).performClick();
        choose(BankAdapter.class, 0);
        assertEquals("中国工商银行/6222020000001234", text(draw, R.id.bank));
        // bank_c picks the bank path for the withdrawal.
        draw.findViewById(R.id.bank_c).performClick();
        type(draw, R.id.drawMoney, "100");
        type(draw, R.id.drawPw, "654321");
        draw.findViewById(R.id.ok).performClick();
        // A 5% fee on 100 gives 5.0, so 95.0 arrives; the dialog states both before sending.
        confirm("实际到账：95.0,手续费：5.0");
        waitForToast("密码错误，请重新输入！");
        // A wrong password clears the field and leaves the screen open for another try.
        waitForText(view(draw), R.id.drawPw, "");
        assertTrue(!draw.isFinishing());
        type(draw, R.id.drawPw, "123456");
        // The toast is reset so the one awaited next comes from the second attempt.
        ShadowToast.reset();
        draw.findViewById(R.id.ok).performClick();
        confirm("实际到账：95.0,手续费：5.0");
        waitForToast("提现以保存，请等待审核！");
        waitFinishing(draw);
        assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
        // 500 minus the 100 withdrawn leaves 400, which the account shows once it is handed the
        // result.
        assertEquals(400.0, field("1", "score"), 0.001);
        shadowOf(account).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals("400.0", text(account, R.id.BlueIntegral));
    }

    @Test
    public void withdrawsToAChosenAlipayAccount() throws Exception {
        MyAccountActivity account = account();
        AccoutDrawActivity draw = tapTo(account, R.id.accoutDraw, AccoutDrawActivity.class);
        waitForText(view(draw), R.id.zfb, "默认：13800000000");
        draw.findViewById(R.id.zfb).performClick();
        choose(ZFBAdapter.class, 0);
        assertEquals("张三/13800000000", text(draw, R.id.zfb));
        draw.findViewById(R.id.zfb_c).performClick();
        type(draw, R.id.drawMoney, "50");
        type(draw, R.id.drawPw, "123456");
        tapToast(draw, R.id.ok, "提现请求成功，请等待工作人员审核提现！");
        waitFinishing(draw);
        assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
        // Withdrawing 50 to Alipay leaves 500 - 50 = 450.
        assertEquals(450.0, field("1", "score"), 0.001);
    }

    /** A refused Alipay withdrawal is told; an accepted one closes the screen though the refresh after it fails. */
    @Test
    public void withdrawTellsARefusalAndAnAcceptedRequest() throws Exception {
        MyAccountActivity account = account();
        final AccoutDrawActivity draw = tapTo(account, R.id.accoutDraw, AccoutDrawActivity.class);
        waitForText(view(draw), R.id.zfb, "默认：13800000000");
        // This tries the Alipay path first, and it is refused for the wrong password.
        draw.findViewById(R.id.zfb_c).performClick();
        type(draw, R.id.drawMoney, "100");
        type(draw, R.id.drawPw, "654321");
        tapToast(draw, R.id.ok, "密码错误，请重新输入！");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The field is cleared after the refusal; waiting for that keeps the retyped
                // password from being wiped.
                return text(draw, R.id.drawPw).isEmpty();
            }
        });
        draw.findViewById(R.id.bank_c).performClick();
        type(draw, R.id.drawPw, "123456");
        draw.findViewById(R.id.ok).performClick();
        confirm("实际到账：95.0,手续费：5.0");
        shadowOf(Looper.getMainLooper()).idle();
        // Polls up to 500 times at 20 ms, about ten seconds, until the score drops to 400, meaning
        // the server has booked the withdrawal.
        for (int i = 0; i < 500 && field("1", "score") > 400; i++) {
            Thread.sleep(20);
        }
        // The server goes down only after that, so the refresh following the accepted request
        // fails while the success toast and the close still come.
        server.stop();
        waitForToast("提现以保存，请等待审核！");
        waitFinishing(draw);
        assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
    }

    /** When the default card and account could not be loaded, the bank path asks for a card. */
    @Test
    public void withdrawAsksForACardWhenTheDefaultsDidNotLoad() throws Exception {
        MyAccountActivity account = account();
        // Stopping the server before opening the withdrawal screen keeps its default card and
        // account from loading.
        server.stop();
        AccoutDrawActivity draw = tapTo(account, R.id.accoutDraw, AccoutDrawActivity.class);
        draw.findViewById(R.id.bank_c).performClick();
        type(draw, R.id.drawMoney, "100");
        type(draw, R.id.drawPw, "123456");
        tapToast(draw, R.id.ok, "请选择提现到的银行卡");
    }

    /** With no reviewed default card the bank path asks for a card; the form checks come first. */
    @Test
    public void withdrawChecksInputs() throws Exception {
        // Deleting user 1's bank card first leaves no card for the bank path.
        assertEquals(100, BaseDataService.delBankCard("1").getInt("code"));
        MyAccountActivity account = account();
        AccoutDrawActivity draw = tapTo(account, R.id.accoutDraw, AccoutDrawActivity.class);
        waitForText(view(draw), R.id.zfb, "默认：13800000000");
        tapToast(draw, R.id.ok, "请输入提现金额!");
        // 500.01 is just over the 500 blue balance; zero is refused too.
        for (String amount : new String[]{"500.01", "0"}) {
            type(draw, R.id.drawMoney, amount);
            tapToast(draw, R.id.ok, "请重新确认提现金额!");
        }
        type(draw, R.id.drawMoney, "500");
        tapToast(draw, R.id.ok, "请输入二级密码!");
        type(draw, R.id.drawPw, "123456");
        tapToast(draw, R.id.ok, "请选择提现方式!");
        // After both taps the bank path is the one chosen, as it asks for a card; tapping it again
        // leaves no method chosen.
        draw.findViewById(R.id.zfb_c).performClick();
        draw.findViewById(R.id.bank_c).performClick();
        tapToast(draw, R.id.ok, "请选择提现到的银行卡");
        draw.findViewById(R.id.bank_c).performClick();
        tapToast(draw, R.id.ok, "请选择提现方式!");
        // None of the refused attempts withdrew anything.
        assertEquals(500.0, field("1", "score"), 0.001);
    }

    @Test
    public void rechargeHandsOverToWeChatOrAlipayAndStaysUnpaid() throws Exception {
        MyAccountActivity account = account();
        ChongzhiActivity recharge = tapTo(account, R.id.chongzhi, ChongzhiActivity.class);
        assertEquals("300.0", text(recharge, R.id.coin));
        waitForText(view(recharge), R.id.body, "支持微信和支付宝充值");
        tapToast(recharge, R.id.ok, "请输入冲值金额！");
        type(recharge, R.id.CzMoney, "50");
        tapToast(recharge, R.id.ok, "请选择充值方式！");
        recharge.findViewById(R.id.Wx_c).performClick();
        // With WeChat chosen, an amount of 0 gives the busy message.
        type(recharge, R.id.CzMoney, "0");
        tapToast(recharge, R.id.ok, "系统繁忙，稍后再试！");

        type(recharge, R.id.CzMoney, "50");
        WXPayActivity wx = tapTo(recharge, R.id.ok, WXPayActivity.class);
        // The order number handed to the pay screen starts with CZ, and payType 1 marks WeChat.
        String payNo = started.getStringExtra("payNo");
        assertTrue(payNo.startsWith("CZ"));
        assertEquals(1, Data.getInstance().payType);
        assertEquals("￥50", text(wx, R.id.money));
        WXPayEntryActivity answer = tapTo(wx, R.id.ok, WXPayEntryActivity.class);
        waitForToast("支付取消");
        // The WeChat answer screen reports the cancel and closes.
        assertTrue(answer.isFinishing());
        // Cancelling leaves the recharge order unpaid, reported by the server as code 102.
        assertEquals(102, BaseDataService.getRechargeType(payNo).getInt("code"));

        recharge.findViewById(R.id.zfb_c).performClick();
        ZfbPayActivity zfb = tapTo(recharge, R.id.ok, ZfbPayActivity.class);
        assertEquals("￥50", text(zfb, R.id.money));
        tapToast(zfb, R.id.ok, "支付取消");
        waitFinishing(zfb);
        // started now holds the Alipay pay screen's Intent, and its own order is also unpaid;
        // coins stay at 300.
        assertEquals(102, BaseDataService.getRechargeType(started.getStringExtra("payNo")).getInt("code"));
        assertEquals(300.0, field("1", "coin"), 0.001);
    }

    @Test
    public void recordListsShowEachAccount() throws Exception {
        MyAccountActivity account = account();
        Activity w = tapTo(account, R.id.wcode, WcodeActivity.class);
        // Each record screen loads from the server, so rows are awaited; the blue record lists the
        // newest first.
        waitRows((ListView) w.findViewById(R.id.wcode), R.id.code, "[+1000]");
        assertEquals("[注册赠送白积分]", rows((ListView) w.findViewById(R.id.wcode), R.id.remark).toString());
        Activity b = tapTo(account, R.id.bcode, BcodeActivity.class);
        waitRows((ListView) b.findViewById(R.id.Bcode), R.id.code, "[-100, +600]");
        assertEquals("[2024-02-01 09:00:00, 2024-01-20 09:00:00]", rows((ListView) b.findViewById(R.id.Bcode), R.id.time).toString());
        Activity e = tapTo(account, R.id.ecode, EcodeActivity.class);
        waitRows((ListView) e.findViewById(R.id.Ecode), R.id.remark, "[充值电子币]");
    }

    private static ListView listIn(Activity a, int containerId) {
        // The list sits inside a container view, found by id first, as each management screen
        // holds an xListView.
        return (ListView) a.findViewById(containerId).findViewById(R.id.xListView);
    }

    /** The delete button of the row showing text in view id. */
    private static void deleteRow(ListView list, int id, String text) {
        ListAdapter a = adapter(list);
        // Every row showing the text has its delete pressed, not just the first.
        for (int i = 0; i < a.getCount(); i++) {
            View row = a.getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(id)).getText().toString())) {
                row.findViewById(R.id.del).performClick();
            }
        }
    }

    /** Picks the second bank of the add screen's bank dialog. */
    private static void chooseBank(Activity add) throws Exception {
        add.findViewById(R.id.choose_bank).performClick();
        BankDialog banks = dialog(BankDialog.class);
        ListView names = find(banks.getWindow().getDecorView(), ListView.class);
        // Index 1 is the second bank in the dialog's list.
        names.performItemClick(names.getAdapter().getView(1, null, names), 1, 1);
        assertTrue(!banks.isShowing());
        assertEquals("中国建设银行", text(add, R.id.bankname));
    }

    @Test
    public void bankCardsAreListedAddedAndDeletedFromSettings() throws Exception {
        SetActivity set = settings();
        BandCarManageActivity manage = tapTo(set, R.id.bankCard, BandCarManageActivity.class);
        ListView list = listIn(manage, R.id.bankList);
        waitRows(list, R.id.bankNum, "[6222020000001234]");
        assertEquals("[中国工商银行]", rows(list, R.id.bankName).toString());

        AddNewBandCarActivity add = tapTo(manage, R.id.addBandCar, AddNewBandCarActivity.class);
        tapToast(add, R.id.ok, "请选择银行");
        chooseBank(add);
        tapToast(add, R.id.ok, "请填写开户行地址");
        type(add, R.id.address, "深圳福田支行");
        tapToast(add, R.id.ok, "请输入银行卡号");
        type(add, R.id.bankNum, "6222020000001234");
        tapToast(add, R.id.ok, "请输入持卡人姓名");
        type(add, R.id.bankName, "张三");
        // The card number already on file is refused as a duplicate.
        tapToast(add, R.id.ok, "此账号已存在不能重复添加");
        type(add, R.id.bankNum, "6227000000005678");
        tapToast(add, R.id.ok, "银行卡添加成功，请等待审核");
        waitFinishing(add);
        // Adding the same new card again is refused while it waits for review.
        add = tapTo(manage, R.id.addBandCar, AddNewBandCarActivity.class);
        chooseBank(add);
        type(add, R.id.address, "深圳福田支行");
        type(add, R.id.bankNum, "6227000000005678");
        type(add, R.id.bankName, "张三");
        tapToast(add, R.id.ok, "此账号审核中不能重复添加");

        // Deleting asks for a confirmation naming the card; the list then holds only the new card.
        deleteRow(list, R.id.bankNum, "6222020000001234");
        confirm("是否要删除“6222020000001234”这张银行卡");
        waitRows(list, R.id.bankNum, "[6227000000005678]");
    }

    @Test
    public void alipayAccountsAreListedAddedAndDeletedFromSettings() throws Exception {
        SetActivity set = settings();
        ZFBManageActivity manage = tapTo(set, R.id.zfb, ZFBManageActivity.class);
        ListView list = listIn(manage, R.id.ZFBlist);
        waitRows(list, R.id.ZFBNum, "[13800000000]");

        AddNewZFBActivity add = tapTo(manage, R.id.addZFB, AddNewZFBActivity.class);
        // The add screen's Intent is kept so its OK result can be handed to the management screen,
        // which then reloads the list.
        Intent request = started;
        tapToast(add, R.id.ok, "请输入姓名");
        type(add, R.id.name, "李四");
        tapToast(add, R.id.ok, "请输入支付宝账号");
        type(add, R.id.zfb, "13800000000");
        // The account already listed is refused as a duplicate.
        tapToast(add, R.id.ok, "此账号已存在不能重复添加");
        type(add, R.id.zfb, "lisi@example.com");
        tapToast(add, R.id.ok, "支付宝账号添加成功");
        waitFinishing(add);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        shadowOf(manage).receiveResult(request, Activity.RESULT_OK, null);
        waitRows(list, R.id.ZFBNum, "[13800000000, lisi@example.com]");

        deleteRow(list, R.id.ZFBNum, "13800000000");
        confirm("是否要删除“13800000000”这个账号");
        waitRows(list, R.id.ZFBNum, "[lisi@example.com]");
    }
}
