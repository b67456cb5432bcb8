/*
 * Robolectric tests of the delivery-address flows: listing and deleting, adding with its form
 * checks and the region dialog, and editing. The helpers log in the demo user, open the list from
 * the settings screen and wait for rows that load in the background. Each test checks the screens
 * and also the stored copy fetched through BaseDataService.
 */
package com.valnenix.supermarket_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.supermarket_user.activitys.AddNewAdrActivity;
import com.valnenix.supermarket_user.activitys.AlterAddressActivity;
import com.valnenix.supermarket_user.activitys.AlterAdrActivity;
import com.valnenix.supermarket_user.activitys.SetActivity;
import com.valnenix.utils.widget.CityDialog;

import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The delivery addresses, reached from the settings screen. */
public class AddressJobTest extends JobTestBase {

    /** The settings screen's address row opens the list; waits until it shows the rows. */
    static AlterAddressActivity openList(int rows) throws Exception {
        loginDemoUser();
        SetActivity set = open(SetActivity.class, null);
        set.findViewById(R.id.address).performClick();
        // nextStarted only returns the intent that settings started, so the next activity is
        // opened by hand from it.
        Intent next = nextStarted(set);
        assertEquals(AlterAddressActivity.class.getName(), next.getComponent().getClassName());
        AlterAddressActivity list = open(AlterAddressActivity.class, next);
        // Rows come from a background load, so their count is polled rather than read once.
        waitForRows(list, rows);
        return list;
    }

    static void waitForRows(final AlterAddressActivity list, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list).getChildCount() == rows;
            }
        });
    }

    static ViewGroup rows(Activity list) {
        return (ViewGroup) list.findViewById(R.id.addressList);
    }

    /** The demo user's address as the server keeps it, found by one field. */
    static JSONObject stored(String key, String value) throws Exception {
        // Fetches anew on each call, so it sees changes made by the screens under test; the
        // "result" array holds one object per address.
        JSONArray all = BaseDataService.address("1").getJSONArray("result");
        for (int i = 0; i < all.length(); i++) {
            if (all.getJSONObject(i).getString(key).equals(value)) {
                return all.getJSONObject(i);
            }
        }
        // null means no address has that field value, which the delete test relies on.
        return null;
    }

    /** Picks province, city and area by name in the region dialog, once it is up. */
    static void pickRegion(String... names) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The dialog appears only once the region data is ready, so the test waits until
                // it is the newest dialog.
                return ShadowDialog.getLatestDialog() instanceof CityDialog;
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        // CityDialog sets a bare ListView as its content, so the ListView is the first child of
        // the content frame.
        ListView listView = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        for (String name : names) {
            int i = 0;
            // Searches by the displayed name, because each level refills the same adapter.
            while (!name.equals(listView.getAdapter().getItem(i))) {
                i++;
            }
            // A null view still reaches the item listener, which moves the dialog on one level.
            listView.performItemClick(null, i, i);
        }
        // After the last level the dialog must have closed itself.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void listShowsAddressesAndDeletesOne() throws Exception {
        // The demo user starts with two addresses.
        AlterAddressActivity list = openList(2);
        ViewGroup first = (ViewGroup) rows(list).getChildAt(0);
        assertEquals("张三", text(first, R.id.name));
        assertEquals("13800000000", text(first, R.id.phone));
        assertEquals("广东省深圳市南山区科技园南区1栋101", text(first, R.id.address));
        // 0 is VISIBLE and 4 is INVISIBLE, so only the first row shows the default mark.
        assertEquals(0, first.findViewById(R.id.def).getVisibility());
        ViewGroup second = (ViewGroup) rows(list).getChildAt(1);
        assertEquals(4, second.findViewById(R.id.def).getVisibility());

        second.findViewById(R.id.del).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation quotes the full address of the row being deleted.
        assertEquals("是否要删除“广东省深圳市福田区华强北路2号”这条地址",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("删除成功！");
        waitForRows(list, 1);
        assertEquals("广东省深圳市南山区科技园南区1栋101", text((ViewGroup) rows(list).getChildAt(0), R.id.address));
        // The deletion must reach the stored data, not just the screen.
        assertEquals(null, stored("addresId", "2"));
    }

    @Test
    public void addNewAddressChecksTheFormAndSaves() throws Exception {
        AlterAddressActivity list = openList(2);
        list.findViewById(R.id.addNewAdr).performClick();
        Intent next = nextStarted(list);
        AddNewAdrActivity add = open(AddNewAdrActivity.class, next);

        // Each missing required field is reported in turn: name, then phone, then region.
        add.findViewById(R.id.addNewAdr).performClick();
        assertEquals("请添加收货人姓名", ShadowToast.getTextOfLatestToast());
        type(add, R.id.name, "李雷");
        add.findViewById(R.id.addNewAdr).performClick();
        assertEquals("请添加收货人电话", ShadowToast.getTextOfLatestToast());
        type(add, R.id.phone, "13911112222");
        add.findViewById(R.id.addNewAdr).performClick();
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.chooseCity).performClick();
        pickRegion("北京市", "北京市", "朝阳区");
        assertEquals("北京市北京市朝阳区", ((TextView) add.findViewById(R.id.address)).getText().toString());
        // Marks the new address as default; the later checks confirm that only it shows the mark.
        add.findViewById(R.id.tolerant_ll).performClick();
        type(add, R.id.XAddress, "建国路88号");
        add.findViewById(R.id.addNewAdr).performClick();
        waitForToast("地址添加成功");
        // Saving starts the list screen again and finishes the form.
        Intent again = nextStarted(add);
        assertEquals(AlterAddressActivity.class.getName(), again.getComponent().getClassName());
        assertTrue(add.isFinishing());

        AlterAddressActivity newList = open(AlterAddressActivity.class, again);
        // The reopened list shows the new address appended as the third row.
        waitForRows(newList, 3);
        ViewGroup row = (ViewGroup) rows(newList).getChildAt(2);
        assertEquals("李雷", text(row, R.id.name));
        assertEquals("北京市北京市朝阳区建国路88号", text(row, R.id.address));
        assertEquals(0, row.findViewById(R.id.def).getVisibility());
        assertEquals(4, rows(newList).getChildAt(0).findViewById(R.id.def).getVisibility());
        JSONObject a = stored("contaName", "李雷");
        // The saved area id is the one belonging to the area picked in the dialog.
        assertEquals("110105", a.getString("areaId"));
        assertEquals("13911112222", a.getString("contaPhone"));
    }

    @Test
    public void editAddressKeepsItsRegionAndSaves() throws Exception {
        AlterAddressActivity list = openList(2);
        rows(list).getChildAt(1).findViewById(R.id.alter).performClick();
        Intent next = nextStarted(list);
        final AlterAdrActivity edit = open(AlterAdrActivity.class, next);
        // The form opens filled in from the chosen row.
        assertEquals("张三", ((EditText) edit.findViewById(R.id.name)).getText().toString());
        assertEquals("华强北路2号", ((EditText) edit.findViewById(R.id.XAddress)).getText().toString());
        assertEquals("广东省深圳市福田区", ((TextView) edit.findViewById(R.id.address)).getText().toString());
        // the region tree loads in the background; the form is ready once its loading dialog closes
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Data.getInstance().mProList != null && !ShadowDialog.getLatestDialog().isShowing();
            }
        });

        // A phone made of one space counts as missing.
        type(edit, R.id.phone, " ");
        edit.findViewById(R.id.addNewAdr).performClick();
        assertEquals("请添加收货人电话", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.phone, "13922223333");
        type(edit, R.id.XAddress, "华强北路9号");
        // Makes this address the default; the final checks show that address 1 loses the flag.
        edit.findViewById(R.id.tolerant_ll).performClick();
        edit.findViewById(R.id.addNewAdr).performClick();
        waitForToast("地址修改成功");
        assertEquals(AlterAddressActivity.class.getName(), nextStarted(edit).getComponent().getClassName());
        assertTrue(edit.isFinishing());

        JSONObject a = stored("addresId", "2");
        assertEquals("华强北路9号", a.getString("address"));
        assertEquals("13922223333", a.getString("contaPhone"));
        // The region was not touched, so the area id stays the one the address was loaded with.
        assertEquals("440304", a.getString("areaId"));
        assertEquals(1, a.getInt("isDef"));
        assertEquals(0, stored("addresId", "1").getInt("isDef"));
    }
}
