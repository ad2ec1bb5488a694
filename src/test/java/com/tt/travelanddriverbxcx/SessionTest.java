/*
 * Covers how a session ends or is renewed: logout through the order hall's drawer, a token made
 * invalid by a login on another phone and answered with errorCode 999, and a token the platform
 * renews. Each test opens the hall through openHall, which keeps the controller in screen so the
 * @After method can pause, stop and destroy it before the next test. loginElsewhere sends the
 * verification-code and login requests directly over HTTP, with phone and code AES-encrypted and
 * URL-encoded twice, taking the token away from this phone.
 */
package com.tt.travelanddriverbxcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tt.travelanddriverbxcx.activity.LoginActivity;
import com.tt.travelanddriverbxcx.activity.NewIndentActivity;
import com.tt.travelanddriverbxcx.activity.utils.AES;
import com.tt.travelanddriverbxcx.application.LocationApplication;
import com.tt.travelanddriverbxcx.config.Urls;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

/** Logout from the drawer, errorCode 999 sends the driver back to login and off the push server, a renewed token is kept. */
public class SessionTest extends AppTestBase {

    private ActivityController<NewIndentActivity> screen;

    /** Android's part: a screen that is left or finished is paused and destroyed (its status polling stops). */
    @After
    public void leaveTheHall() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    private NewIndentActivity openHall() {
        // setup runs create, start and resume, so the views exist before the test reads them.
        screen = Robolectric.buildActivity(NewIndentActivity.class, new Intent().putExtra("from", 0)).setup();
        return screen.get();
    }

    @Test
    public void logoutFromTheDrawerEndsTheSessionOnBothSides() throws Exception {
        login("13800000001");
        NewIndentActivity hall = openHall();
        TextView name = hall.findViewById(R.id.tv_minename);
        // loaded: the driver's name shown, and the first status poll has registered the driver with the push server
        waitFor("the loaded order hall", () -> "张师傅".equals(name.getText().toString()) && registered("d1001"));
        ((ViewGroup) hall.findViewById(R.id.ct)).getChildAt(0).performClick();
        // Row 6 is checked for its label before the click, so a reordered menu fails at the
        // assertion instead of opening another screen.
        ListView menu = hall.findViewById(R.id.lv_minlistview);
        View row = menu.getAdapter().getView(6, null, menu);
        assertTrue(visibleText(row).contains("退出登录"));
        menu.performItemClick(row, 6, 6);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(visibleText(confirm.getWindow().getDecorView()).contains("确定退出登录吗？"));
        // Confirming must start the login screen, finish the hall, remove mobileToken from the
        // logininfo preferences and clear it from the platform's record of d1001.
        confirm.findViewById(R.id.tv_loginoutyes).performClick();

        waitFor("the login screen", () -> shadowOf(hall).peekNextStartedActivity() != null);
        assertTrue(openNext(hall) instanceof LoginActivity);
        assertTrue(hall.isFinishing());
        assertNull(app.getSharedPreferences("logininfo", Context.MODE_PRIVATE).getString("mobileToken", null));
        assertTrue(driver("d1001").isNull("mobileToken"));
    }

    @Test
    public void aTokenTheServerNoLongerKnowsForcesANewLogin() throws Exception {
        login("13800000001");
        NewIndentActivity hall = openHall();
        waitFor("the push registration", () -> registered("d1001"));
        // After this the platform no longer knows this phone's token.
        loginElsewhere("13800000001");
        AtomicInteger answered = new AtomicInteger();
        // Counts finished requests to the waiting-order URL on the app's request queue, so the
        // test knows both refresh replies were handled before checking the outcome.
        LocationApplication.getRequestQueue().addRequestFinishedListener(r -> {
            if (r.getUrl().endsWith(Urls.GET_WAITINGFORTHE_ORDER)) {
                answered.incrementAndGet();
            }
        });
        click(hall, R.id.btn_refresh);
        click(hall, R.id.btn_refresh); // one 999 reply logs out, the other comes when no screen is open
        waitFor("both replies", () -> answered.get() == 2);
        assertTrue(ShadowToast.showedToast("用户认证失败"));
        assertTrue(hall.isFinishing());
        // The in-memory token is reset to the empty string, and the push registration must then
        // end.
        assertEquals("", LocationApplication.userToken);
        waitFor("the push connection closed", () -> !registered("d1001"));
        assertTrue(openNext(hall) instanceof LoginActivity);
    }

    @Test
    public void aRenewedTokenInAReplyIsKept() throws Exception {
        String uid = login("13800000001");
        // The renewed token comes back in the reply's data.mobileToken; opening the hall must make
        // the app take it up.
        String renewed = standin("renewToken", "uid", uid).getJSONObject("data").getString("mobileToken");
        openHall();
        waitFor("the renewed token", () -> renewed.equals(LocationApplication.userToken));
        // Both the renewed token and the unchanged uid must be written to logininfo.
        SharedPreferences stored = app.getSharedPreferences("logininfo", Context.MODE_PRIVATE);
        assertEquals(renewed, stored.getString("mobileToken", null));
        assertEquals(uid, stored.getString("uid", null));
    }

    /** The same driver logs in on another phone, which ends this phone's token at the platform. */
    private void loginElsewhere(String phone) throws Exception {
        // The phone number is AES-encrypted, then URL-encoded twice before going into the form
        // body.
        String user = URLEncoder.encode(URLEncoder.encode(new AES().encrypt(phone.getBytes("UTF-8")), "UTF-8"), "UTF-8");
        http(API + "/mobileUser/getVCode", "username=" + user);
        // The code is read back from the platform through the lastCode query, then encoded the
        // same way as the phone.
        String code = standin("lastCode", "phone", phone).getJSONObject("data").getString("code");
        String vcode = URLEncoder.encode(URLEncoder.encode(new AES().encrypt(code.getBytes("UTF-8")), "UTF-8"), "UTF-8");
        http(API + "/mobileUser/dlogin", "username=" + user + "&vcode=" + vcode);
    }
}
