/*
 * Covers the smaller screens reached from the hall and the wallet, mostly by comparing the visible
 * text of a whole screen or list with a literal. fromDrawer from ProfileTest opens a drawer entry
 * of the hall by position; position 5 leads to the settings in both tests that use it.
 */
package com.tt.travelanddriverbxcx;

import static com.tt.travelanddriverbxcx.ProfileTest.fromDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tt.travelanddriverbxcx.activity.AccountInformationActivity;
import com.tt.travelanddriverbxcx.activity.ChargingRuleActivity;
import com.tt.travelanddriverbxcx.activity.GeneralinComeActivity;
import com.tt.travelanddriverbxcx.activity.MyWalletActivity;
import com.tt.travelanddriverbxcx.activity.NewIndentActivity;
import com.tt.travelanddriverbxcx.config.AppConstant;
import com.tt.travelanddriverbxcx.lance_review.httpservice.TestActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Settings, the message centre, my wallet, general income and the trace test screen. */
public class OtherScreensTest extends AppTestBase {

    @Test
    public void settingsShowOnlineStateVersionRulesAndAbout() throws Exception {
        login("13800000001");
        // Drawer entry 5 opens the settings screen.
        Activity settings = fromDrawer(open(NewIndentActivity.class, null), 5);
        waitFor("the online state", () -> "离线".equals(text(settings, R.id.tv_settinglinesstateitem)));
        assertEquals("Ver1.0", text(settings, R.id.tv_appversionitem));
        click(settings, R.id.rl_setting2);
        assertEquals(ChargingRuleActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        click(settings, R.id.rl_setting4);
        Activity about = openNext(settings);
        // The back button's text is removed so that only the about screen's own lines are
        // compared.
        assertEquals("关于我们\n天津出行司机\nVer1.0\n", visibleText(about.findViewById(android.R.id.content)).replace("返回\n", ""));
    }

    /** 李师傅's profile has no experience or description; the hall and the settings still take the rest of it. */
    @Test
    public void aProfileWithoutExperienceStillGivesTheRestOfIt() throws Exception {
        login("13800000002");
        // The expected avatar is the picture host property followed by the user_logo from the
        // server's record.
        String avatar = System.getProperty("tt.picture.url") + driver("d1002").getJSONObject("tabUser").getString("user_logo");
        // Cleared before each screen, so each wait proves that this screen set the avatar again.
        AppConstant.driverInfo.setAvatar(null);
        Activity hall = open(NewIndentActivity.class, null);
        waitFor("the profile in the hall", () -> avatar.equals(AppConstant.driverInfo.getAvatar()));
        AppConstant.driverInfo.setAvatar(null);
        fromDrawer(hall, 5);
        waitFor("the profile in the settings", () -> avatar.equals(AppConstant.driverInfo.getAvatar()));
    }

    @Test
    public void messageCentreWalletIncomeAndTraceScreensShowWhatTheirCodeSets() throws Exception {
        login("13800000001");
        Activity main = open(NewIndentActivity.class, null);
        ((ViewGroup) main.findViewById(R.id.ct)).getChildAt(2).performClick(); // 消息
        assertEquals("返回\n消息中心\n暂无消息\n", visibleText(openNext(main).findViewById(android.R.id.content)));

        Activity wallet = open(MyWalletActivity.class, null);
        ListView rows = wallet.findViewById(R.id.lv_mywalletlv);
        assertEquals("邀请码\n获取乘车优惠\n账户信息\n5500.00元\n优惠券\n10元\n开发票\n", visibleText(rows));
        // The arguments are the row view, its position and its id.
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        assertEquals("优惠券", ShadowToast.getTextOfLatestToast());
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        assertEquals(AccountInformationActivity.class.getName(),
                shadowOf(wallet).getNextStartedActivity().getComponent().getClassName());

        ListView income = open(GeneralinComeActivity.class, null).findViewById(R.id.lv_generalincome);
        // This screen shows seven rows.
        assertEquals(7, income.getCount());
        assertTrue(visibleText(income).startsWith("昨天\n12:30\n+100\n海泰\n → \n南开\n来自：\n李先生\n耗时：\n1h\n周五\n18:05\n+120\n"));

        open(TestActivity.class, null);
        // Idling the main looper runs the work TestActivity posted, which shows its toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0.0", ShadowToast.getTextOfLatestToast()); // no track points in the queried window
    }
}
