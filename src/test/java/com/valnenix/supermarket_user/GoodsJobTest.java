/*
 * Robolectric tests of the goods screens: search and sort, the city's physical and online stores,
 * the goods details page with its second page, reviews and photos, sharing, and adding to the
 * cart. Paged lists are read by asking the list's wrapped adapter for fresh row views, and each
 * test finds the screens it expects by draining started intents of other classes. Most waits poll
 * through waitFor; this file's own settle also advances the main looper's clock, so animations and
 * delayed posts can run. Data.getInstance().mCityId marks when the home page has its city, and
 * BaseDataService is used to check what reached the server.
 */
package com.valnenix.supermarket_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.supermarket_user.activitys.CitysActivity;
import com.valnenix.supermarket_user.activitys.Goods2DatailsActivity;
import com.valnenix.supermarket_user.activitys.GoodsClassifActivity;
import com.valnenix.supermarket_user.activitys.MoreGoodsActivity;
import com.valnenix.supermarket_user.activitys.PhotoviewActivity;
import com.valnenix.supermarket_user.activitys.ShopFrameActivity;
import com.valnenix.supermarket_user.activitys.ShopListActivity;
import com.valnenix.supermarket_user.activitys.ShopNetListActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Search and sort, the city's stores, goods details, reviews, share, add to cart. */
public class GoodsJobTest extends JobTestBase {
    /**
     * Text colour of the chosen sort tab; unchosen tabs are asserted as opaque black.
     */
    private static final int THEME = 0xffdb4f38;

    /** Like waitFor, but lets the main looper's clock run on, for animations and delayed posts. */
    private static void settle(Callable<Boolean> condition) throws Exception {
        // Gives up after 15 s with a "timed out" failure.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round moves the main looper's clock on by 20 ms, which plain idling would not,
            // so posts delayed by animations get to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** The home page of the logged-in demo user, once the home reply has set the city id. */
    private static View home(MainFrameActivity main) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The city id is null until the home reply sets it; the home page is only usable
                // after that.
                return Data.getInstance().mCityId != null;
            }
        });
        return ((ViewFlipper) main.findViewById(R.id.vf_main)).getCurrentView();
    }

    /** The next screen of the given kind that the activity starts (the home page also asks for a permission). */
    private static Intent started(Activity a, Class<?> cls) throws Exception {
        Intent next = nextStarted(a);
        // Intents of other classes, such as the home page's permission request, are consumed and
        // skipped until one of the wanted class appears.
        while (next.getComponent() == null || !cls.getName().equals(next.getComponent().getClassName())) {
            next = nextStarted(a);
        }
        return next;
    }

    /** Picks the city on the home page as CitysActivity hands it back. */
    private static void chooseCity(MainFrameActivity main, View home, String city) throws Exception {
        home.findViewById(R.id.citys).performClick();
        // Hands back the city as if CitysActivity had returned with result code 1.
        shadowOf(main).receiveResult(started(main, CitysActivity.class), 1, new Intent().putExtra("city", city));
    }

    /** Rows of the first paged list under root, built by the list's own adapter. */
    private static List<View> rows(View root) {
        ListView lv = (ListView) root.findViewById(R.id.xListView);
        List<View> rows = new ArrayList<View>();
        // Screens without a paged list give an empty result rather than failing.
        if (lv == null) {
            return rows;
        }
        // The list wraps its adapter to add header and footer views, so the wrapped adapter gives
        // only the data rows.
        ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // A null convertView makes the adapter build a new view for each row; these are not
            // the views on screen, but clicks on them still reach the listeners the adapter sets.
            rows.add(a.getView(i, null, lv));
        }
        return rows;
    }

    /** Goods names of a two-per-row goods list, in order, once it has loaded. */
    private static List<String> goods(final View root) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until at least one row exists.
                return !rows(root).isEmpty();
            }
        });
        List<String> names = new ArrayList<String>();
        for (View row : rows(root)) {
            names.add(text(row, R.id.name1));
            // Each row holds two cells; with an odd count the last row's second cell is not
            // visible. For example, three goods give two rows, the second showing only name1.
            if (row.findViewById(R.id.goods2).getVisibility() == View.VISIBLE) {
                names.add(text(row, R.id.name2));
            }
        }
        return names;
    }

    private static int color(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getCurrentTextColor();
    }

    /** Opens the details page of an item as a goods cell does, and waits for its first page. */
    private static Goods2DatailsActivity details(String shopId, String itemId) throws Exception {
        // The splash sets up the image loader; the page opened on its own needs it as well.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        final Goods2DatailsActivity d = open(Goods2DatailsActivity.class,
                new Intent().putExtra("shopId", shopId).putExtra("itemId", itemId));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The stock view exists only once the first page has loaded, so its presence marks
                // the page as ready.
                return d.findViewById(R.id.stockNum) != null;
            }
        });
        return d;
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static <T extends View> T find(View v, Class<T> cls) {
        // Depth-first: v itself is checked first, then each child in order; the first match wins,
        // and null means none was found.
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    private static void touch(View v, int action, float y) {
        long t = SystemClock.uptimeMillis();
        // A single-pointer event at the view's horizontal centre and the given y, with the same
        // down and event time; it is recycled once dispatched.
        MotionEvent e = MotionEvent.obtain(t, t, action, v.getWidth() / 2f, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** A home search lists the city's goods nearest first; the tabs sort them; a cell opens the details. */
    @Test
    public void searchFromHomeAndSortByTabs() throws Exception {
        MainFrameActivity main = StartJobTest.startLoggedIn();
        View home = home(main);
        chooseCity(main, home, "深圳市");
        ((EditText) home.findViewById(R.id.et_search)).setText("  果 ");
        home.findViewById(R.id.search).performClick();
        Intent search = started(main, GoodsClassifActivity.class);
        // The search text "  果 " reaches the results screen trimmed to "果", and the home search
        // box is cleared.
        assertEquals("果", search.getStringExtra("goods"));
        assertEquals("", text(home, R.id.et_search));

        GoodsClassifActivity a = open(GoodsClassifActivity.class, search);
        View list = a.findViewById(R.id.goodsView);
        // Before any tab is clicked, the list is ordered by distance and the "all" tab is
        // coloured.
        assertEquals(Arrays.asList("每日坚果", "红富士苹果", "赣南脐橙"), goods(list));
        assertEquals(THEME, color(a, R.id.tv_all));
        click(a, R.id.price);
        assertEquals(Arrays.asList("赣南脐橙", "红富士苹果", "每日坚果"), goods(list));
        click(a, R.id.price);
        // A second click on the price tab reverses the order of the first click.
        assertEquals(Arrays.asList("红富士苹果", "每日坚果", "赣南脐橙"), goods(list));
        assertEquals(THEME, color(a, R.id.tv_price));
        assertEquals(0xff000000, color(a, R.id.tv_all));
        click(a, R.id.time);
        assertEquals(Arrays.asList("每日坚果", "赣南脐橙", "红富士苹果"), goods(list));
        assertEquals(THEME, color(a, R.id.tv_time));
        assertEquals(0xff000000, color(a, R.id.tv_price));

        // The first cell of the time order is 每日坚果, which is item 7 of shop 3.
        rows(list).get(0).findViewById(R.id.goods1).performClick();
        Intent cell = nextStarted(a);
        assertEquals(Goods2DatailsActivity.class.getName(), cell.getComponent().getClassName());
        assertEquals("3", cell.getStringExtra("shopId"));
        assertEquals("7", cell.getStringExtra("itemId"));
        // A second click on the time tab reverses the time order, as it does for price.
        click(a, R.id.time);
        assertEquals(Arrays.asList("红富士苹果", "赣南脐橙", "每日坚果"), goods(list));
        assertEquals(THEME, color(a, R.id.tv_time));
    }

    /** Search: a blank text searches nothing, neither by the search button nor by a tab. */
    @Test
    public void blankSearchIsRefused() throws Exception {
        loginDemoUser();
        GoodsClassifActivity a = open(GoodsClassifActivity.class, new Intent().putExtra("goods", "米"));
        View list = a.findViewById(R.id.goodsView);
        assertEquals(Arrays.asList("五常大米"), goods(list));
        ((EditText) a.findViewById(R.id.et_search)).setText("  ");
        click(a, R.id.search);
        waitForToast("请输入内容再进行搜索哦");
        click(a, R.id.num);
        waitForToast("请在搜索框内输入要搜索的内容");
        assertEquals(Arrays.asList("五常大米"), goods(list));
    }

    /** The city's physical stores, a store's goods, the online stores. */
    @Test
    public void cityStoresAndTheirGoods() throws Exception {
        MainFrameActivity main = StartJobTest.startLoggedIn();
        View home = home(main);
        home.findViewById(R.id.lol).performClick();
        final ShopListActivity shops = open(ShopListActivity.class, started(main, ShopListActivity.class));
        final ListView lv = (ListView) shops.findViewById(R.id.shopView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lv.getAdapter() != null;
            }
        });
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals("鲜果坊(南山店)", text(lv.getAdapter().getView(0, null, lv), R.id.city));
        // The second store has ShopId 2, which is passed to MoreGoodsActivity.
        lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
        Intent store = nextStarted(shops);
        assertEquals("2", store.getStringExtra("ShopId"));
        MoreGoodsActivity more = open(MoreGoodsActivity.class, store);
        assertEquals(Arrays.asList("五常大米", "压榨花生油", "有机上海青"), goods(more.findViewById(R.id.goodsView)));
        assertEquals("惠民超市(福田店)", text(more, R.id.title));
        // The second cell of the first row is 压榨花生油, item 5.
        rows(more.findViewById(R.id.goodsView)).get(0).findViewById(R.id.goods2).performClick();
        assertEquals("5", nextStarted(more).getStringExtra("itemId"));

        home.findViewById(R.id.lolintnet).performClick();
        final ShopNetListActivity net = open(ShopNetListActivity.class, started(main, ShopNetListActivity.class));
        final ListView nlv = (ListView) net.findViewById(R.id.shopView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return nlv.getAdapter() != null;
            }
        });
        assertEquals(1, nlv.getAdapter().getCount());
        assertEquals("优选网上商城", text(nlv.getAdapter().getView(0, null, nlv), R.id.city));
    }

    /** A located city without stores of either kind says so. */
    @Test
    public void cityWithoutStores() throws Exception {
        // The located city comes from this system property while the app starts; it is cleared in
        // finally so later tests keep the default city.
        System.setProperty("location.city", "北京市");
        MainFrameActivity main;
        try {
            main = StartJobTest.startLoggedIn();
        } finally {
            System.clearProperty("location.city");
        }
        View home = home(main);
        // 北京市 gives the city id 110100, and neither list has stores for it.
        assertEquals("110100", Data.getInstance().mCityId);
        home.findViewById(R.id.lol).performClick();
        open(ShopListActivity.class, started(main, ShopListActivity.class));
        waitForToast("该城市尚未拥有联盟实体店！");
        home.findViewById(R.id.lolintnet).performClick();
        open(ShopNetListActivity.class, started(main, ShopNetListActivity.class));
        waitForToast("该城市尚未拥有联盟网络店");
    }

    /** The details page shows the item, leads to its store and a recommended item; pulling up shows the details page. */
    @Test
    public void goodsDetailsAndDragToDetailsPage() throws Exception {
        loginDemoUser();
        final Goods2DatailsActivity d = details("1", "1");
        assertEquals("红富士苹果  脆甜多汁", text(d, R.id.name));
        // The price reads as a range over the item's specifications.
        assertEquals("￥ 29.9--55.0", text(d, R.id.price));
        assertEquals("原价 69.9", text(d, R.id.oldPrice));
        assertEquals("购买可获赠2白积分", text(d, R.id.score));
        assertEquals("库存：70", text(d, R.id.stockNum));
        assertEquals("月销量：120", text(d, R.id.sellNum));
        assertEquals("广东省深圳市", text(d, R.id.position));
        // The count to add starts at 1.
        assertEquals("1", text(d, R.id.showNum));

        final View first = d.findViewById(R.id.first);
        final View second = d.findViewById(R.id.second);
        // The drag is only possible once the first page has been laid out with a height.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return first.getHeight() > 0;
            }
        });
        // The inner scroll view is moved to its end, so the upward drag goes to the layout rather
        // than the scroll view.
        d.findViewById(R.id.custScrollView).scrollTo(0, 100000);
        View drag = d.findViewById(R.id.draglayout);
        int h = drag.getHeight();
        touch(drag, MotionEvent.ACTION_DOWN, h - 20);
        // Ten moves of h/20 each carry the finger from h − 20 up by h/2 in total before release.
        for (int i = 1; i <= 10; i++) {
            touch(drag, MotionEvent.ACTION_MOVE, h - 20 - i * h / 20);
        }
        touch(drag, MotionEvent.ACTION_UP, h / 2);
        final View decor = d.getWindow().getDecorView();
        // The window is drawn into a bitmap on each poll, since drawing runs the scroll step that
        // moves the pages.
        final Canvas frame = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                decor.draw(frame);
                return second.getTop() == 0;
            }
        });
        // Once the second page's top is 0, the first page sits exactly its own height above.
        assertEquals(-first.getHeight(), first.getTop());

        click(d, R.id.shop);
        assertEquals("1", nextStarted(d).getStringExtra("ShopId"));
        ViewGroup recommended = (ViewGroup) d.findViewById(R.id.itemData);
        assertEquals(2, recommended.getChildCount());
        // Opening a recommended item starts its details page and finishes the current one.
        recommended.getChildAt(0).performClick();
        assertEquals("2", nextStarted(d).getStringExtra("itemId"));
        assertTrue(d.isFinishing());
    }

    /** The details page is made again when the screen turns, with the item and its details page. */
    @Test
    public void goodsDetailsThroughATurn() throws Exception {
        loginDemoUser();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        ActivityController<Goods2DatailsActivity> c = Robolectric.buildActivity(Goods2DatailsActivity.class,
                new Intent().putExtra("shopId", "1").putExtra("itemId", "1")).setup();
        waitForText(c.get().getWindow().getDecorView(), R.id.stockNum, "库存：70");
        // recreate rebuilds the activity from the same intent, so the item must load again and the
        // second page's web view must exist.
        c.recreate();
        waitForText(c.get().getWindow().getDecorView(), R.id.stockNum, "库存：70");
        assertNotNull(c.get().findViewById(R.id.webView));
    }

    /** A user who leaves while the item loads gets no crash, and finds the item on coming back. */
    @Test
    public void leaveDetailsWhileTheItemLoads() throws Exception {
        loginDemoUser();
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        // The crash is caught from any thread through the default handler; the previous handler is
        // restored in finally.
        final Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                crash[0] = e;
            }
        });
        ActivityController<Goods2DatailsActivity> c;
        try {
            // the server answers only once the screen has gone to the background
            synchronized (serverState()) {
                c = Robolectric.buildActivity(Goods2DatailsActivity.class,
                        new Intent().putExtra("shopId", "1").putExtra("itemId", "1")).setup().pause().stop();
            }
            final Goods2DatailsActivity d = c.get();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    // The wait ends on either a crash or the fragments being added after the late
                    // reply.
                    return crash[0] != null || !d.getSupportFragmentManager().getFragments().isEmpty();
                }
            });
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);
        // Back in the foreground, the page must show the item.
        c.restart().resume();
        waitForText(c.get().getWindow().getDecorView(), R.id.stockNum, "库存：70");
    }

    /** The review tab lists the item's reviews; a review's photos open full screen, stay through a turn, a tap closes them. */
    @Test
    public void reviewsAndTheirPhotos() throws Exception {
        loginDemoUser();
        Goods2DatailsActivity d = details("1", "1");
        click(d, R.id.evaluate);
        final View page = d.findViewById(R.id.fragment);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !rows(page).isEmpty();
            }
        });
        List<View> rows = rows(page);
        assertEquals(1, rows.size());
        View row = rows.get(0);
        assertEquals("李四", text(row, R.id.name));
        assertEquals("苹果很甜，包装完好。", text(row, R.id.content));
        assertEquals("2024-02-15 12:00:00", text(row, R.id.time));
        // The star view holds five children for this review.
        assertEquals(5, ((ViewGroup) row.findViewById(R.id.start)).getChildCount());
        assertEquals(View.VISIBLE, row.findViewById(R.id.pic).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.img2).getVisibility());
        row.findViewById(R.id.pic).performClick();
        Intent photos = nextStarted(d);
        // The image extra holds one path followed by two empty entries; the viewer below shows
        // just 1 page for it.
        assertEquals("item/item1.png,,", photos.getStringExtra("img"));
        // the screen turns while the photo shows: the page is made again with its photo
        ActivityController<PhotoviewActivity> turned = Robolectric.buildActivity(PhotoviewActivity.class, photos).setup();
        turned.recreate();
        final PhotoviewActivity p = turned.get();
        assertEquals(1, ((ViewPager) p.findViewById(R.id.viewPager)).getAdapter().getCount());
        // Waits until the photo has its drawable and a layout width, so the tap below lands on a
        // laid-out view.
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ImageView photo = (ImageView) p.findViewById(R.id.view_photo);
                return photo != null && photo.getDrawable() != null && photo.getWidth() > 0;
            }
        });
        View photo = p.findViewById(R.id.view_photo);
        // A down and an up at the middle form a tap; settle lets the clock run so any delayed
        // handling of the tap can close the viewer.
        touch(photo, MotionEvent.ACTION_DOWN, photo.getHeight() / 2f);
        touch(photo, MotionEvent.ACTION_UP, photo.getHeight() / 2f);
        settle(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return p.isFinishing();
            }
        });
    }

    /** Share hands the item's title and first image to the system share chooser. */
    @Test
    public void shareGoods() throws Exception {
        loginDemoUser();
        Goods2DatailsActivity d = details("1", "1");
        click(d, R.id.share);
        Intent chooser = nextStarted(d);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual SEND intent in its EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("红富士苹果  脆甜多汁", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the title, a newline, then the first image's path appended to
        // Define.BASEADDR1.
        assertEquals("红富士苹果  脆甜多汁\n" + Define.BASEADDR1 + "item/item1.png",
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The count and a chosen specification go to the cart, which opens. */
    @Test
    public void addToCart() throws Exception {
        loginDemoUser();
        Goods2DatailsActivity d = details("1", "1");
        // One plus click raises the count from 1 to 2.
        click(d, R.id.add);
        assertEquals("2", text(d, R.id.num));
        click(d, R.id.ok);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The specification dialog's list is found by searching its window for the first ListView.
        ListView specs = find(dialog.getWindow().getDecorView(), ListView.class);
        assertEquals("5kg装", text(specs.getAdapter().getView(1, null, specs), R.id.guige));
        specs.performItemClick(specs.getAdapter().getView(1, null, specs), 1, 1);
        assertEquals(ShopFrameActivity.class.getName(), nextStarted(d).getComponent().getClassName());
        // After the add, the count on the page is reset to 0.
        assertEquals("0", text(d, R.id.showNum));

        JSONArray shops = BaseDataService.cart("1").getJSONArray("results");
        int added = 0;
        for (int i = 0; i < shops.length(); i++) {
            JSONArray lines = shops.getJSONObject(i).getJSONArray("result");
            for (int j = 0; j < lines.length(); j++) {
                JSONObject line = lines.getJSONObject(j);
                // The server line for specification 102 must belong to item 1 and carry the count
                // 2 chosen above.
                if ("102".equals(line.getString("specificationId"))) {
                    assertEquals("1", line.getString("itemId"));
                    added = line.getInt("num");
                }
            }
        }
        assertEquals(2, added);
    }

    /** Adding to the cart: the count stays within the stock and above zero; an item without specification closes. */
    @Test
    public void countChecksAndItemWithoutSpecification() throws Exception {
        loginDemoUser();
        // Item 2 has 3 in stock, so two plus clicks reach the limit.
        Goods2DatailsActivity d = details("1", "2");
        click(d, R.id.add);
        click(d, R.id.add);
        assertEquals("3", text(d, R.id.showNum));
        click(d, R.id.add);
        assertEquals("您购买的数量大于库存了！", ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(d, R.id.showNum));
        for (int i = 0; i < 3; i++) {
            click(d, R.id.sub);
        }
        // Three minus clicks bring the count to 0, which hides the count badge.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.num).getVisibility());
        // A minus at 0 is refused with a toast, and so is ok with nothing to add.
        click(d, R.id.sub);
        assertEquals("购物车中尚未添加商品！", ShadowToast.getTextOfLatestToast());
        click(d, R.id.ok);
        assertEquals("至少购买一件商品哟！", ShadowToast.getTextOfLatestToast());

        Goods2DatailsActivity none = open(Goods2DatailsActivity.class,
                new Intent().putExtra("shopId", "1").putExtra("itemId", "9"));
        // Item 9 has no specification, so the page shows a toast and finishes.
        waitForToast("该商品暂无规格...");
        assertTrue(none.isFinishing());
    }
}
