/*
 * Checks that positions reported while the push connection is down still reach the server. After
 * the order hall registers the driver, the test starts the track service the hall asked for and
 * pauses the hall; it then stops the server, reports two new GPS fixes and starts the server again
 * on the configured ports. A local broadcast receiver on the trip screen's action records each
 * LOCATION message the app reported, and the test waits until the server has received the latitude
 * of the first offline fix.
 */
package com.tt.travelanddriverbxcx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.tt.travelanddriverbxcx.activity.NewIndentActivity;
import com.tt.travelanddriverbxcx.service.TrackService;

import org.dalvinex.PushClient;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.PlatformStandIn;

/**
 * NettyClientBootstrap's queue while offline: positions the track service reports while the push server is down
 * reach it once it is back and the app has reconnected. Its own class: the track client keeps the first test's app.
 */
public class PushOfflineTest extends AppTestBase {

    @Test
    public void positionsReportedWhileOfflineArriveAfterReconnecting() throws Exception {
        String uid = login("13800000001");
        setGps(39.0851, 117.1994);
        ActivityController<NewIndentActivity> hall = Robolectric.buildActivity(NewIndentActivity.class).setup();
        // Push registration happens asynchronously after the hall opens, so it is polled.
        waitFor("the registration", () -> registered(uid));
        // the positions the app reports, as its trip screen hears them
        List<JSONObject> reported = new CopyOnWriteArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    JSONObject m = new JSONObject(intent.getStringExtra("baseMsg"));
                    // Only LOCATION messages are kept; a message that is not valid JSON or lacks
                    // type fails the test through the RuntimeException.
                    if (m.getString("type").equals("LOCATION")) {
                        reported.add(m);
                    }
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, new IntentFilter("travel_and_driver.mapnav.receiver"));
        // Robolectric records started services without running them, so the service is built by
        // hand from the intent the hall started, with create before startCommand as Android would
        // call them.
        waitFor("the order hall to start the track service", () -> shadowOf(app).peekNextStartedService() != null);
        Robolectric.buildService(TrackService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        hall.pause(); // the driver turns to another app; the service keeps reporting
        waitFor("a position", () -> !reported.isEmpty());

        server.stop();
        // The connection must be closed before the new fixes so that they are reported while
        // offline.
        waitFor("the connection to go", () -> !PushClient.isOpen());
        setGps(39.1361, 117.2102);
        // The first fix was 39.0851; the wait ends once the last reported latitude differs, i.e.
        // the 39.1361 fix was reported offline, and that latitude is kept as offline.
        waitFor("a position while offline", () -> latitude(reported.get(reported.size() - 1)) != latitude(reported.get(0)));
        double offline = latitude(reported.get(reported.size() - 1));
        // A second offline fix supersedes the first, so the server receiving the first one shows
        // the queued offline report was delivered, not just the latest position after
        // reconnecting.
        setGps(39.1587, 117.1634);
        waitFor("the next position", () -> latitude(reported.get(reported.size() - 1)) != offline);

        // The server restarts on the same API, picture and push ports, so the app reconnects to
        // the addresses it already uses.
        server = PlatformStandIn.start(URI.create(API).getPort(), URI.create(System.getProperty("tt.picture.url")).getPort(),
                Integer.getInteger("tt.push.port"));
        waitFor("the position from the offline time at the server", () -> sent(uid, "LOCATION").stream()
                .anyMatch(m -> latitude(m) == offline));
        // The reconnected client must also have registered again.
        assertTrue(registered(uid));
    }

    private static double latitude(JSONObject m) {
        // optDouble yields NaN for a missing latitude, and NaN compares unequal to every value,
        // itself included.
        return m.optDouble("latitude");
    }
}
