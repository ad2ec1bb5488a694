/*
 * Drives TrackService under Robolectric through TripTest's shared helpers: a fix is set with gps,
 * the hall screen is shown, the service is built with startTrackService, and the LOCATION messages
 * recorded for the driver are read back with sent. Before each test, keep records the JVM's first
 * Application, through which the track client reads the GPS. After each test, closeAll destroys
 * the screens and services. Tests run in name order, and the boarding test relies on that to run
 * before any fix has reached the app.
 */
package com.tt.travelanddriverbxcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.tt.travelanddriverbxcx.activity.MapNavActivity;
import com.tt.travelanddriverbxcx.activity.NewIndentActivity;
import com.tt.travelanddriverbxcx.application.LocationApplication;
import com.tt.travelanddriverbxcx.module.CurrentLocation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** TrackService and the track: positions to the push server, and the track's latest point when boarding finds none. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrackingTest extends AppTestBase {

    @Before
    public void keepTrackClientApp() {
        // Only the first call in the JVM stores an Application, so later tests leave the track
        // client's one in place.
        TripTest.keep(app);
    }

    @After
    public void endProcess() {
        TripTest.closeAll();
    }

    @Test
    public void trackServiceSendsEachNewPositionToThePushServer() throws Exception {
        String uid = login("13800000001");
        double[] a = {39.1118, 117.1964}, b = {39.1037, 117.1707};
        TripTest.gps(a);
        TripTest.show(NewIndentActivity.class);
        TripTest.startTrackService();
        TripTest.gps(b);
        // The app must hold b before the push server is checked; otherwise the second wait could
        // end on a stale list.
        waitFor("the next position", () -> CurrentLocation.latitude == b[0]);
        // The list is read newest first (index 0 is the latest message), so this waits until b is
        // the newest LOCATION sent.
        waitFor("both positions at the push server", () -> sent(uid, "LOCATION").size() >= 2
                && sent(uid, "LOCATION").get(0).optDouble("latitude") == b[0]);
        List<JSONObject> sent = sent(uid, "LOCATION");
        // With the newest message first, the oldest one at the end carries a and index 0 carries
        // b.
        JSONObject first = sent.get(sent.size() - 1), last = sent.get(0);
        assertEquals(a[0], first.getDouble("latitude"), 1e-9);
        assertEquals(a[1], first.getDouble("longitude"), 1e-9);
        assertEquals(b[1], last.getDouble("longitude"), 1e-9);
        assertEquals(2, last.getInt("cdType"));
        // The new fix also reaches the application-wide driver position, not only the push server.
        assertEquals(b[0], LocationApplication.driverLocation.latitude, 1e-9);
        assertEquals(b[1], LocationApplication.driverLocation.longitude, 1e-9);
    }

    /** A second start command replaces the position polling; once the service is destroyed, no position goes out. */
    @Test
    public void restartedTrackServiceStopsPollingWhenDestroyed() throws Exception {
        String uid = login("13800000001");
        double[] a = {39.1118, 117.1964}, b = {39.1037, 117.1707};
        TripTest.gps(a);
        TripTest.show(NewIndentActivity.class);
        TripTest.startTrackService();
        waitFor("the first position at the push server", () -> !sent(uid, "LOCATION").isEmpty());
        // A second start command with start id 2 reaches the running service, which is then
        // destroyed.
        TripTest.services.get(0).startCommand(0, 2).destroy();
        // Clearing the list keeps closeAll from destroying the same controller a second time.
        TripTest.services.clear();
        TripTest.gps(b);
        idleSeconds(10);
        // After the scheduled time has passed, some wall-clock time also goes by before the check.
        long quiet = System.currentTimeMillis() + 1500;
        waitFor("a quiet moment", () -> System.currentTimeMillis() > quiet);
        // Only b is checked, because a may already have been sent before the restart.
        assertTrue(sent(uid, "LOCATION").stream().noneMatch(m -> m.optDouble("latitude") == b[0]));
    }

    /** Runs first in this JVM (name order), while no position has yet reached the app. */
    @Test
    public void boardingBeforeTheFirstFixIsRetriedWithTheTracksLatestPoint() throws Exception {
        login("13800000002");
        MapNavActivity trip = TripTest.openUnfinishedTrip(TripTest.show(NewIndentActivity.class));
        TripTest.startTrackService();   // its first poll finds no fix
        TripTest.gps(TripTest.PICK_UP);   // the first fix: the first gather, 1 s after the start, stores it
        idleSeconds(1);   // while the next poll is 2 s away
        TripTest.confirm(trip, "上车确认提示");   // travelStar carries no position: 105
        waitFor("the trip's start", () -> TripTest.onTrip(trip));
        Dialog retry = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The loop keeps the last shown dialog whose text matches, so a later retry dialog
            // overrides an earlier one.
            retry = visibleText(d.getWindow().getDecorView()).contains("上车请求发送中") ? d : retry;
        }
        assertNotNull("the retry's progress dialog", retry);
        // The retry's progress dialog was closed once the trip started.
        assertFalse(retry.isShowing());
        JSONObject order = order(TripTest.orderId(trip));
        assertEquals(3, order.getInt("order_status"));
        // The array is read as longitude then latitude, so index 1 holds the latitude.
        assertEquals(TripTest.PICK_UP[0], order.getJSONArray("start_poinit_location_real").getDouble(1), 1e-9);
        assertEquals(TripTest.PICK_UP[1], order.getJSONArray("start_poinit_location_real").getDouble(0), 1e-9);
    }
}
