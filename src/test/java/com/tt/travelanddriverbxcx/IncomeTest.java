/*
 * Drives the driver's income screens under Robolectric against the test server and checks them
 * against the server's own figures. Each test logs in a driver, opens a screen and waits for the
 * loading dialog to close. It then compares the shown total and the list rows with income(), which
 * asks the server directly for one month's income detail. income() builds its request from
 * LocationApplication.userToken and uid, so every test calls it only after login().
 */
package com.tt.travelanddriverbxcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.tt.travelanddriverbxcx.activity.AccountInformationActivity;
import com.tt.travelanddriverbxcx.activity.DetailofIncomeActivity;
import com.tt.travelanddriverbxcx.application.LocationApplication;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

/** Account information (income total) and the income details by month. */
public class IncomeTest extends AppTestBase {
    /**
     * The six month checkboxes in the order shown, oldest first: index i is the month
     * MONTHS.length - 1 - i months back, so index 0 is five months ago and index 5 is this month.
     */
    private static final int[] MONTHS = {R.id.tv_month1, R.id.tv_month2, R.id.tv_month3, R.id.tv_month4, R.id.tv_month5,
            R.id.tv_month6};

    @Test
    public void accountShowsTheIncomeTotalAndThisMonthsIncome() throws Exception {
        login("13800000001");
        Activity account = open(AccountInformationActivity.class, null);
        // The account total is checked against a literal, unlike the month totals below, which are
        // compared with income().
        waitFor("the income total", () -> text(account, R.id.tv_acctountinformationzongshouruitem).equals("754.46元"));
        click(account, R.id.rl_accountinformationrrl2);
        Activity details = openNext(account);
        ListView list = (ListView) details.findViewById(R.id.lv_detaillistview);
        // Taken once so that each later wait watches this same dialog object, which the detail
        // screen shows while it loads this month's income.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("this month's income", () -> !loading.isShowing());
        // Asked only after the screen finished loading, so the screen and this reply read the same
        // server state.
        JSONObject month = income(YearMonth.now());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(month.getString("totalAmount"), text(details, R.id.detailofincomemingxi));
        assertEquals(month.getJSONArray("tabOrderList").length(), list.getAdapter().getCount());
        // getView(0, null, list) builds the first row afresh. As the expected string shows, its
        // texts come one per line: today's date as MM-dd, the time, the passenger's phone, the
        // amount, then start and end.
        String today = visibleText(list.getAdapter().getView(0, null, list));
        assertEquals(LocalDate.now().format(DateTimeFormatter.ofPattern("MM-dd")) + "\n08:10\n13900000001\n¥40.81元\n"
                + "起点：\n天津站\n终点：\n滨海国际机场\n", today);
    }

    /** The six months shown end with this one (yyyy/MM), and each asks the server for its own month's income. */
    @Test
    public void monthsAreTheLastSixEachWithItsOwnIncome() throws Exception {
        login("13800000002");
        Activity details = open(DetailofIncomeActivity.class, null);
        ListView list = (ListView) details.findViewById(R.id.lv_detaillistview);
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("this month's income", () -> !loading.isShowing());
        // Counts the months that have at least one order row.
        int paidMonths = 0;
        for (int i = 0; i < MONTHS.length; i++) {
            // For example, i = 0 gives five months back, i = 2 gives three months back and i = 5
            // gives this month, matching the order of MONTHS.
            YearMonth month = YearMonth.now().minusMonths(MONTHS.length - 1 - i);
            assertEquals(month.format(DateTimeFormatter.ofPattern("yyyy/MM")), text(details, MONTHS[i]));
            // Counted before the click, so an empty month must add exactly one toast.
            int toasts = ShadowToast.shownToastCount();
            click(details, MONTHS[i]);
            waitFor("the income of " + month, () -> !loading.isShowing());
            // Only the clicked box is checked; the boxes act as a single choice.
            for (int box : MONTHS) {
                assertEquals(box == MONTHS[i], ((CheckBox) details.findViewById(box)).isChecked());
            }
            JSONObject expected = income(month);
            int rows = expected.getJSONArray("tabOrderList").length();
            assertEquals(expected.getString("totalAmount"), text(details, R.id.detailofincomemingxi));
            // An empty month still shows the server's total, but it hides the list and shows the
            // no-income toast.
            if (rows == 0) {
                assertEquals(toasts + 1, ShadowToast.shownToastCount());
                assertEquals("所选日期没有账户收入", ShadowToast.getTextOfLatestToast());
                assertEquals(View.GONE, list.getVisibility());
            } else {
                paidMonths++;
                assertEquals(View.VISIBLE, list.getVisibility());
                assertEquals(rows, list.getAdapter().getCount());
            }
        }
        // The test passes only if one or two of the six months had rows for this driver.
        assertTrue(paidMonths >= 1 && paidMonths <= 2);
    }

    /** Coming back shows the month that is still chosen; a failed request ends the loading. */
    @Test
    public void returningKeepsTheChosenMonthAndAFailedRequestEndsTheLoading() throws Exception {
        login("13800000001");
        // Built through a controller, unlike open(), so the test can drive the lifecycle below.
        ActivityController<DetailofIncomeActivity> screen = Robolectric.buildActivity(DetailofIncomeActivity.class).setup();
        Activity details = screen.get();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("this month's income", () -> !loading.isShowing());
        // MONTHS[0] is five months back, which is why income() is asked for minusMonths(5).
        click(details, MONTHS[0]);
        waitFor("the income five months ago", () -> !loading.isShowing());
        String chosen = income(YearMonth.now().minusMonths(5)).getString("totalAmount");
        assertEquals(chosen, text(details, R.id.detailofincomemingxi));
        AtomicInteger answered = new AtomicInteger();
        // Counts every request the app's queue finishes from here on; the wait below expects
        // exactly one, the reload caused by coming back to the screen.
        LocationApplication.getRequestQueue().addRequestFinishedListener(r -> answered.incrementAndGet());
        screen.pause().stop().restart().start().resume(); // away to another screen and back
        waitFor("the reload", () -> answered.get() == 1);
        // After the reload, the chosen box and the total still belong to five months back, not to
        // this month.
        assertTrue(((CheckBox) details.findViewById(MONTHS[0])).isChecked());
        assertEquals(chosen, text(details, R.id.detailofincomemingxi));

        // With the server stopped, the next month's request fails; the test checks that the
        // loading dialog still closes and the failure toast is shown.
        server.stop();
        server = null;
        click(details, MONTHS[1]);
        waitFor("the failed request", () -> !loading.isShowing());
        assertEquals("请求账户收入详情信息失败", ShadowToast.getTextOfLatestToast());
    }

    /** What the server holds for the driver's income in the month. */
    private static JSONObject income(YearMonth month) throws Exception {
        // The month is sent as yyyyMM, for example 05 after the year for May. The reply's data
        // object holds totalAmount and tabOrderList, as read in the tests.
        return new JSONObject(http(API + "/mobile/getDriverIncomeDetail", "mobileToken=" + LocationApplication.userToken
                + "&uid=" + LocationApplication.uid + "&income_month=" + month.format(DateTimeFormatter.ofPattern("yyyyMM"))))
                .getJSONObject("data");
    }
}
