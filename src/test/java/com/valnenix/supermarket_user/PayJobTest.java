/*
 * Exercises the payment screen against the data layer. Orders are placed straight through
 * BaseDataService for the demo user, the payment screen is opened with the order reply, and each
 * test checks the toasts, the next screen started and the stored balances and payment code. Points
 * and coins pay on the spot, while Alipay and WeChat hand over to their own screens. The WeChat
 * result screen sends the buyer back to the main screen's cart. The seed cart order totals ￥104.8,
 * within the demo user's 500 points and 300 coins; the rice order totals ￥596.0, beyond both.
 */
package com.valnenix.supermarket_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;


import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.supermarket_user.activitys.OrderPayActivity;
import com.valnenix.supermarket_user.activitys.ZfbPayActivity;
import com.valnenix.supermarket_user.wxapi.WXPayActivity;
import com.valnenix.supermarket_user.wxapi.WXPayEntryActivity;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Paying an order (points, coins, Alipay, WeChat) and the WeChat result and its check. */
public class PayJobTest extends JobTestBase {

    /** Orders the seed cart of user 1 (shops 1 and 3, ￥104.8) to the default address, as the order screen does. */
    static JSONObject orderSeedCart() throws Exception {
        // The second argument lists cart lines as an id followed by "/ ", separated by commas;
        // code 100 is the success every later step depends on.
        JSONObject reply = BaseDataService.setAddorder("1", "1/ ,2/ ");
        assertEquals(100, reply.getInt("code"));
        return reply;
    }

    /** Orders 4 × 五常大米 10kg (￥596.0): more than the demo user's points (500) and coins (300). */
    static JSONObject orderRice() throws Exception {
        // Adds the rice to user 1's cart first, then orders only that new line by its shopcarId,
        // in the same "/ " form.
        String line = BaseDataService.setAddCart("1", "2", "4", "4", "402").getString("shopcarId");
        JSONObject reply = BaseDataService.setAddorder("1", line + "/ ");
        assertEquals(100, reply.getInt("code"));
        return reply;
    }

    /** The payment screen as the order screen opens it, with the order reply. */
    static OrderPayActivity payScreen(JSONObject reply) {
        // Only the order reply is passed, as JSON text under "jsonData"; the Alipay test shows the
        // screen taking the order number from it.
        return open(OrderPayActivity.class, new Intent().putExtra("jsonData", reply.toString()));
    }

    static double user1(String key) throws Exception {
        // Reads a stored balance of the demo user, score for points and coin for coins, so
        // payments can be checked by their effect.
        return BaseDataService.userData("1").getDouble(key);
    }

    static int paidCode(JSONObject reply) throws Exception {
        // The tests expect code 100 after a completed payment and 102 after a cancelled one.
        return BaseDataService.getOrderPayType(reply.getString("orderNum")).getInt("code");
    }

    @Test
    public void pointsPayTheOrderAndTheCartReloadsOnReturn() throws Exception {
        final MainFrameActivity main = StartJobTest.startLoggedIn();
        main.findViewById(R.id.layoutMain_shop).performClick();
        // The cart is the flipper's current view once the shop tab is chosen; the count of 2 in
        // its title shows the seed cart has loaded.
        final View cart = ((ViewFlipper) main.findViewById(R.id.vf_main)).getCurrentView();
        waitForText(cart, R.id.titlee, "购物车(2)");
        CartJobTest.settle();

        JSONObject reply = orderSeedCart();
        OrderPayActivity pay = payScreen(reply);
        assertEquals("￥104.8", text(pay, R.id.payMoney));
        assertEquals("500.0", text(pay, R.id.bcode));
        assertEquals("300.0", text(pay, R.id.ecode));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ecode_c).getVisibility());
        // Points alone: 500 − 104.8 leaves 395.2 points, the coins stay 300, and the payment code
        // becomes 100.
        pay.findViewById(R.id.bcode_c).performClick();
        pay.findViewById(R.id.ok).performClick();
        waitForToast("下单成功!");
        CartJobTest.started(pay, MainFrameActivity.class);
        assertTrue(pay.isFinishing());
        assertEquals(395.2, user1("score"), 1e-9);
        assertEquals(300.0, user1("coin"), 1e-9);
        assertEquals(100, paidCode(reply));

        // the main screen (singleTask) comes back and its cart tab reloads: the ordered lines are gone
        new Instrumentation().callActivityOnRestart(main);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The cart title drops its count once the reload finds no lines.
                return "购物车".equals(((TextView) cart.findViewById(R.id.titlee)).getText().toString());
            }
        });
        assertEquals(View.VISIBLE, cart.findViewById(R.id.noData).getVisibility());
        assertEquals("结算(0)", ((TextView) cart.findViewById(R.id.ok)).getText().toString());
    }

    @Test
    public void paymentChoicesAreChecked() throws Exception {
        loginDemoUser();
        JSONObject small = orderSeedCart();
        OrderPayActivity pay = payScreen(small);
        // OK with nothing ticked is refused at once.
        pay.findViewById(R.id.ok).performClick();
        assertEquals("请选择支付方式！", ShadowToast.getTextOfLatestToast());
        // points cover ￥104.8, so Alipay and WeChat are refused beside them
        pay.findViewById(R.id.bcode_c).performClick();
        pay.findViewById(R.id.zfb_c).performClick();
        assertEquals("蓝积分充足，无需选择支付宝", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.wx_c).performClick();
        assertEquals("蓝积分充足，无需选择微信", ShadowToast.getTextOfLatestToast());
        // the order is paid meanwhile: the server refuses to take the points again
        assertEquals(100, BaseDataService.setEditPay2(small.getString("orderNum"), "104.8", "5").getInt("code"));
        // The screen still holds the earlier order data, so its payment attempt fails and the
        // points stay 500.
        pay.findViewById(R.id.ok).performClick();
        waitForToast("下单失败!");
        assertEquals(500.0, user1("score"), 1e-9);

        // ￥596.0: coins (300) are not offered, points (500) are not enough
        pay = payScreen(orderRice());
        assertEquals(View.GONE, pay.findViewById(R.id.ecode_c).getVisibility());
        pay.findViewById(R.id.bcode_c).performClick();
        pay.findViewById(R.id.ok).performClick();
        assertEquals("蓝积分不足！", ShadowToast.getTextOfLatestToast());
        // Nothing is started: neither the main screen nor a third-party payment.
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void coinsPayAloneEvenWithAlipayTickedBefore() throws Exception {
        loginDemoUser();
        JSONObject reply = orderSeedCart();
        OrderPayActivity pay = payScreen(reply);
        // Alipay is ticked first, then coins; 300 coins cover ￥104.8, and R.id.isShow becomes
        // INVISIBLE.
        pay.findViewById(R.id.zfb_c).performClick();
        pay.findViewById(R.id.ecode_c).performClick();
        assertEquals(View.INVISIBLE, pay.findViewById(R.id.isShow).getVisibility());
        pay.findViewById(R.id.ok).performClick();
        // no Alipay payment of the whole amount besides the coins
        assertNull(shadowOf(pay).getNextStartedActivity());
        waitForToast("下单成功!");
        // Exactly one start follows, back to the main screen; coins drop by 300 − 104.8 = 195.2,
        // and points stay 500.
        assertEquals(MainFrameActivity.class.getName(), nextStarted(pay).getComponent().getClassName());
        assertNull(shadowOf(pay).getNextStartedActivity());
        assertEquals(195.2, user1("coin"), 1e-9);
        assertEquals(500.0, user1("score"), 1e-9);
        assertEquals(100, paidCode(reply));
    }

    @Test
    public void alipayGetsTheAmountLeftAndAnswersUnpaid() throws Exception {
        loginDemoUser();
        // points and Alipay: Alipay takes what the points leave
        JSONObject rice = orderRice();
        OrderPayActivity pay = payScreen(rice);
        // Points cover 500 of ￥596.0, so Alipay is handed 596.0 − 500 = 96.0, with the points as
        // "score" and type 2 as extras.
        pay.findViewById(R.id.bcode_c).performClick();
        pay.findViewById(R.id.zfb_c).performClick();
        pay.findViewById(R.id.ok).performClick();
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(ZfbPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("96.0", next.getStringExtra("money"));
        assertEquals("500.0", next.getStringExtra("score"));
        assertEquals(2, next.getIntExtra("type", 0));
        ZfbPayActivity zfb = open(ZfbPayActivity.class, next);
        assertEquals("￥96.0", text(zfb, R.id.money));
        assertEquals(View.VISIBLE, zfb.findViewById(R.id.scoreLayout).getVisibility());
        // OK on the Alipay screen ends in a cancelled payment: the order stays at code 102 and the
        // points are not taken.
        zfb.findViewById(R.id.ok).performClick();
        waitForToast("支付取消");
        assertTrue(zfb.isFinishing());
        assertEquals(102, paidCode(rice));
        assertEquals(500.0, user1("score"), 1e-9);

        // Alipay alone pays the whole amount
        JSONObject small = orderSeedCart();
        pay = payScreen(small);
        // Alipay alone: the whole ￥104.8 goes over with the order number as payNo, and the points
        // row stays hidden.
        pay.findViewById(R.id.zfb_c).performClick();
        pay.findViewById(R.id.ok).performClick();
        next = shadowOf(pay).getNextStartedActivity();
        assertEquals(ZfbPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("104.8", next.getStringExtra("money"));
        assertEquals(small.getString("orderNum"), next.getStringExtra("payNo"));
        assertEquals(View.GONE, open(ZfbPayActivity.class, next).findViewById(R.id.scoreLayout).getVisibility());
    }

    @Test
    public void wechatHandsOverAndItsCancelIsShown() throws Exception {
        loginDemoUser();
        JSONObject reply = orderSeedCart();
        OrderPayActivity pay = payScreen(reply);
        pay.findViewById(R.id.wx_c).performClick();
        // WeChat alone hands the whole amount to WXPayActivity, whose OK finishes it and starts
        // WXPayEntryActivity.
        pay.findViewById(R.id.ok).performClick();
        Intent next = shadowOf(pay).getNextStartedActivity();
        assertEquals(WXPayActivity.class.getName(), next.getComponent().getClassName());
        WXPayActivity wx = open(WXPayActivity.class, next);
        assertEquals("￥104.8", text(wx, R.id.money));
        wx.findViewById(R.id.ok).performClick();
        assertTrue(wx.isFinishing());
        Intent result = shadowOf(wx).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), result.getComponent().getClassName());
        // That answer is a cancel: the entry screen toasts, finishes and leaves the order at code
        // 102.
        WXPayEntryActivity entry = open(WXPayEntryActivity.class, result);
        waitForToast("支付取消");
        assertTrue(entry.isFinishing());
        assertEquals(102, paidCode(reply));
    }

    /** Test-only: the answer WeChat would send to WXPayEntryActivity (the stand-in's extras). */
    static Intent wechatAnswer(int type, int errCode) {
        // Both values are put as ints; the tests pass error code 0 with types 5 and 1 and see
        // different outcomes.
        return new Intent().putExtra("standin.wxapi.resp_type", type).putExtra("standin.wxapi.resp_err_code", errCode);
    }

    @Test
    public void wechatResultIsCheckedWithTheServerAndOpensTheCart() throws Exception {
        MainFrameActivity main = StartJobTest.startLoggedIn();
        JSONObject reply = orderSeedCart();
        // the order is paid on the server (here with coins), so the check will find it paid
        BaseDataService.setEditPay2(reply.getString("orderNum"), "104.8", "5");
        // WXPayActivity is opened first with the amount and order number, as in the payment flow,
        // before the answer arrives.
        open(WXPayActivity.class, new Intent().putExtra("money", "104.8").putExtra("payNo", reply.getString("orderNum")));

        // Type 5 with error 0, for an order already paid, starts the main screen, finishes the
        // entry screen and sets goShop to 1.
        WXPayEntryActivity entry = open(WXPayEntryActivity.class, wechatAnswer(5, 0));
        CartJobTest.started(entry, MainFrameActivity.class);
        assertTrue(entry.isFinishing());
        assertEquals(1, Data.getInstance().goShop);
        // On restart the main screen shows the shop frame and resets goShop to 0, so the switch to
        // the cart happens once.
        new Instrumentation().callActivityOnRestart(main);
        assertTrue(((ViewFlipper) main.findViewById(R.id.vf_main)).getCurrentView() instanceof ShopFrame);
        assertEquals(0, Data.getInstance().goShop);

        // A type 1 answer ends in a failure toast and a finished screen.
        WXPayEntryActivity other = open(WXPayEntryActivity.class, wechatAnswer(1, 0));
        // the first answer's checks may still toast after this one
        assertTrue(ShadowToast.showedToast("支付失败！"));
        assertTrue(other.isFinishing());
    }
}
