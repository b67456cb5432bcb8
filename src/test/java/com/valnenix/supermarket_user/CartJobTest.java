/*
 * Robolectric tests that drive the cart, both as a tab of MainFrameActivity and as
 * ShopFrameActivity, against the test server, and check its labels, the server's copy of the cart
 * and the screens it starts. Each test seeds the server through BaseDataService and then opens the
 * screen. Because the screen loads on worker threads, the helpers poll until a row, total or toast
 * appears. openCart stores the activity in main, which the started and reload helpers then use.
 * Checkout is read back through the started OrderSureActivity intent and the shared
 * Data.getInstance().mShopList.
 */
package com.valnenix.supermarket_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.supermarket_user.activitys.OrderPayActivity;
import com.valnenix.supermarket_user.activitys.OrderSureActivity;
import com.valnenix.supermarket_user.activitys.ShopFrameActivity;
import com.valnenix.utils.SharedPreferencesUtils;

import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart (tab and screen), quantities, removing, clearing, and placing an order with its address. */
public class CartJobTest extends JobTestBase {

    /** Seed cart of user 1: 红富士苹果 2.5kg装 ×2 at 29.9 (shop 1) and 黄油曲奇 ×1 at 45.0 (shop 3). */
    static final String APPLE = "红富士苹果";
    static final String COOKIE = "黄油曲奇";

    /**
     * Set by openCart; reload and the started(main, ...) lookups depend on it, so every test using
     * them opens the cart first.
     */
    MainFrameActivity main;

    /** Starts the app logged in as the user and opens the cart tab, waiting until its first loads are in. */
    View openCart(String userId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The user id and a current timestamp go into preferences before launch, so the app starts
        // already signed in as this user.
        SharedPreferencesUtils.put(app, "userId", userId);
        SharedPreferencesUtils.put(app, "date", "" + System.currentTimeMillis());
        main = open(MainFrameActivity.class, StartJobTest.startApp());
        main.findViewById(R.id.layoutMain_shop).performClick();
        // After the shop tab is clicked, the flipper's visible child must be the ShopFrame;
        // everything below is looked up inside it.
        View frame = ((ViewFlipper) main.findViewById(R.id.vf_main)).getCurrentView();
        assertTrue(frame instanceof ShopFrame);
        // The bare title appears before the cart's count does, so settle is still needed for the
        // loads to finish.
        waitForText(frame, R.id.titlee, "购物车");
        settle();
        return frame;
    }

    /** Lets the worker threads of the screen land (the cart opens with two loads under way). */
    static void settle() throws Exception {
        // Runs the main looper for about 600 ms in 20 ms steps, so results posted from the worker
        // threads get handled, then waits until no dialog is left showing.
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
            }
        });
    }

    /** The cart row that shows the item name. */
    static View row(View screen, String name) {
        // shopList holds one group per shop, and each group's children are rows; children without
        // an itemName view are skipped because findViewById gives null for them.
        ViewGroup shops = (ViewGroup) screen.findViewById(R.id.shopList);
        for (int i = 0; i < shops.getChildCount(); i++) {
            ViewGroup shop = (ViewGroup) shops.getChildAt(i);
            for (int j = 0; j < shop.getChildCount(); j++) {
                TextView item = (TextView) shop.getChildAt(j).findViewById(R.id.itemName);
                if (item != null && name.equals(item.getText().toString())) {
                    return shop.getChildAt(j);
                }
            }
        }
        // Null when no row carries the name; the delete test relies on this.
        return null;
    }

    /** The running total at the bottom of the cart (rows have a price view of their own). */
    static String total(View screen) {
        // Each row has its own R.id.price, so the lookup is scoped to the parent of the checkout
        // button to reach the bottom total.
        return text((View) screen.findViewById(R.id.ok).getParent(), R.id.price);
    }

    static boolean ticked(View row) {
        // A row counts as ticked only when its state image was created from R.mipmap.read; any
        // other drawable reads as unticked.
        return shadowOf(((ImageView) row.findViewById(R.id.state)).getDrawable()).getCreatedFromResId() == R.mipmap.read;
    }

    static void waitForTotal(final View screen, final String ok, final String total) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both labels must match in the same poll, because all-select reloads the list
                // asynchronously and the two can change at different times.
                return ok.equals(text(screen, R.id.ok)) && total.equals(total(screen));
            }
        });
    }

    static void waitForNum(final View screen, final String name, final String num) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View row = row(screen, name);
                return row != null && num.equals(text(row, R.id.num));
            }
        });
    }

    /** Waits until the activity starts the screen, passing over starts of other screens (the main screen's own). */
    static Intent started(final android.app.Activity activity, final Class<?> cls) throws Exception {
        // A one-slot array lets the anonymous Callable hand back the match.
        final Intent[] found = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll drains started intents until one of the wanted class is found; intents
                // of other classes are consumed and dropped.
                for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null && found[0] == null;
                        i = shadowOf(activity).getNextStartedActivity()) {
                    if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Presses the positive button of the latest (support) dialog after checking its message. */
    static void confirm(String message) {
        // The cast assumes the support AlertDialog and throws if the latest dialog is of another
        // type.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The list of the address chooser that OrderSureActivity shows. */
    static ListView addressChooser() throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ProgressDialog is itself an AlertDialog, so it must be excluded or the loading
                // dialog would be taken for the chooser.
                return ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                        && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
            }
        });
        return (ListView) shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getView();
    }

    static JSONObject cartLines(String userId) throws Exception {
        JSONObject cart = BaseDataService.cart(userId);
        JSONObject lines = new JSONObject();
        // Any reply code other than 100 gives an empty object, the same as an empty cart; a name
        // found in two shops keeps the later count.
        if (cart.getInt("code") == 100) {
            JSONArray shops = cart.getJSONArray("results");
            for (int i = 0; i < shops.length(); i++) {
                JSONArray rows = shops.getJSONObject(i).getJSONArray("result");
                for (int j = 0; j < rows.length(); j++) {
                    lines.put(rows.getJSONObject(j).getString("itemName"), rows.getJSONObject(j).getInt("num"));
                }
            }
        }
        return lines;
    }

    @Test
    public void cartListsTheLinesAndTotalsWhatIsChosen() throws Exception {
        View cart = openCart("1");
        // The count in the title is the number of cart lines: two here.
        assertEquals("购物车(2)", text(cart, R.id.titlee));
        View apple = row(cart, APPLE);
        assertEquals("2.5kg装", text(apple, R.id.guiGe));
        assertEquals("￥29.9", text(apple, R.id.sellPrice));
        assertEquals("￥39.9", text(apple, R.id.price));
        assertEquals("2", text(apple, R.id.num));
        View shop1 = (View) apple.getParent();
        assertEquals("鲜果坊(南山店)", text(shop1, R.id.shopName));
        assertEquals("商家配送", text(shop1, R.id.sendType));

        // all-select reloads with every row chosen; rows then toggle in and out of the total
        cart.findViewById(R.id.allChoose).performClick();
        // 2 × 29.9 + 45.0 = 104.8 with both lines chosen.
        waitForTotal(cart, "结算(2)", "￥104.8");
        assertTrue(ticked(row(cart, APPLE)) && ticked(row(cart, COOKIE)));
        row(cart, APPLE).findViewById(R.id.state_ll).performClick();
        assertEquals("结算(1)", text(cart, R.id.ok));
        // Unticking the apples leaves only the cookies: 1 line and 45.0.
        assertEquals("￥45.0", total(cart));
        assertFalse(ticked(row(cart, APPLE)));

        // checkout hands the chosen lines and the total to the order screen
        cart.findViewById(R.id.ok).performClick();
        Intent next = started(main, OrderSureActivity.class);
        // The price extra is the bare number, without the currency sign the label shows.
        assertEquals("45.0", next.getStringExtra("price"));
        // Only shops with a chosen line go into mShopList; shop 1 drops out here.
        assertEquals(1, Data.getInstance().mShopList.size());
        assertEquals(COOKIE, Data.getInstance().mShopList.get(0).getCommodity().get(0).getItemName());

        row(cart, COOKIE).findViewById(R.id.state_ll).performClick();
        assertEquals("￥0.0", total(cart));
        cart.findViewById(R.id.ok).performClick();
        assertEquals("请选择一件商品!", ShadowToast.getTextOfLatestToast());
        // Drains every queued start and checks that none is the order screen, since a zero total
        // must not check out.
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
            assertFalse(i.getComponent() != null && i.getComponent().getClassName().equals(OrderSureActivity.class.getName()));
        }
    }

    /** Leaves the cart tab and comes back, which reloads it with nothing chosen; waits until the reload is over. */
    void reload(View cart) throws Exception {
        // Switching to the home tab and back makes the cart reload.
        main.findViewById(R.id.layoutMain_home).performClick();
        main.findViewById(R.id.layoutMain_shop).performClick();
        final PullToRefreshScrollView pull = (PullToRefreshScrollView) cart.findViewById(R.id.pullToRefreshScrollView);
        waitForRefreshDone(pull);
    }

    @Test
    public void reloadedCartAddsDecimalPricesExactly() throws Exception {
        // Puts 浓缩洗衣液 from shop 3 into user 1's cart before the screen opens.
        assertEquals(100, BaseDataService.setAddCart("1", "3", "8", "1", "801").getInt("code"));
        View cart = openCart("1");
        reload(cart);
        row(cart, APPLE).findViewById(R.id.state_ll).performClick();
        row(cart, "浓缩洗衣液").findViewById(R.id.state_ll).performClick();
        // 59.8 for the apples plus 39.9 for the detergent must show exactly 99.7, with no stray
        // digits from the addition.
        assertEquals("￥99.7", total(cart));
        cart.findViewById(R.id.ok).performClick();
        assertEquals("99.7", started(main, OrderSureActivity.class).getStringExtra("price"));
        row(cart, APPLE).findViewById(R.id.state_ll).performClick();
        // With the apples unticked, only the detergent's 39.9 remains.
        assertEquals("￥39.9", total(cart));
    }

    @Test
    public void reloadWithoutTheServerSaysSoAndStopsRefreshing() throws Exception {
        View cart = openCart("1");
        // Stopping the server before the reload makes the cart's request fail, which must end in
        // the busy toast.
        server.stop();
        reload(cart);
        assertEquals("抱歉，系统繁忙!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plusAndMinusChangeTheQuantityOnTheServerAndReload() throws Exception {
        // 赣南脐橙 has 3 in stock; the cart takes all 3
        assertEquals(100, BaseDataService.setAddCart("1", "1", "2", "3", "201").getInt("code"));
        View cart = openCart("1");
        cart.findViewById(R.id.allChoose).performClick();
        // 188.8 is 104.8 plus 84.0 for the three oranges.
        waitForTotal(cart, "结算(3)", "￥188.8");

        row(cart, APPLE).findViewById(R.id.add).performClick();
        waitForToast("商品修改成功!");
        waitForNum(cart, APPLE, "3");
        // Each quantity change reloads the cart, which clears every tick, so checkout falls back
        // to 0.
        assertEquals("结算(0)", text(cart, R.id.ok));
        assertEquals(3, cartLines("1").getInt(APPLE));

        row(cart, APPLE).findViewById(R.id.suv).performClick();
        waitForNum(cart, APPLE, "2");
        assertEquals(2, cartLines("1").getInt(APPLE));

        // one more than the stock, and one fewer than 1, are refused
        row(cart, "赣南脐橙").findViewById(R.id.add).performClick();
        waitForToast("库存不足!");
        row(cart, COOKIE).findViewById(R.id.suv).performClick();
        waitForToast("系统繁忙!");
        assertEquals(3, cartLines("1").getInt("赣南脐橙"));
        assertEquals(1, cartLines("1").getInt(COOKIE));
    }

    @Test
    public void deleteRemovesOneLineAfterConfirming() throws Exception {
        View cart = openCart("1");
        row(cart, APPLE).findViewById(R.id.del).performClick();
        // The confirm message quotes the item name in Chinese quotation marks.
        confirm("是否要删除“红富士苹果”这件商品");
        waitForToast("删除成功!");
        waitForText(cart, R.id.titlee, "购物车(1)");
        assertNull(row(cart, APPLE));
        assertEquals(1, cartLines("1").length());
        assertTrue(cartLines("1").has(COOKIE));
    }

    @Test
    public void clearEmptiesTheCartAndSaysSoWhenAlreadyEmpty() throws Exception {
        final View cart = openCart("1");
        cart.findViewById(R.id.shop_del).performClick();
        confirm("是否要清空购物车");
        waitForToast("清空成功!");
        waitForText(cart, R.id.ok, "结算(0)");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Once the cart is empty the title drops its count.
                return "购物车".equals(text(cart, R.id.titlee));
            }
        });
        assertEquals(View.VISIBLE, cart.findViewById(R.id.noData).getVisibility());
        assertEquals(View.GONE, cart.findViewById(R.id.shopList).getVisibility());
        assertEquals(0, cartLines("1").length());

        // A second clear on the empty cart still asks to confirm, then answers with a different
        // toast.
        cart.findViewById(R.id.shop_del).performClick();
        confirm("是否要清空购物车");
        waitForToast("购物车已经清空了..");
    }

    /** The cart screen opened from the goods details works as the tab does. */
    @Test
    public void cartScreenChangesQuantityAndChecksOut() throws Exception {
        loginDemoUser();
        final ShopFrameActivity screen = open(ShopFrameActivity.class, new Intent());
        final View root = screen.findViewById(android.R.id.content);
        // Opened directly as ShopFrameActivity, with the demo login instead of openCart.
        waitForText(root, R.id.titlee, "购物车(2)");
        settle();
        // the opening load ticks all, the resume's reload none: checkout takes only the line ticked now
        row(root, COOKIE).findViewById(R.id.state_ll).performClick();
        root.findViewById(R.id.ok).performClick();
        assertEquals(1, Data.getInstance().mShopList.size());
        // Consumes the first checkout's intent so the later getNextStartedActivity returns the
        // second one.
        shadowOf(screen).getNextStartedActivity();
        row(root, COOKIE).findViewById(R.id.add).performClick();
        waitForToast("商品修改成功!");
        waitForNum(root, COOKIE, "2");
        assertEquals(2, cartLines("1").getInt(COOKIE));

        // The quantity change reloaded the cart with nothing ticked, so the cookies are ticked
        // again: 2 × 45.0 = 90.0.
        row(root, COOKIE).findViewById(R.id.state_ll).performClick();
        assertEquals("￥90.0", total(root));
        root.findViewById(R.id.ok).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderSureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("90.0", next.getStringExtra("price"));
        assertEquals(2, Data.getInstance().mShopList.get(0).getCommodity().get(0).getNum());
        // the order screen on a device whose locale writes a decimal comma
        Locale locale = Locale.getDefault();
        // Under a German default locale a decimal formatter would write 90,0; the label must still
        // read ￥90.0.
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("￥90.0", text(open(OrderSureActivity.class, next), R.id.money));
        } finally {
            // Restored in finally so later tests keep the default locale.
            Locale.setDefault(locale);
        }
    }

    /** A pull-to-refresh that cannot reach the server says so and stops spinning. */
    @Test
    public void cartReloadWithoutTheServerStops() throws Exception {
        loginDemoUser();
        // The screen is opened without the app start, so the image loader is set up here if no
        // earlier test did it.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        View root = open(ShopFrameActivity.class, new Intent()).findViewById(android.R.id.content);
        waitForText(root, R.id.titlee, "购物车(2)");
        settle();
        server.stop();
        PullToRefreshScrollView pull = (PullToRefreshScrollView) root.findViewById(R.id.pullToRefreshScrollView);
        // Starting the refresh by code triggers a reload that fails against the stopped server;
        // the spinner must stop afterwards.
        pull.setRefreshing();
        waitForToast("数据获取失败，下拉刷新");
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void orderGoesToTheChosenAddressWithTheRemarkAndOpensPayment() throws Exception {
        View cart = openCart("1");
        cart.findViewById(R.id.allChoose).performClick();
        waitForTotal(cart, "结算(2)", "￥104.8");
        cart.findViewById(R.id.ok).performClick();
        final OrderSureActivity sure = open(OrderSureActivity.class, started(main, OrderSureActivity.class));
        final View root = sure.findViewById(android.R.id.content);
        assertEquals("￥104.8", text(root, R.id.price));
        ViewGroup goods = (ViewGroup) root.findViewById(R.id.goodsView);
        // goodsView has one child per shop: two shops here.
        assertEquals(2, goods.getChildCount());
        assertEquals("鲜果坊(南山店)", text(goods.getChildAt(0), R.id.shopName));
        assertEquals("共1件商品", text(goods.getChildAt(0), R.id.num));
        // Shop 1's money is 2 × 29.9 = 59.8, with X2 as the count of its single line.
        assertEquals("￥59.8", text(goods.getChildAt(0), R.id.money));
        assertEquals("X2", text(goods.getChildAt(0), R.id.sellNum));
        // The default address of user 1 fills the contact and address lines once it has loaded.
        waitForText(root, R.id.contact, "收件人：张三");
        assertTrue(text(root, R.id.address).endsWith("科技园南区1栋101"));

        // The chooser lists the addresses; a pick replaces the default one
        root.findViewById(R.id.chooseAdr).performClick();
        ListView list = addressChooser();
        assertEquals(2, list.getAdapter().getCount());
        View second = list.getAdapter().getView(1, null, list);
        assertTrue(text(second, R.id.address).endsWith("华强北路2号"));
        // Picking row 1 replaces the default address and closes the chooser.
        list.performItemClick(second, 1, 1);
        assertTrue(text(root, R.id.address).endsWith("华强北路2号"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        ((EditText) goods.getChildAt(0).findViewById(R.id.message)).setText("尽快发货");
        root.findViewById(R.id.ok).performClick();
        waitForToast("下单成功!");
        Intent pay = nextStarted(sure);
        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        // After a successful order the confirm screen finishes and hands the server's reply to the
        // pay screen as JSON.
        assertTrue(sure.isFinishing());
        JSONObject reply = new JSONObject(pay.getStringExtra("jsonData"));
        assertEquals(104.8, reply.getDouble("difference"), 1e-9);
        // The first order id in the reply is looked up on the server to check the stored address
        // and remark.
        JSONObject first = BaseDataService.getOrderdata(reply.getJSONArray("orders").getString(0));
        assertTrue(first.getString("address").endsWith("华强北路2号"));
        assertEquals("尽快发货", first.getString("remark"));
        // Ordering removes the ordered lines from the server's cart.
        assertEquals(0, cartLines("1").length());
    }

    @Test
    public void orderWithoutAddressOrWithLinesGoneIsRefused() throws Exception {
        // user 2 has no address at all; his 赣南脐橙 runs out of stock through user 1's order
        assertEquals(100, BaseDataService.setAddCart("2", "3", "8", "1", "801").getInt("code"));
        assertEquals(100, BaseDataService.setAddCart("2", "1", "2", "1", "201").getInt("code"));
        // User 1 orders all 3 oranges, which leaves none in stock for user 2's line.
        String line = BaseDataService.setAddCart("1", "1", "2", "3", "201").getString("shopcarId");
        assertEquals(100, BaseDataService.setAddorder("1", line + "/ ").getInt("code"));
        View cart = openCart("2");
        assertEquals("购物车(2)", text(cart, R.id.titlee));
        cart.findViewById(R.id.allChoose).performClick();
        // All-select picks only the in-stock line, so checkout counts 1 at 39.9.
        waitForTotal(cart, "结算(1)", "￥39.9");
        View orange = row(cart, "赣南脐橙");
        assertEquals("缺货", text(orange, R.id.stockNum));
        // The out-of-stock row hides its plus button, and ticking it changes neither the count nor
        // its tick.
        assertEquals(View.INVISIBLE, orange.findViewById(R.id.add).getVisibility());
        orange.findViewById(R.id.state_ll).performClick();
        assertEquals("结算(1)", text(cart, R.id.ok));
        assertFalse(ticked(orange));
        cart.findViewById(R.id.ok).performClick();
        OrderSureActivity sure = open(OrderSureActivity.class, started(main, OrderSureActivity.class));
        View root = sure.findViewById(android.R.id.content);
        waitForText(root, R.id.address, "尚未拥有默认地址，点击选择或去设置中添加个人地址");
        // With no address, the info block is hidden and the address line shows the prompt.
        assertEquals(View.GONE, root.findViewById(R.id.info).getVisibility());
        root.findViewById(R.id.chooseAdr).performClick();
        waitForToast("请到设置中添加地址！");
        // Submitting without an address is refused on the screen itself.
        root.findViewById(R.id.ok).performClick();
        assertEquals("请您填写地址！", ShadowToast.getTextOfLatestToast());

        // with an address added elsewhere the chooser offers it; the line is then gone from the cart
        assertEquals(100, BaseDataService.addAddr("2", "440000", "440300", "440305", "高新南一道3号", "0", "李四",
                "13900000000").getInt("code"));
        root.findViewById(R.id.chooseAdr).performClick();
        ListView list = addressChooser();
        // A null view is enough for performItemClick here; the pick is made by position 0.
        list.performItemClick(null, 0, 0);
        assertEquals("收件人：李四", text(root, R.id.contact));
        assertEquals(View.VISIBLE, root.findViewById(R.id.info).getVisibility());
        // Emptying the cart on the server before submitting makes the order fail; the screen must
        // stay open.
        BaseDataService.delAllCart("2");
        root.findViewById(R.id.ok).performClick();
        waitForToast("系统繁忙，稍后再试!");
        assertFalse(sure.isFinishing());
    }
}
