/*
 * Opens the statistics screen for driver d1001 and checks its day and week lists, the detail
 * screens their cells open, and paging. The lists are RecyclerViews inside a ViewPager's
 * fragments, found through the tag FragmentPagerAdapter gives each page; rows are read through
 * their view holders and are null until laid out, so waits test for them. Scrolling and
 * pull-to-refresh are simulated with touch events in swipe, and scroll repeats swipes until the
 * list can move no further, which is what asks for the next page. The second test shows that after
 * the last page further scrolling loads nothing until a refresh.
 */
package com.tt.travelanddriverbxcx;

import static com.tt.travelanddriverbxcx.ProfileTest.fromDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.tt.travelanddriverbxcx.activity.NewIndentActivity;
import com.tt.travelanddriverbxcx.application.LocationApplication;
import com.tt.travelanddriverbxcx.lance_review.activity.StatisticsActivity;

import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** Statistics pages, rows and details, and the rule that the last page turns load-more off until a refresh. */
public class StatisticsTest extends AppTestBase {
    /**
     * Two-digit month and day, each followed by its character, matching the start of a day row's
     * date.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM月dd日");

    @Test
    public void dayAndWeekRowsOpenTheirDetails() throws Exception {
        login("13800000001");
        // Drawer item 3 opens the statistics screen.
        Activity stats = fromDrawer(open(NewIndentActivity.class, null), 3);
        RecyclerView days = page(stats, 0);
        // The first page holds 20 days, and row 1 must also be laid out before rows are read.
        waitFor("the first page of days", () -> days.getAdapter().getItemCount() == 20 && row(days, 1) != null);
        // Row 0 is today, so its date starts with today's month and day.
        assertTrue(text(row(days, 0), R.id.date_order_create).startsWith(LocalDate.now().format(DAY)));
        assertEquals("2单", text(row(days, 1), R.id.order_num)); // yesterday: one paid, one cancelled
        assertEquals("暂无", text(row(days, 3), R.id.evaluate)); // three days ago: unpaid, no stars

        // The day and stream texts of today's row are kept to compare with the detail screen.
        String day = text(row(days, 0), R.id.date_order_create), stream = text(row(days, 0), R.id.glide_money);
        row(days, 0).findViewById(R.id.glide_money).performClick();
        Activity streamPage = openNext(stats);
        waitFor("the day's stream", () -> stream.equals(text(streamPage, R.id.real_stream)));
        assertEquals(day, text(streamPage, R.id.time));
        // Since all of today's orders are paid, turnover equals the stream amount.
        assertEquals(stream, text(streamPage, R.id.turnover)); // today's orders are all paid

        String dayStars = text(row(days, 0), R.id.evaluate);
        row(days, 0).findViewById(R.id.evaluate).performClick();
        Activity dayStarsPage = openNext(stats);
        // The evaluation detail must show the same average the row showed.
        waitFor("the day's evaluation", () -> dayStars.equals(text(dayStarsPage, R.id.star_avg_num)));

        row(days, 1).findViewById(R.id.order_num).performClick();
        Activity ordersPage = openNext(stats);
        waitFor("the day's orders", () -> "2单".equals(text(ordersPage, R.id.total_order_num)));
        // Yesterday's two orders include one appointment order.
        assertEquals("1单", text(ordersPage, R.id.appointment_order_num));

        // The week tab switches the pager to page 1, whose rows fill in asynchronously.
        stats.findViewById(R.id.tv_statistics_week).performClick();
        RecyclerView weeks = page(stats, 1);
        waitFor("the weeks", () -> row(weeks, 0) != null && !text(row(weeks, 0), R.id.evaluate_week).isEmpty());
        String stars = text(row(weeks, 0), R.id.evaluate_week);
        row(weeks, 0).findViewById(R.id.evaluate_week).performClick();
        Activity starsPage = openNext(stats);
        waitFor("the week's evaluation", () -> stars.equals(text(starsPage, R.id.star_avg_num)));
    }

    @Test
    public void lastPageTurnsLoadMoreOffUntilARefresh() throws Exception {
        login("13800000001");
        RecyclerView days = page(open(StatisticsActivity.class, null), 0);
        waitFor("the first page", () -> days.getAdapter().getItemCount() == 20);
        // Scrolling to the end loads the next page; 24 days in all means the second page adds 4
        // and is the last.
        scroll(days, 1);
        waitFor("the last page", () -> days.getAdapter().getItemCount() == 24);

        // Meanwhile the driver's history gains an older day, which only a new request could show.
        long old = System.currentTimeMillis() - 200L * 86400000;
        // newOrder returns the new order's id in data.id, and takeOrder assigns it to this driver
        // with the app's current token, adding a 25th, older day.
        String id = standin("newOrder", "time", String.valueOf(old)).getJSONObject("data").getString("id");
        http(API + "/mobile/takeOrder", "mobileToken=" + LocationApplication.userToken + "&orderId=" + id);
        // A second scroll to the end must ask for nothing: after 1.5 s the count is still 24
        // because load-more is off.
        scroll(days, 1);
        long quiet = System.currentTimeMillis() + 1500;
        waitFor("a quiet moment", () -> System.currentTimeMillis() > quiet);
        assertEquals(24, days.getAdapter().getItemCount());

        scroll(days, -1);
        swipe(days, 100, 400); // pull down at the top: refresh starts over with load-more on
        // The refresh starts over with the first 20 days, and the end now loads 5 more, 25 in all.
        waitFor("the refreshed first page", () -> days.getAdapter().getItemCount() == 20);
        scroll(days, 1);
        waitFor("the new last page", () -> days.getAdapter().getItemCount() == 25);
        scroll(days, 1);
        String oldDay = LocalDate.now().minusDays(200).format(DAY);
        // Rows go newest first from today, so the day 200 days back is last, at position 24.
        waitFor("the older day's row", () -> row(days, 24) != null && text(row(days, 24), R.id.date_order_create).startsWith(oldDay));
    }

    private static RecyclerView page(Activity stats, int position) {
        // The root view of each page fragment is cast to the RecyclerView; the tag is
        // "android:switcher:" plus the pager id and the position.
        return (RecyclerView) ((FragmentActivity) stats).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_statistics + ":" + position).getView();
    }

    private static View row(RecyclerView list, int position) {
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        // Null when the position has no view holder, e.g. not yet laid out or scrolled out of
        // view.
        return h == null ? null : h.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Swipes until the list cannot scroll further that way (1 down to the end, -1 up to the top) and has come to rest. */
    private static void scroll(RecyclerView list, int direction) {
        do {
            // Direction 1 swipes from y 400 to 100 (finger up, list moves toward its end); -1 from
            // 100 to 400, toward the top.
            swipe(list, 250 + direction * 150, 250 - direction * 150);
            // Each swipe must settle before canScrollVertically is asked, or a fling still running
            // would end the loop early.
            waitFor("the list to settle", () -> list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        } while (list.canScrollVertically(direction));
    }

    private static void swipe(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Touches go down the horizontal middle of the view.
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 16 ms apart cover the distance in equal tenths; the up comes at 176 ms,
            // one step after the last move at 160 ms.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, toY, 0));
        // The main looper runs so the view handles the gesture and any scroll or load it starts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
