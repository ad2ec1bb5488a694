/*
 * Drives the start screen, the login screen and the pages reached from it, with the test
 * controlling the phone and storage permissions, the GPS provider and the SMS codes. The start-up
 * tests discard the permission screen Android would show and call onRequestPermissionsResult
 * themselves, then check which screen WelcomeActivity opens next. The login tests type into
 * fields, click and read the latest toast, getting each SMS code back from the platform through
 * sentCode. The last test runs lists of rejected and accepted numbers through the send-code
 * button.
 */
package com.tt.travelanddriverbxcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.tt.travelanddriverbxcx.activity.LoginActivity;
import com.tt.travelanddriverbxcx.activity.NewIndentActivity;
import com.tt.travelanddriverbxcx.activity.RecruitDriverActivity;
import com.tt.travelanddriverbxcx.activity.SubmitSuccessfulActivity;
import com.tt.travelanddriverbxcx.activity.UserAgreementActivity;
import com.tt.travelanddriverbxcx.activity.WelcomeActivity;
import com.tt.travelanddriverbxcx.activity.utils.DefaultDialog;
import com.tt.travelanddriverbxcx.service.AppUpdateService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Start-up, verification code, login, agreement and recruitment; and the phone pattern. */
public class StartAndLoginTest extends AppTestBase {

    @Test
    public void startUpAsksToTurnOnGpsThenOpensLoginOrTheOrderHall() throws Exception {
        // The start screen binds to AppUpdateService, so the service is served before the screen
        // opens.
        serveAppUpdateService();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS off and the phone permission denied make the start screen go through both the
        // permission request and the GPS dialog.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE); // a first start
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        waitFor("the phone permission request", () -> shadowOf(welcome).getLastRequestedPermission() != null);
        PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        shadowOf(welcome).getNextStartedActivity(); // Android's permission screen
        // Robolectric's record is granted first, so any later permission check agrees with the
        // granted result passed to the callback.
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // With GPS off the screen shows a DefaultDialog, whose right button must open the location
        // settings.
        waitFor("the GPS dialog", () -> ShadowDialog.getLatestDialog() instanceof DefaultDialog);
        Dialog gps = ShadowDialog.getLatestDialog();
        assertTrue(visibleText(gps.getWindow().getDecorView()).contains("为了更准确的提供位置信息，请开起Gps"));
        gps.findViewById(R.id.btn_dialog_right).performClick();
        Intent settings = shadowOf(welcome).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        setGps(39.0851, 117.1994);
        // The settings result is cancelled, so going on depends on GPS now being enabled, not on
        // the result code.
        shadowOf(welcome).receiveResult(settings, Activity.RESULT_CANCELED, null);
        // Without a stored login the next screen is the login screen; after a login the same start
        // leads to the order hall.
        assertEquals(LoginActivity.class.getName(), nextScreen(welcome).getComponent().getClassName());

        login("13800000001");
        WelcomeActivity again = open(WelcomeActivity.class, null);
        assertEquals(NewIndentActivity.class.getName(), nextScreen(again).getComponent().getClassName());
    }

    /** Refusing storage closes the start screen; its binding to the update service then ends before any check. */
    @Test
    public void refusingStorageClosesTheStartScreenAndEndsTheUpdateBinding() {
        AppUpdateService updates = serveAppUpdateService();
        // Both storage permissions are denied; the request must name WRITE_EXTERNAL_STORAGE first,
        // and the callback gets one denial per requested permission.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<WelcomeActivity> screen = Robolectric.buildActivity(WelcomeActivity.class).setup();
        WelcomeActivity welcome = screen.get();
        waitFor("the storage request", () -> shadowOf(welcome).getLastRequestedPermission() != null);
        PermissionsRequest asked = shadowOf(welcome).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        shadowOf(welcome).getNextStartedActivity(); // Android's permission screen
        welcome.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(welcome.isFinishing());
        // The controller is taken through destroy and onUnbind is called by hand; no assertion
        // follows, so this part fails only if one of these calls throws.
        screen.pause().stop().destroy();
        updates.onUnbind(new Intent(app, AppUpdateService.class)); // Android's part: the last client is gone
    }

    @Test
    public void verificationCodeCountsDownOnTheButtonAndIsSentByTheServer() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        TextView send = login.findViewById(R.id.tv_loginsendid);
        click(login, R.id.tv_loginsendid);
        // An empty phone number gives a toast and leaves the button enabled.
        assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
        assertTrue(send.isEnabled());

        type(login, R.id.et_loginphonenumber, "13800000001");
        click(login, R.id.tv_loginsendid);
        assertFalse(send.isEnabled());
        // The countdown starts at 60 s; 59 is allowed because a tick may already have run.
        assertTrue(send.getText().toString().matches("(60|59)秒后重发"));
        idleSeconds(20);
        // After 20 simulated seconds the label reads 40, or 39 if the first tick came early.
        assertTrue(send.getText().toString().matches("(40|39)秒后重发"));
        waitFor("the SMS code", () -> sentCode("13800000001") != null);
        // 41 more seconds take the countdown past zero (60 - 20 - 41 < 0), so the label is reset
        // and the button enabled again.
        idleSeconds(41);
        assertEquals("重新获取", send.getText().toString());
        assertTrue(send.isEnabled());
    }

    @Test
    public void loginNeedsTheTickAPhoneAndTheRightCode() throws Exception {
        LoginActivity login = open(LoginActivity.class, null);
        // The agreement box starts ticked: one click unticks it and the login is refused for the
        // agreement, a second click ticks it again.
        click(login, R.id.cb_ischecked);
        click(login, R.id.btn_login);
        assertEquals("同意《服务标准及违约责任约定》后登录!", ShadowToast.getTextOfLatestToast());
        click(login, R.id.cb_ischecked);
        click(login, R.id.btn_login);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_loginphonenumber, "13800000001");
        click(login, R.id.btn_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        click(login, R.id.tv_loginsendid);
        waitFor("the SMS code", () -> sentCode("13800000001") != null);
        String code = sentCode("13800000001");
        // A wrong code is any six digits other than the sent one: 111111 when the sent code is
        // 000000, otherwise 000000.
        type(login, R.id.et_authcode, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.btn_login);
        waitFor("the server's answer", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The server refuses the wrong code, and no screen is started.
        assertNull(shadowOf(login).peekNextStartedActivity());

        type(login, R.id.et_authcode, code);
        click(login, R.id.btn_login);
        Intent hall = nextScreen(login);
        assertEquals(NewIndentActivity.class.getName(), hall.getComponent().getClassName());
        JSONObject driver = driver("d1001");
        SharedPreferences stored = app.getSharedPreferences("logininfo", Context.MODE_PRIVATE);
        // The token saved in logininfo must equal the one the platform now holds for d1001, with
        // uid d1001 beside it.
        assertEquals(driver.getString("mobileToken"), stored.getString("mobileToken", null));
        assertEquals("d1001", stored.getString("uid", null));
    }

    @Test
    public void agreementAndRecruitmentForm() {
        LoginActivity login = open(LoginActivity.class, null);
        click(login, R.id.tv_useragreement);
        Activity agreement = openNext(login);
        assertTrue(agreement instanceof UserAgreementActivity);
        // The agreement screen shows the agreement text; its first title-bar child closes it.
        assertTrue(visibleText(agreement.getWindow().getDecorView()).contains("司机应按平台服务标准接单"));
        ((ViewGroup) agreement.findViewById(R.id.ct)).getChildAt(0).performClick();
        assertTrue(agreement.isFinishing());

        click(login, R.id.tv_applytv);
        Activity form = openNext(login);
        assertTrue(form instanceof RecruitDriverActivity);
        type(form, R.id.et_recruitname, "张三");
        type(form, R.id.et_recruitidcard, "120101199001011234");
        type(form, R.id.et_recruitdrieringyear, "5");
        type(form, R.id.et_recruitphonenumber, "13900000000");
        Spinner district = form.findViewById(R.id.spinner_area1);
        // The district spinner holds 19 entries, and position 3 must be the district named here.
        assertEquals(19, district.getAdapter().getCount());
        district.setSelection(3);
        assertEquals("南开区", district.getSelectedItem());
        click(form, R.id.btn_commit);
        Activity done = openNext(form);
        // Submitting the filled form opens the success screen with its confirmation text.
        assertTrue(done instanceof SubmitSuccessfulActivity);
        assertTrue(visibleText(done.getWindow().getDecorView()).contains("您的申请已提交成功"));
    }

    @Test
    public void onlyMobileNumbersOfThePatternGetACode() {
        LoginActivity login = open(LoginActivity.class, null);
        TextView send = login.findViewById(R.id.tv_loginsendid);
        for (String bad : new String[]{"12800000000", "1380000000", "138000000000", "15400000000", "18100000000",
                "18400000000", "17900000000", "14800000000", "1380000000a", "+8613800000000", "15a00000000", "18,00000000"}) {
            type(login, R.id.et_loginphonenumber, bad);
            click(login, R.id.tv_loginsendid);
            assertEquals(bad, "请输入正确手机号", ShadowToast.getTextOfLatestToast());
            assertTrue(bad, send.isEnabled());
        }
        for (String good : new String[]{"13900000000", "15000000000", "15900000000", "18000000000", "18200000000",
                "18900000000", "17000000000", "17800000000", "14700000000", "16600000000", "19900000000"}) {
            type(login, R.id.et_loginphonenumber, good);
            click(login, R.id.tv_loginsendid);
            assertFalse(good, send.isEnabled());
            // 61 simulated seconds let the 60-second countdown end, so the button is enabled again
            // for the next number.
            idleSeconds(61);
        }
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The last SMS code the platform sent to the phone, or null. */
    private static String sentCode(String phone) {
        try {
            JSONObject reply = standin("lastCode", "phone", phone);
            // Null while the platform reports a non-zero errorCode for the phone; checked
            // exceptions are wrapped so the method can be called inside the lambda conditions
            // passed to waitFor.
            return reply.getInt("errorCode") == 0 ? reply.getJSONObject("data").getString("code") : null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
