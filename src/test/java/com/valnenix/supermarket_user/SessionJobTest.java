/*
 * Drives the login, registration, agreement, password reset, logout and exit screens end to end
 * under Robolectric. Each test opens a screen, types into its fields and clicks, then checks the
 * toast shown, the next screen started, the login stored in shared preferences and the server's
 * state through direct BaseDataService calls. Screens that return a result are chained by hand:
 * the test waits for the sub-screen to finish, then feeds its result to the caller using the
 * Intent that started it. SMS codes are read back from the test server. The tests rely on the demo
 * accounts: 13800000000 is user 1 and 13900000000 is user 2, both with password 123456.
 */
package com.valnenix.supermarket_user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.valnenix.config.Define;
import com.valnenix.data.BaseDataService;
import com.valnenix.data.Data;
import com.valnenix.supermarket_user.activitys.GetLogInPwActivity;
import com.valnenix.supermarket_user.activitys.LogInActivity;
import com.valnenix.supermarket_user.activitys.NewUserActivity;
import com.valnenix.supermarket_user.activitys.XieyiActivity;
import com.valnenix.utils.SharedPreferencesUtils;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in (and the stored login), register, the agreement, password reset, log out, exit. */
public class SessionJobTest extends JobTestBase {

    /**
     * The Robolectric application context, used for building intents and reading shared
     * preferences.
     */
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Clicks the view and waits for the toast or popup it leads to. */
    private static void clickFor(View v, String toast) throws Exception {
        // Clearing the recorded toasts first means a toast with the same text left by an earlier
        // click cannot end the wait.
        ShadowToast.reset();
        v.performClick();
        waitForToast(toast);
    }

    private static LogInActivity openLogIn() {
        return open(LogInActivity.class, new Intent(app(), LogInActivity.class));
    }

    /**
     * Fails the test unless the click starts the main frame, so callers must pass credentials the
     * server accepts; the returned Intent lets the caller open that screen.
     */
    private static Intent logIn(LogInActivity login, String phone, String pw) throws Exception {
        type(login, R.id.phone, phone);
        type(login, R.id.pw, pw);
        login.findViewById(R.id.logIn).performClick();
        Intent next = nextStarted(login);
        assertEquals(MainFrameActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Asks for an SMS code on the screen and returns the code the phone received. */
    private String smsCode(Activity a, String phone) throws Exception {
        type(a, R.id.phone, phone);
        // On success, the label of the code button changes to a text ending in the seconds
        // character, which the next line checks.
        clickFor(a.findViewById(R.id.getCode), "验证码获取成功");
        assertTrue(((TextView) a.findViewById(R.id.getCode)).getText().toString().endsWith("秒"));
        // The code is taken from the test server's record of the SMS sent to this phone, not from
        // the screen.
        return server.sms(phone);
    }

    /** Hands the sub-screen's result back to the screen that started it. */
    private static void returnResult(Activity sub, Activity caller, Intent started) throws Exception {
        // The result code and data are read only after the sub-screen is finishing, when it has
        // set them; reading earlier could give the default result.
        waitFinishing(sub);
        // Robolectric matches the started Intent to its request code, so this must be the same
        // Intent the caller launched, or onActivityResult receives the wrong request.
        shadowOf(caller).receiveResult(started, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
    }

    /**
     * Starts the app again once the last start has settled: its splash looks up the location once
     * more when its 2 s are up, and the screen that opens then is not the new start's.
     */
    private static AlertDialog latestDialog() {
        // Casts the last dialog Robolectric recorded; the callers expect it to be the confirmation
        // the screen just showed.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Answers the latest dialog with the button. */
    private static void answer(int which) {
        latestDialog().getButton(which).performClick();
        // Idling the main looper runs work the button posts, such as dismissing the dialog or
        // finishing the screen, before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void logInWithRememberIsKeptForTheNextStart() throws Exception {
        // The app starts on the login screen because nothing is stored yet; a single click on
        // logInS turns remember on.
        LogInActivity login = open(LogInActivity.class, StartJobTest.startApp());
        login.findViewById(R.id.logInS).performClick();
        open(MainFrameActivity.class, logIn(login, "13800000000", "123456"));
        assertEquals("1", Data.getInstance().userInfo.getUserId());
        assertEquals("1", SharedPreferencesUtils.getString(app(), "userId", ""));
        // The stored login time is kept as epoch milliseconds in a string; it must fall within the
        // last 60000 ms, one minute.
        long stored = Long.parseLong(SharedPreferencesUtils.getString(app(), "date", "0"));
        assertTrue(System.currentTimeMillis() - stored < 60000);

        // A second start with the stored login goes straight to the main frame and skips the login
        // screen.
        Intent next = StartJobTest.startApp();
        assertEquals(MainFrameActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void logInRefusesAndExplains() throws Exception {
        LogInActivity login = openLogIn();
        type(login, R.id.phone, "13800000000");
        // A password of only spaces counts as missing, so the blank check comes before any server
        // call.
        type(login, R.id.pw, "  ");
        View button = login.findViewById(R.id.logIn);
        clickFor(button, "请完善手机号或密码");
        type(login, R.id.pw, "111111");
        clickFor(button, "手机号或密码错误！");
        // 13700000000 is a locked account and 13600000000 a merchant account; each is refused with
        // its own message, even with the correct password.
        type(login, R.id.phone, "13700000000");
        type(login, R.id.pw, "123456");
        clickFor(button, "您的账号已被锁定，请联系管理员！");
        type(login, R.id.phone, "13600000000");
        clickFor(button, "商家账号，不能登录用户端！");
        // None of the refused attempts may start another screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        // Remember off (twice toggled): logged in, nothing stored, the next start asks again.
        login.findViewById(R.id.logInS).performClick();
        login.findViewById(R.id.logInS).performClick();
        logIn(login, "13900000000", "123456");
        assertEquals("2", Data.getInstance().userInfo.getUserId());
        // The empty default cannot tell a missing key from an empty one; either way no user id was
        // kept.
        assertEquals("", SharedPreferencesUtils.getString(app(), "userId", ""));
        assertEquals(LogInActivity.class.getName(), StartJobTest.startApp().getComponent().getClassName());
    }

    @Test
    public void registerAfterTheAgreementWithSmsAndInviteCode() throws Exception {
        LogInActivity login = openLogIn();
        login.findViewById(R.id.newUser).performClick();
        Intent toNew = nextStarted(login);
        NewUserActivity reg = open(NewUserActivity.class, toNew);
        View ok = reg.findViewById(R.id.ok);
        // Confirm stays disabled until the agreement has been accepted.
        assertFalse(ok.isEnabled());

        reg.findViewById(R.id.xieyi).performClick();
        Intent toXieyi = nextStarted(reg);
        final XieyiActivity xieyi = open(XieyiActivity.class, toXieyi);
        // The agreement is loaded asynchronously into the WebView as data, so the test polls until
        // the loaded text contains the agreement title.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                WebView web = (WebView) xieyi.findViewById(R.id.webView);
                return shadowOf(web).getLastLoadData() != null
                        && shadowOf(web).getLastLoadData().data.contains("用户服务协议");
            }
        });
        xieyi.findViewById(R.id.ok).performClick();
        // Accepting returns a result to the registration screen, and that result enables the
        // confirm button.
        returnResult(xieyi, reg, toXieyi);
        assertTrue(ok.isEnabled());

        String code = smsCode(reg, "13512345678");
        type(reg, R.id.code, code);
        // sex22 is one of the two sex choices; the form refuses to submit without one.
        reg.findViewById(R.id.sex22).performClick();
        type(reg, R.id.pw1, "abc123");
        type(reg, R.id.pw2, "abc123");
        // The invite code field takes the inviter's phone, here user 1's, which later shows in
        // user 1's invite records.
        type(reg, R.id.otherCode, "13800000000");
        clickFor(ok, "注册成功");
        returnResult(reg, login, toNew);
        // After registering, the login screen is filled from the returned result with the new
        // phone and password.
        assertEquals("13512345678", ((EditText) login.findViewById(R.id.phone)).getText().toString());
        assertEquals("abc123", ((EditText) login.findViewById(R.id.pw)).getText().toString());

        logIn(login, "13512345678", "abc123");
        // A new account's default name is the fixed prefix plus the phone's last four digits:
        // 13512345678 gives 用户5678.
        assertEquals("用户5678", Data.getInstance().userInfo.getUserName());
        assertTrue(BaseDataService.getInviterecord("1", "9999", "1").toString().contains("13512345678"));
    }

    @Test
    public void registerChecksTheFormAndTheServerAnswers() throws Exception {
        NewUserActivity reg = open(NewUserActivity.class, new Intent(app(), NewUserActivity.class));
        View ok = reg.findViewById(R.id.ok);
        // choose_img toggles the agreement tick: the first click enables confirm, the second
        // disables it, and the third leaves it enabled for the rest of the test.
        reg.findViewById(R.id.choose_img).performClick();
        assertTrue(ok.isEnabled());
        reg.findViewById(R.id.choose_img).performClick();
        assertFalse(ok.isEnabled());
        reg.findViewById(R.id.choose_img).performClick();

        // Ten digits are one too few, so the phone is refused both when asking for a code and on
        // submit, with slightly different messages.
        type(reg, R.id.phone, "1380000000");
        clickFor(reg.findViewById(R.id.getCode), "请输入正确的手机号码");
        clickFor(ok, "请输入正确的手机号码!");
        type(reg, R.id.phone, "13512345678");
        // The form is checked in a fixed order: phone, code, sex, password, repeat, match; each
        // step fills just enough to reach the next message.
        clickFor(ok, "请输入验证码!");
        type(reg, R.id.code, "1234");
        clickFor(ok, "请选择性别！");
        reg.findViewById(R.id.sex11).performClick();
        clickFor(ok, "请输入密码!");
        type(reg, R.id.pw1, "abc123");
        clickFor(ok, "请再次输入密码!");
        type(reg, R.id.pw2, "abc124");
        clickFor(ok, "前后密码不一样!");
        type(reg, R.id.pw2, "abc123");
        // With every field filled but no code sent to this phone, the form still refuses the
        // number.
        clickFor(ok, "手机号码不正确!");

        String code = smsCode(reg, "13900000000");
        // The wrong code is whichever of 1111 and 2222 differs from the real one: if the SMS
        // carried 1111, 2222 is typed, otherwise 1111.
        type(reg, R.id.code, code.equals("1111") ? "2222" : "1111");
        clickFor(ok, "验证码错误!");
        type(reg, R.id.code, code);
        // 13900000000 already belongs to user 2, so the correct code gets past the code check but
        // registration is refused.
        clickFor(ok, "注册失败,手机号已存在！");
        type(reg, R.id.phone, "13512345678");
        // The code was sent to a different phone, so switching the number makes the form refuse it
        // again.
        clickFor(ok, "手机号码不正确!");

        type(reg, R.id.code, smsCode(reg, "13512345678"));
        type(reg, R.id.otherCode, "13699999999");
        // An invite phone with no account makes the server refuse the registration.
        clickFor(ok, "注册失败,请核对邀请码！");
        assertFalse(reg.isFinishing());
        // Login code 102 shows the refused registration created no account.
        assertEquals(102, BaseDataService.loginName("13512345678", "abc123").getInt("code"));
    }

    @Test
    public void resetPasswordBySmsCode() throws Exception {
        LogInActivity login = openLogIn();
        login.findViewById(R.id.getPW).performClick();
        Intent toReset = nextStarted(login);
        GetLogInPwActivity reset = open(GetLogInPwActivity.class, toReset);
        // The reset goes to user 2's phone and is confirmed with the code texted to it.
        type(reset, R.id.code, smsCode(reset, "13900000000"));
        type(reset, R.id.pw1, "654321");
        type(reset, R.id.pw2, "654321");
        clickFor(reset.findViewById(R.id.ok), "密码修改成功！");
        returnResult(reset, login, toReset);
        assertEquals("13900000000", ((EditText) login.findViewById(R.id.phone)).getText().toString());
        // The login fields are filled from the reset screen's result.
        assertEquals("654321", ((EditText) login.findViewById(R.id.pw)).getText().toString());

        logIn(login, "13900000000", "654321");
        assertEquals("2", Data.getInstance().userInfo.getUserId());
        // The old password is refused afterwards with 102, so the change took effect on the
        // server.
        assertEquals(102, BaseDataService.loginName("13900000000", "123456").getInt("code"));
    }

    @Test
    public void resetChecksTheFormAndTheNumber() throws Exception {
        GetLogInPwActivity reset = open(GetLogInPwActivity.class, new Intent(app(), GetLogInPwActivity.class));
        View ok = reset.findViewById(R.id.ok);
        // A number starting with 2 is refused before any request is sent.
        type(reset, R.id.phone, "23900000000");
        clickFor(reset.findViewById(R.id.getCode), "请输入正确的手机号码");
        clickFor(ok, "请输入正确的手机号码");
        type(reset, R.id.phone, "13511111111");
        clickFor(reset.findViewById(R.id.getCode), "该手机号尚未注册！");
        // An unregistered phone is refused when asking for a code, and the server sends it no SMS.
        assertNull(server.sms("13511111111"));
        // The reset form checks in this order: code present, password, repeat, match, then whether
        // a code was sent to this phone.
        clickFor(ok, "请输入验证码");
        type(reset, R.id.code, "1234");
        clickFor(ok, "请输入密码");
        type(reset, R.id.pw1, "654321");
        clickFor(ok, "请再次输入密码");
        type(reset, R.id.pw2, "654320");
        clickFor(ok, "前后密码不一样");
        type(reset, R.id.pw2, "654321");
        clickFor(ok, "手机号码不正确");

        String code = smsCode(reset, "13900000000");
        type(reset, R.id.code, code.equals("1111") ? "2222" : "1111");
        clickFor(ok, "验证码错误");
        // Code 100 means the old password still logs in, so the failed reset changed nothing.
        assertEquals(100, BaseDataService.loginName("13900000000", "123456").getInt("code"));
    }

    @Test
    public void resetAndRegisterRequestsNeedTheTextedCode() throws Exception {
        GetLogInPwActivity reset = open(GetLogInPwActivity.class, new Intent(app(), GetLogInPwActivity.class));
        String wrong = smsCode(reset, "13900000000").equals("1111") ? "2222" : "1111";
        // Calling the services directly bypasses the screens: a wrong code and an empty code both
        // get 102.
        assertEquals(102, BaseDataService.setEditpwdMobile("13900000000", "654321", wrong).getInt("code"));
        assertEquals(102, BaseDataService.setEditpwdMobile("13900000000", "654321", "").getInt("code"));
        assertEquals(100, BaseDataService.loginName("13900000000", "123456").getInt("code"));
        // Registering with an empty code is refused with 101, and the login check that follows
        // confirms no account was made.
        assertEquals(101, BaseDataService.setAddRegister(1, "13512345678", "abc123", "", "").getInt("code"));
        assertEquals(102, BaseDataService.loginName("13512345678", "abc123").getInt("code"));
    }

    @Test
    public void agreementThatCannotLoadSaysSoAndCloses() throws Exception {
        // Port 1 on the loopback address is expected to refuse connections, so loading the
        // agreement fails.
        Define.BASEURL = "http://127.0.0.1:1";
        XieyiActivity xieyi = open(XieyiActivity.class, new Intent(app(), XieyiActivity.class));
        // On failure the agreement screen shows the toast and closes itself.
        waitFinishing(xieyi);
        assertEquals("协议获取失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logOutFromTheUserTab() throws Exception {
        // startLoggedIn gives the main frame for user 1 with the login stored.
        MainFrameActivity main = StartJobTest.startLoggedIn();
        main.findViewById(R.id.layoutMain_user).performClick();
        View out = main.findViewById(R.id.out);
        assertEquals(View.VISIBLE, out.getVisibility());

        out.performClick();
        // Cancelling keeps both the screen and the stored login.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(main.isFinishing());
        assertEquals("1", SharedPreferencesUtils.getString(app(), "userId", ""));

        out.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
        // Confirming finishes the main frame and clears the stored user id, so the next start
        // opens the login screen.
        assertEquals("", SharedPreferencesUtils.getString(app(), "userId", ""));
        assertEquals(LogInActivity.class.getName(), StartJobTest.startApp().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        MainFrameActivity main = StartJobTest.startLoggedIn();
        // Back does not close the main frame at once; it shows a confirmation dialog.
        pressBack(main);
        assertTrue(latestDialog().isShowing());
        assertFalse(main.isFinishing());
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(latestDialog().isShowing());
        assertFalse(main.isFinishing());

        pressBack(main);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    /**
     * Sends both halves of a real key press, since the platform's default back handling acts on
     * the key-up that follows a tracked key-down.
     */
    private static void pressBack(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }
}
