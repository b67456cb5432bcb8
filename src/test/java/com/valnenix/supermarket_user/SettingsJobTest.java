/*
 * Drives the settings, password, account phone, notification and profile screens end to end under
 * Robolectric, using the same base class helpers and test server as the session tests. Small
 * static helpers tap a view and read the toast shown at once, follow a tap to the screen it
 * starts, request SMS codes, and read the stored user id or an icon's resource id. Form checks
 * that run on the click are read at once with tap, while outcomes that wait for a server reply are
 * awaited by toast, by finishing or by polling the in-memory user data. After each change the
 * tests call BaseDataService directly to confirm the server's state, using login and transfer
 * reply codes as probes.
 */
package com.valnenix.supermarket_user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.parser.DataParser;
import com.valnenix.supermarket_user.activitys.AccountActivity;
import com.valnenix.supermarket_user.activitys.AlterAddressActivity;
import com.valnenix.supermarket_user.activitys.AlterInforSetActivity;
import com.valnenix.supermarket_user.activitys.AlterLoginPwActivity;
import com.valnenix.supermarket_user.activitys.AlterPassWordActivity;
import com.valnenix.supermarket_user.activitys.AlterPayPwActivity;
import com.valnenix.supermarket_user.activitys.AlterResumeActivity;
import com.valnenix.supermarket_user.activitys.BandCarManageActivity;
import com.valnenix.supermarket_user.activitys.SetActivity;
import com.valnenix.supermarket_user.activitys.SetPasswordActivity;
import com.valnenix.supermarket_user.activitys.ZFBManageActivity;
import com.valnenix.utils.SharedPreferencesUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, passwords, account phone, notices and the profile. */
public class SettingsJobTest extends JobTestBase {

    /** Taps the view and returns the toast it shows at once. */
    static String tap(Activity a, int id) {
        // Only toasts shown during the click itself are caught; replies that arrive later from the
        // server need waitForToast instead.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps the view and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity a, int id, Class<T> cls) throws Exception {
        a.findViewById(id).performClick();
        Intent next = nextStarted(a);
        // Fails unless the tap starts exactly the expected screen, then opens that screen from the
        // same Intent.
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return open(cls, next);
    }

    /** Asks for an SMS code for the phone typed on the screen and returns the code the SMS carries. */
    String requestCode(Activity a) throws Exception {
        a.findViewById(R.id.getCode).performClick();
        // The code button is expected to be disabled once a code has been sent.
        waitForToast("验证码获取成功");
        assertFalse(a.findViewById(R.id.getCode).isEnabled());
        // The phone field is trimmed the same way the server saw the number, so the SMS is looked
        // up under the right key.
        return server.sms(text(a, R.id.phone).trim());
    }

    static String storedUserId() {
        // A null default tells a missing key apart from one cleared to empty, which the tests
        // check as "".
        return SharedPreferencesUtils.getString(RuntimeEnvironment.getApplication(), "userId", null);
    }

    static void loginAs(String userId) throws Exception {
        // Loads the demo user first, then replaces the in-memory user info with the given user's
        // server data; the stored login is left as loginDemoUser set it.
        loginDemoUser();
        DataParser.getUserInfo(BaseDataService.userData(userId));
    }

    /** The main screen on the user tab, started with the demo user's stored login. */
    static MainFrameActivity userTab() throws Exception {
        MainFrameActivity main = StartJobTest.startLoggedIn();
        // the home tab's storage permission request
        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.layoutMain_user).performClick();
        return main;
    }

    /** The profile screen opened from the avatar, once it shows the user's data. */
    static AlterResumeActivity profile(MainFrameActivity main) throws Exception {
        final AlterResumeActivity resume = follow(main, R.id.user_src, AlterResumeActivity.class);
        // The profile fills its fields from an asynchronous load, so the test waits for the demo
        // user's real name before checking the sex choice.
        waitForText(resume.getWindow().getDecorView(), R.id.realName, "张三");
        assertTrue(((RadioButton) resume.findViewById(R.id.man)).isChecked());
        return resume;
    }

    static int icon(Activity a, int id) {
        // Gives the resource id the shown drawable was created from, so the tests can compare it
        // with R.mipmap values.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void settingsRowsOpenTheirScreens() throws Exception {
        MainFrameActivity main = userTab();
        SetActivity set = follow(main, R.id.set, SetActivity.class);
        // The rows and screens arrays are matched by index and must stay the same length and in
        // the same order.
        int[] rows = {R.id.address, R.id.bankCard, R.id.zfb, R.id.inforSet};
        Class<?>[] screens = {AlterAddressActivity.class, BandCarManageActivity.class, ZFBManageActivity.class,
                AlterInforSetActivity.class};
        for (int i = 0; i < rows.length; i++) {
            set.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted(set).getComponent().getClassName());
        }
        // the demo user has a payment password: the password row leads to the change screens
        AlterPassWordActivity hub = follow(set, R.id.password, AlterPassWordActivity.class);
        hub.findViewById(R.id.alterpassword).performClick();
        assertEquals(AlterLoginPwActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
        hub.findViewById(R.id.alterpassword2).performClick();
        assertEquals(AlterPayPwActivity.class.getName(), nextStarted(hub).getComponent().getClassName());
        // user 2 has none yet: the same row leads to setting it
        DataParser.getUserInfo(BaseDataService.userData("2"));
        set.findViewById(R.id.password).performClick();
        assertEquals(SetPasswordActivity.class.getName(), nextStarted(set).getComponent().getClassName());
    }

    @Test
    public void changeLoginPasswordWithTheOldOne() throws Exception {
        loginDemoUser();
        // A stored login is put in place so the test can see a successful change clear it.
        SharedPreferencesUtils.put(RuntimeEnvironment.getApplication(), "userId", "1");
        AlterLoginPwActivity pw = follow(open(AlterPassWordActivity.class, null), R.id.alterpassword,
                AlterLoginPwActivity.class);
        // The checks run in a fixed order: old password, new password, confirmation, match; only
        // then is the server asked.
        assertEquals("请输入旧密码", tap(pw, R.id.ok));
        type(pw, R.id.oldpw, "111111");
        assertEquals("请输入新密码", tap(pw, R.id.ok));
        type(pw, R.id.newpw, "654321");
        assertEquals("请输入确认密码", tap(pw, R.id.ok));
        type(pw, R.id.new2pw, "654320");
        assertEquals("前后密码不一致", tap(pw, R.id.ok));
        type(pw, R.id.new2pw, "654321");
        pw.findViewById(R.id.ok).performClick();
        waitForToast("密码错误，请重新确认");
        // A wrong old password keeps the screen open.
        assertFalse(pw.isFinishing());

        type(pw, R.id.oldpw, "123456");
        pw.findViewById(R.id.ok).performClick();
        waitFinishing(pw);
        // A successful change clears the stored user id, so the next start asks for a login again.
        assertEquals("", storedUserId());
        assertEquals(100, BaseDataService.loginName("13800000000", "654321").getInt("code"));
        // The new password logs in with 100 and the old one is refused with 102.
        assertEquals(102, BaseDataService.loginName("13800000000", "123456").getInt("code"));
    }

    @Test
    public void changePayPasswordBySmsCode() throws Exception {
        loginDemoUser();
        AlterPayPwActivity pay = follow(open(AlterPassWordActivity.class, null), R.id.alterpassword2,
                AlterPayPwActivity.class);
        type(pay, R.id.phone, "1380000000");
        assertEquals("请输入正确的手机号码", tap(pay, R.id.getCode));
        assertEquals("请输入正确的手机号码!", tap(pay, R.id.ok));
        type(pay, R.id.phone, "13800000000");
        String code = requestCode(pay);
        assertEquals("请输入验证码!", tap(pay, R.id.ok));
        // The wrong code is whichever of 1111 and 2222 differs from the real one: if the SMS
        // carried 1111, 2222 is typed, otherwise 1111.
        type(pay, R.id.code, code.equals("1111") ? "2222" : "1111");
        assertEquals("请输入新的二级密码!", tap(pay, R.id.ok));
        type(pay, R.id.pw, "888888");
        assertEquals("请输入确认密码!", tap(pay, R.id.ok));
        type(pay, R.id.pw2, "888880");
        assertEquals("前后密码不一致!", tap(pay, R.id.ok));
        type(pay, R.id.pw2, "888888");
        // The code is checked only after every field is filled and the passwords match.
        assertEquals("验证码错误!", tap(pay, R.id.ok));
        type(pay, R.id.code, code);
        type(pay, R.id.phone, "13900000000");
        // The code was sent to 13800000000, so changing the phone to another number is refused.
        assertEquals("手机号码不正确!", tap(pay, R.id.ok));

        type(pay, R.id.phone, "13800000000");
        pay.findViewById(R.id.ok).performClick();
        waitForToast("二级密码修改成功");
        assertTrue(pay.isFinishing());
        // a transfer of nothing checks the payment password first (103 wrong) and then the amount (101)
        assertEquals(101, BaseDataService.sendBalance("1", "13900000000", "0", "888888").getInt("code"));
        assertEquals(103, BaseDataService.sendBalance("1", "13900000000", "0", "123456").getInt("code"));
    }

    @Test
    public void setFirstPayPasswordOnlyOnce() throws Exception {
        loginAs("2");
        SetPasswordActivity set = open(SetPasswordActivity.class, null);
        // Both empty and one empty field give the same message.
        assertEquals("请输入内容！", tap(set, R.id.ok));
        type(set, R.id.one, "777777");
        assertEquals("请输入内容！", tap(set, R.id.ok));
        type(set, R.id.two, "777770");
        assertEquals("密码不一致！", tap(set, R.id.ok));
        // A mismatch clears both fields, so the user has to type both again.
        assertEquals("", ((EditText) set.findViewById(R.id.one)).getText().toString());
        assertEquals("", ((EditText) set.findViewById(R.id.two)).getText().toString());
        type(set, R.id.one, "777777");
        type(set, R.id.two, "777777");
        set.findViewById(R.id.ok).performClick();
        waitForToast("修改成功！");
        assertTrue(set.isFinishing());
        // Reply 101 means the new payment password passed and only the zero amount was refused.
        assertEquals(101, BaseDataService.sendBalance("2", "13800000000", "0", "777777").getInt("code"));

        // a second time the server refuses and the screen stays
        SetPasswordActivity again = open(SetPasswordActivity.class, null);
        type(again, R.id.one, "555555");
        type(again, R.id.two, "555555");
        again.findViewById(R.id.ok).performClick();
        // The server refuses to set a first payment password twice, and the screen stays open.
        waitForToast("二级密码已修改，请去修改密码！");
        assertFalse(again.isFinishing());
        // The payment password is still the first one.
        assertEquals(101, BaseDataService.sendBalance("2", "13800000000", "0", "777777").getInt("code"));
    }

    @Test
    public void changeAccountPhoneFromTheProfile() throws Exception {
        AlterResumeActivity resume = profile(userTab());
        AccountActivity account = follow(resume, R.id.account, AccountActivity.class);
        // The account screen checks the current phone first, so an empty field gives the phone
        // message.
        assertEquals("请输入正确的手机号码", tap(account, R.id.ok));
        type(account, R.id.phone, "13800000000");
        String code = requestCode(account);
        assertEquals("请输入验证码", tap(account, R.id.ok));
        type(account, R.id.code, code);
        assertEquals("请输入新手机号", tap(account, R.id.ok));
        type(account, R.id.newPhone, "2381111222");
        // A ten digit number starting with 2 is refused as the new phone.
        assertEquals("请输入正确的新手机号码", tap(account, R.id.ok));
        type(account, R.id.newPhone, "13900000000");
        type(account, R.id.code, code.equals("1111") ? "2222" : "1111");
        assertEquals("验证码错误", tap(account, R.id.ok));
        type(account, R.id.code, code);
        account.findViewById(R.id.ok).performClick();
        // 13900000000 already belongs to user 2, so the change fails on the server.
        waitForToast("账号修改失败");

        type(account, R.id.newPhone, "13811112222");
        account.findViewById(R.id.ok).performClick();
        waitForToast("账号修改成功");
        waitFinishing(account);
        // On success the screen returns RESULT_OK and clears the stored login, so the user must
        // log in again.
        assertEquals(Activity.RESULT_OK, shadowOf(account).getResultCode());
        assertEquals("", storedUserId());
        // The account now logs in with the new phone and the same password, and the old phone is
        // refused.
        assertEquals(100, BaseDataService.loginName("13811112222", "123456").getInt("code"));
        assertEquals(102, BaseDataService.loginName("13800000000", "123456").getInt("code"));

        // The profile passes the account screen's OK result on by setting RESULT_OK as its own
        // result.
        shadowOf(resume).receiveResult(new Intent(resume, AccountActivity.class), Activity.RESULT_OK,
                shadowOf(account).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(resume).getResultCode());
    }

    @Test
    public void payPasswordAndPhoneNeedTheCodeTextedToTheAccountsPhone() throws Exception {
        loginDemoUser();
        AlterPayPwActivity pay = open(AlterPayPwActivity.class, null);
        // 13900000000 is user 2's phone while user 1 is logged in, so the texted code belongs to
        // another account.
        type(pay, R.id.phone, "13900000000");
        type(pay, R.id.code, requestCode(pay));
        type(pay, R.id.pw, "888888");
        type(pay, R.id.pw2, "888888");
        pay.findViewById(R.id.ok).performClick();
        waitForToast("二级密码修改失败");
        // Reply 103 means 888888 is not user 1's payment password, so the change did not happen.
        assertEquals(103, BaseDataService.sendBalance("1", "13900000000", "0", "888888").getInt("code"));

        AccountActivity account = open(AccountActivity.class, null);
        type(account, R.id.phone, "13900000000");
        type(account, R.id.code, requestCode(account));
        type(account, R.id.newPhone, "13811112222");
        account.findViewById(R.id.ok).performClick();
        waitForToast("账号修改失败");
        // User 1 still logs in with the old phone, so the phone was not changed either.
        assertEquals(100, BaseDataService.loginName("13800000000", "123456").getInt("code"));
    }

    /** Waits until the user data holds these notice switches. */
    private static void waitForNotice(final String isNotice) throws Exception {
        // Polls the in-memory user info, which the notice screen updates only after the server
        // accepts the change.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return isNotice.equals(Data.getInstance().userInfo.getIsNotice());
            }
        });
    }

    @Test
    public void aNoticeSwitchThatFailsStaysAsItWas() throws Exception {
        loginDemoUser();
        AlterInforSetActivity infor = open(AlterInforSetActivity.class, null);
        // The real base URL is saved and restored by hand so the second click reaches the server.
        String url = Define.BASEURL;
        Define.BASEURL = "http://127.0.0.1:1";
        infor.findViewById(R.id.order).performClick();
        waitForToast("通知设置修改失败");
        // After a failed save the order icon still shows the on state.
        assertEquals(R.mipmap.oninfo, icon(infor, R.id.img_order));
        Define.BASEURL = url;
        infor.findViewById(R.id.order).performClick();
        // The switches are held as four comma-separated flags, with order first; turning order off
        // changes the first flag to 0.
        waitForNotice("0,1,1,1");
        assertEquals(R.mipmap.offinfo, icon(infor, R.id.img_order));
    }

    @Test
    public void notificationSwitchesAreStored() throws Exception {
        loginDemoUser();
        AlterInforSetActivity infor = open(AlterInforSetActivity.class, null);
        // The demo user starts with every switch on, so both icons show the on state.
        assertEquals(R.mipmap.oninfo, icon(infor, R.id.img_order));
        assertEquals(R.mipmap.oninfo, icon(infor, R.id.img_sysytem));
        infor.findViewById(R.id.order).performClick();
        waitForNotice("0,1,1,1");
        assertEquals(R.mipmap.offinfo, icon(infor, R.id.img_order));
        infor.findViewById(R.id.system).performClick();
        // The system row maps to the last flag: "0,1,1,1" becomes "0,1,1,0".
        waitForNotice("0,1,1,0");
        infor.findViewById(R.id.order).performClick();
        // Tapping order again turns only the first flag back on, giving "1,1,1,0".
        waitForNotice("1,1,1,0");
        assertEquals(R.mipmap.oninfo, icon(infor, R.id.img_order));
        assertEquals(R.mipmap.offinfo, icon(infor, R.id.img_sysytem));
        assertEquals(R.mipmap.oninfo, icon(infor, R.id.img_withdraw));
        // The server keeps the same string, so the switches are stored and not only shown.
        assertEquals("1,1,1,0", BaseDataService.userData("1").getString("isNotice"));
    }

    @Test
    public void editProfileAndAvatarShowOnTheUserTab() throws Exception {
        MainFrameActivity main = userTab();
        final AlterResumeActivity resume = profile(main);

        // the gallery answers with a content uri of the picked photo
        resume.findViewById(R.id.iconLayout).performClick();
        Intent pick = nextStarted(resume);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        byte[] photo = "photo bytes".getBytes("UTF-8");
        // The gallery answer is faked: a content uri is registered with Robolectric's content
        // resolver, so the screen reads these bytes when it opens the uri.
        Uri uri = Uri.parse("content://media/external/images/media/42");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(uri, new ByteArrayInputStream(photo));
        shadowOf(resume).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        waitForToast("头像修改成功");
        String icon = Data.getInstance().userInfo.getIcon();
        // The uploaded icon is stored under a path starting with upload/.
        assertTrue(icon, icon.startsWith("upload/"));
        // Fetching the icon back from the test server must return exactly the picked photo's
        // bytes.
        assertArrayEquals(photo, read(new URL(server.url() + "/FileManagerService/img/" + icon).openStream()));

        // A nickname of one space counts as empty and is refused before any request.
        type(resume, R.id.userName, " ");
        assertEquals("请输入昵称！", tap(resume, R.id.ok));
        type(resume, R.id.userName, "新昵称");
        type(resume, R.id.realName, "张小三");
        ((RadioButton) resume.findViewById(R.id.woman)).setChecked(true);
        resume.findViewById(R.id.ok).performClick();
        waitForToast("资料修改成功");
        assertTrue(resume.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(resume).getResultCode());
        JSONObject stored = BaseDataService.userData("1");
        assertEquals("新昵称", stored.getString("userName"));
        assertEquals("张小三", stored.getString("realName"));
        assertEquals("0", stored.getString("sex"));
        // Saving the profile keeps the avatar path set by the earlier upload.
        assertEquals(icon, stored.getString("icon"));

        // Passing the OK result to the main frame makes its user tab show the new nickname.
        shadowOf(main).receiveResult(new Intent(main, AlterResumeActivity.class), Activity.RESULT_OK, null);
        assertEquals("新昵称", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
    }

    /**
     * Copies the whole stream in 4096-byte chunks until read returns -1, then closes it.
     */
    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
