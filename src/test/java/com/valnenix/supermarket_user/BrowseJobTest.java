/*
 * Robolectric tests of browsing: the home page's banner, recommended categories and goods blocks,
 * pull-to-refresh with and without the server, the city choice, and the category tree down to
 * goods lists and details. Each test logs in through StartJobTest and drives views by clicks or
 * synthetic touch events. Where a screen starts another, the test checks that intent and, if the
 * flow goes on, opens the next activity by hand. Data loads in the background, so the helpers poll
 * with waitFor instead of reading views once.
 */
package com.valnenix.supermarket_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.valnenix.data.Data;
import com.valnenix.supermarket_user.activitys.CitysActivity;
import com.valnenix.supermarket_user.activitys.Goods2DatailsActivity;
import com.valnenix.supermarket_user.activitys.Home1ListActivity;
import com.valnenix.supermarket_user.activitys.Type2_ItemActivity;
import com.valnenix.supermarket_user.activitys.Type3_ItemActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The home page, the city choice, the category tree and the goods lists of a category. */
public class BrowseJobTest extends JobTestBase {
    /**
     * ARGB text colors: THEME marks the selected entry and BLACK the others.
     */
    private static final int THEME = 0xffdb4f38, BLACK = 0xff000000;

    /** The page the main screen shows. */
    static View page(MainFrameActivity main) {
        // The main screen flips between its pages, and the visible one belongs to the active tab.
        return ((ViewFlipper) main.findViewById(R.id.vf_main)).getCurrentView();
    }

    static int color(View v, int id) {
        return ((TextView) v.findViewById(id)).getCurrentTextColor();
    }

    static ViewGroup group(View v, int id) {
        return (ViewGroup) v.findViewById(id);
    }

    /** Waits until the group holds n children. */
    static void waitForChildren(final ViewGroup group, final int n) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return group.getChildCount() == n;
            }
        });
    }

    /** Waits for the goods list of the screen and returns its row n (two goods a row). */
    static View row(Activity screen, final int n) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.xListView);
        final View[] row = new View[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // ListView children cover only visible rows, headers included, so row n is child n
                // + header count - first visible position; with one header and no scrolling, row 0
                // is child 1.
                row[0] = list.getChildAt(n + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
                // Only goods rows contain name1, so a header, a footer or a loading view does not
                // count.
                return list.getVisibility() == View.VISIBLE && row[0] != null && row[0].findViewById(R.id.name1) != null;
            }
        });
        return row[0];
    }

    /** Checks the screen that the given one opens next and returns its intent. */
    static Intent assertNext(Activity from, Class<?> cls, String key, String value) throws Exception {
        // Only the intent is checked; the target activity is not started here.
        Intent next = nextStarted(from);
        assertEquals(cls.getName(), next.getComponent().getClassName());
        assertEquals(value, next.getStringExtra(key));
        return next;
    }

    static void touch(View v, int action, float y) {
        // x stays at 100, and only y changes.
        MotionEvent e = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Pulls the page down by a finger's drag, as a user asks for a reload. */
    static void pullDown(View pull) {
        touch(pull, MotionEvent.ACTION_DOWN, 50);
        // Moves from 60 to 630 in steps of 30, twenty events in all, then lifts at 650: a
        // 600-pixel drag made in small steps the way a finger would.
        for (int y = 60; y <= 650; y += 30) {
            touch(pull, MotionEvent.ACTION_MOVE, y);
        }
        touch(pull, MotionEvent.ACTION_UP, 650);
    }

    /** Opens the city list from the home page and taps the province, then returns the list. */
    static CitysActivity openCitys(MainFrameActivity main, int province) throws Exception {
        page(main).findViewById(R.id.citys).performClick();
        CitysActivity citys = open(CitysActivity.class, nextStarted(main));
        ViewGroup pro = group(citys.getWindow().getDecorView(), R.id.pro);
        // Provinces load in the background, and two are expected.
        waitForChildren(pro, 2);
        pro.getChildAt(province).performClick();
        return citys;
    }

    /** Taps the city in the open list and hands the list's result back to the home page. */
    static void pickCity(MainFrameActivity main, CitysActivity citys, int city) {
        group(citys.findViewById(R.id.scroll), R.id.city).getChildAt(city).performClick();
        // The city list reports the choice with result code 1 and a result intent.
        assertEquals(1, shadowOf(citys).getResultCode());
        // Robolectric does not deliver results on its own, so the result is handed to the main
        // activity with request code 1.
        shadowOf(main).receiveResult(new Intent(main, CitysActivity.class), 1, shadowOf(citys).getResultIntent());
    }

    @Test
    public void homePageShowsBannerRecommendedCategoriesAndBlocks() throws Exception {
        MainFrameActivity main = StartJobTest.startLoggedIn();
        View home = page(main);
        // Four banner views once the banner has loaded.
        waitForChildren(group(home, R.id.layoutHome_banner), 4);
        assertEquals("深圳市", text(home, R.id.city));
        ViewGroup rec1 = group(home, R.id.home_Rec1);
        // All five recommended categories go in the first row, and the second row stays empty.
        assertEquals(5, rec1.getChildCount());
        assertEquals(0, group(home, R.id.home_Rec2).getChildCount());
        assertEquals("粮油副食", text(rec1.getChildAt(3), R.id.tv));
        final ViewGroup blocks = group(home, R.id.home_typeListView);
        waitForChildren(blocks, 3);
        // The located city's id is set by the time the blocks load.
        assertEquals("440300", Data.getInstance().mCityId);
        assertEquals("生鲜果蔬", text(blocks.getChildAt(0), R.id.typeTitle));
        assertEquals("休闲零食", text(blocks.getChildAt(2), R.id.typeTitle));

        // the best seller of a block fills img2, the next ones img1, img3, img4; empty slots open the category
        blocks.getChildAt(0).findViewById(R.id.img2).performClick();
        assertNext(main, Goods2DatailsActivity.class, "itemId", "1");
        blocks.getChildAt(0).findViewById(R.id.img4).performClick();
        assertNext(main, Goods2DatailsActivity.class, "itemId", "9");
        blocks.getChildAt(1).findViewById(R.id.img1).performClick();
        assertNext(main, Goods2DatailsActivity.class, "itemId", "5");
        blocks.getChildAt(1).findViewById(R.id.img3).performClick();
        assertNext(main, Home1ListActivity.class, "CategoryId", "2");
        blocks.getChildAt(2).findViewById(R.id.ll_typeTitle).performClick();
        assertNext(main, Home1ListActivity.class, "CategoryName", "休闲零食");

        // pulling the page down loads the blocks again
        final View first = blocks.getChildAt(0);
        final PullToRefreshScrollView pull = (PullToRefreshScrollView) home.findViewById(R.id.pullToRefreshScrollView);
        pullDown(pull);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A reloaded block is a new view, so a first child that differs from the old one
                // shows the reload happened.
                return blocks.getChildCount() == 3 && blocks.getChildAt(0) != first && !pull.isRefreshing();
            }
        });
        // The pull leaves the recommended row at five instead of adding to it.
        assertEquals(5, rec1.getChildCount());
    }

    @Test
    public void homePullWithoutTheServerSaysSoAndStopsRefreshing() throws Exception {
        MainFrameActivity main = StartJobTest.startLoggedIn();
        View home = page(main);
        waitForChildren(group(home, R.id.home_typeListView), 3);
        // With the server down the reload fails; the busy message must appear and the indicator
        // must stop.
        server.stop();
        final PullToRefreshScrollView pull = (PullToRefreshScrollView) home.findViewById(R.id.pullToRefreshScrollView);
        pullDown(pull);
        waitForRefreshDone(pull);
        assertEquals("抱歉！系统繁忙", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantingStorageReloadsTheHomePage() throws Exception {
        MainFrameActivity main = StartJobTest.startLoggedIn();
        waitForChildren(group(page(main), R.id.home_typeListView), 3);
        // Waits until the app has asked for storage access before granting it.
        NoticeJobTest.waitForRequest(main, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The callback is called by hand with request code 1; the reload starts at once, so the
        // indicator is already on afterwards.
        main.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        final PullToRefreshScrollView pull = (PullToRefreshScrollView) page(main).findViewById(R.id.pullToRefreshScrollView);
        assertTrue(pull.isRefreshing());
        waitForRefreshDone(pull);
    }

    @Test
    public void choosingAnotherCityReloadsTheHomePageForIt() throws Exception {
        MainFrameActivity main = StartJobTest.startLoggedIn();
        View home = page(main);
        // Opens the list on the second province, whose cities show in the scroll area.
        CitysActivity citys = openCitys(main, 1);
        View window = citys.getWindow().getDecorView();
        assertEquals(View.VISIBLE, citys.findViewById(R.id.scroll).getVisibility());
        // Tapping the first province moves the highlight onto it.
        group(window, R.id.pro).getChildAt(0).performClick();
        assertEquals(THEME, color(group(window, R.id.pro).getChildAt(0), R.id.city));
        assertEquals(BLACK, color(group(window, R.id.pro).getChildAt(1), R.id.city));
        ViewGroup cities = group(citys.findViewById(R.id.scroll), R.id.city);
        assertEquals(2, cities.getChildCount());
        assertEquals("广州市", text(cities.getChildAt(1), R.id.city));
        pickCity(main, citys, 1);
        assertEquals("广州市", text(home, R.id.city));
        // The chosen name is kept in the shared Data.
        assertEquals("广州市", Data.getInstance().chooseCity);
        final PullToRefreshScrollView pull = (PullToRefreshScrollView) home.findViewById(R.id.pullToRefreshScrollView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The home page reloads for the new city, and its id replaces the old one.
                return "440100".equals(Data.getInstance().mCityId) && !pull.isRefreshing();
            }
        });
        // the province list is kept: a second open shows it at once
        home.findViewById(R.id.citys).performClick();
        CitysActivity again = open(CitysActivity.class, nextStarted(main));
        // The count is read without waiting, so two provinces right after opening means they were
        // not fetched again.
        assertEquals(2, group(again.getWindow().getDecorView(), R.id.pro).getChildCount());
    }

    @Test
    public void categoryGoodsListFromTheHomePage() throws Exception {
        MainFrameActivity main = StartJobTest.startLoggedIn();
        // The third recommended category.
        group(page(main), R.id.home_Rec1).getChildAt(2).performClick();
        Home1ListActivity list = open(Home1ListActivity.class, nextStarted(main));
        assertEquals("生鲜果蔬列表", text(list, R.id.title));
        // Two goods per row: name1 is the left one and name2 the right one.
        View row = row(list, 0);
        assertEquals("红富士苹果", text(row, R.id.name1));
        assertEquals("￥29.9", text(row, R.id.price1));
        assertEquals("7.5折", text(row, R.id.discount1));
        assertEquals("赣南脐橙", text(row, R.id.name2));
        assertEquals("库尔勒香梨", text(row(list, 1), R.id.name2));
        row.findViewById(R.id.goods2).performClick();
        assertNext(list, Goods2DatailsActivity.class, "itemId", "2");
    }

    /** Choosing the located city again sends the location with the goods lists: the nearest shop comes first. */
    @Test
    public void choosingTheLocatedCityListsTheNearestGoodsFirst() throws Exception {
        MainFrameActivity main = StartJobTest.startLoggedIn();
        // Picks the first city of the first province, which is the located city.
        pickCity(main, openCitys(main, 0), 0);
        assertEquals("深圳市", Data.getInstance().chooseCity);
        group(page(main), R.id.home_Rec1).getChildAt(2).performClick();
        Home1ListActivity list = open(Home1ListActivity.class, nextStarted(main));
        assertEquals("有机上海青", text(row(list, 0), R.id.name1));
    }

    /** A located city the server does not serve. */
    @Test
    public void cityWithoutServiceShowsBusy() throws Exception {
        // Set before startup so the located city is one the server has no data for; cleared in
        // finally so later tests start from the usual location.
        System.setProperty("location.city", "拉萨市");
        try {
            MainFrameActivity main = StartJobTest.startLoggedIn();
            waitForToast("抱歉！系统繁忙");
            // No blocks are built for a city that is not served.
            assertEquals(0, group(page(main), R.id.home_typeListView).getChildCount());
        } finally {
            System.clearProperty("location.city");
        }
    }

    @Test
    public void categoryTreeOpensSecondLevelGoods() throws Exception {
        MainFrameActivity main = StartJobTest.startLoggedIn();
        main.findViewById(R.id.layoutMain_classify).performClick();
        View classify = page(main);
        ViewGroup typeL = group(classify, R.id.type_l);
        // Four top-level categories; the first is selected at start and its two groups load.
        assertEquals(4, typeL.getChildCount());
        final ViewGroup groups = group(classify, R.id.ll_parent);
        waitForChildren(groups, 2);
        assertEquals("新鲜水果", text(groups.getChildAt(0), R.id.type_list_title));
        assertEquals(THEME, color(typeL.getChildAt(0), R.id.tv_classify));

        typeL.getChildAt(1).performClick();
        // Picking the second category reloads the groups, polled on the first group's title.
        waitForText(groups, R.id.type_list_title, "米面杂粮");
        assertEquals(THEME, color(typeL.getChildAt(1), R.id.tv_classify));
        assertEquals(BLACK, color(typeL.getChildAt(0), R.id.tv_classify));
        assertEquals("食用油", text(groups.getChildAt(1), R.id.type_list_title));
        groups.getChildAt(0).findViewById(R.id.more).performClick();
        Type2_ItemActivity type2 = open(Type2_ItemActivity.class, assertNext(main, Type2_ItemActivity.class, "Id", "21"));
        assertEquals("米面杂粮商品列表", text(type2, R.id.title));
        View row = row(type2, 0);
        assertEquals("五常大米", text(row, R.id.name1));
        // A row with a single goods hides its right cell as INVISIBLE, so the layout keeps its
        // space.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.goods2).getVisibility());
        row.findViewById(R.id.goods1).performClick();
        assertNext(type2, Goods2DatailsActivity.class, "itemId", "4");
    }

    @Test
    public void thirdLevelCellOpensItsGoods() throws Exception {
        MainFrameActivity main = StartJobTest.startLoggedIn();
        main.findViewById(R.id.layoutMain_classify).performClick();
        ViewGroup groups = group(page(main), R.id.ll_parent);
        waitForChildren(groups, 2);
        // Each group holds a grid of third-level categories that fills in the background.
        final GridView grid = (GridView) groups.getChildAt(0).findViewById(R.id.gridView);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return grid.getChildCount() == 2;
            }
        });
        assertEquals("柑橘橙柚", text(grid.getChildAt(1), R.id.tv_name));
        grid.getChildAt(0).performClick();
        Type3_ItemActivity type3 = open(Type3_ItemActivity.class, assertNext(main, Type3_ItemActivity.class, "Id", "111"));
        assertEquals("苹果梨商品列表", text(type3, R.id.title));
        View row = row(type3, 0);
        assertEquals("红富士苹果", text(row, R.id.name1));
        assertEquals("库尔勒香梨", text(row, R.id.name2));
        // The discount keeps one decimal even for a whole number, as in 10.0折.
        assertEquals("10.0折", text(row, R.id.discount2));
        row.findViewById(R.id.goods2).performClick();
        assertNext(type3, Goods2DatailsActivity.class, "itemId", "9");
    }
}
