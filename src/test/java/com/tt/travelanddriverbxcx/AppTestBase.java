/*
 * Base for Robolectric tests that run the app against a local PlatformStandIn server.
 * startPlatform gives each test a fresh server and permissions, and stopPlatform shuts the push
 * client, the request queue and the server afterward. Helpers drive screens through shadows, move
 * the main looper's clock, and query the server over plain HTTP under API + /standin/. login and
 * setGps put the app into the state of a signed-in driver with a GPS fix.
 */
package com.tt.travelanddriverbxcx;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.tt.travelanddriverbxcx.activity.utils.AES;
import com.tt.travelanddriverbxcx.application.LocationApplication;
import com.tt.travelanddriverbxcx.service.AppUpdateService;

import org.dalvinex.PushClient;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.PlatformStandIn;

/** Starts a fresh stand-in platform for each test and gives the tests the user's and the host's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Read once from the tt.api.url property; if it is unset, URI.create in startPlatform throws
     * NullPointerException.
     */
    protected static final String API = System.getProperty("tt.api.url");
    /**
     * JUnit builds a new instance for each test, so this starts null and the retry loop runs every
     * time.
     */
    protected PlatformStandIn server;
    protected Application app;

    @Before
    public void startPlatform() throws Exception {
        // the last test's sockets may take a moment to be freed
        for (int attempt = 0; server == null; attempt++) {
            try {
                server = PlatformStandIn.start(URI.create(API).getPort(),
                        URI.create(System.getProperty("tt.picture.url")).getPort(), Integer.getInteger("tt.push.port"));
            } catch (java.net.BindException e) {
                // Up to 51 tries: attempts 0 to 49 each sleep 100 ms after a BindException, about
                // 5 s in all, and attempt 50 rethrows. Any other exception ends the loop at once.
                if (attempt == 50) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
        // setGps, login and serveAppUpdateService use this, so they need startPlatform to have
        // run.
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void stopPlatform() {
        // exit runs only when getBootstrap is non-null.
        if (PushClient.getBootstrap() != null) {
            PushClient.exit();
        }
        // The queue is stopped only when the application has one, and before the server goes down.
        if (LocationApplication.getRequestQueue() != null) {
            LocationApplication.getRequestQueue().stop();
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Runs the main looper, its clock moving with real time, until the condition holds. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 15 s of real time, however far the looper clock moves.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Each round moves the looper clock 20 ms and runs what is due, checks the condition,
            // then sleeps 20 ms of real time so background threads can deliver results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws AssertionError, which ends the test here.
        fail("timed out waiting for " + what);
    }

    /** A stand-in-only call (passenger, platform or inspection side); returns the reply's JSON. */
    protected static JSONObject standin(String call, String... keyValues) throws Exception {
        // keyValues is read as key, value pairs, and only values are URL-encoded: standin("order",
        // "id", "a b") fetches API + "/standin/order?id=a+b". An odd count throws
        // ArrayIndexOutOfBoundsException.
        StringBuilder query = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            query.append(i == 0 ? "?" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        return new JSONObject(http(API + "/standin/" + call + query, null));
    }

    /**
     * A form turns the request into a POST through setDoOutput; without one it is a GET. A status
     * of 400 or more makes getInputStream throw, so callers see errors as exceptions.
     */
    protected static String http(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }

    /** Logs the driver in as the login screen does (code by SMS, AES fields) and stores the session as the app does. */
    protected String login(String phone) throws Exception {
        // The AES output is URL-encoded twice, so after the server's form decoding the field is
        // still URL-encoded once.
        String user = URLEncoder.encode(URLEncoder.encode(new AES().encrypt(phone.getBytes("UTF-8")), "UTF-8"), "UTF-8");
        http(API + "/mobileUser/getVCode", "username=" + user);
        // The code the server generated is read back through lastCode in place of an SMS.
        String code = standin("lastCode", "phone", phone).getJSONObject("data").getString("code");
        String vcode = URLEncoder.encode(URLEncoder.encode(new AES().encrypt(code.getBytes("UTF-8")), "UTF-8"), "UTF-8");
        JSONObject reply = new JSONObject(http(API + "/mobileUser/dlogin", "username=" + user + "&vcode=" + vcode));
        // The token sits at the reply's top level and the uid under data; a missing key throws
        // JSONException.
        String token = reply.getString("mobileToken");
        String uid = reply.getJSONObject("data").getString("uid");
        // The session goes both to LocationApplication and to the logininfo preferences; commit
        // writes synchronously, so the preferences hold it before this returns.
        LocationApplication.setUserInfo(token, uid);
        app.getSharedPreferences("logininfo", Context.MODE_PRIVATE).edit()
                .putString("mobileToken", token).putString("uid", uid).commit();
        return uid;
    }

    /** The device's GPS position, as the location shadow gives it to the app and the track SDK. */
    protected void setGps(double lat, double lon) {
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        // Stamped with the current time, so code comparing the fix's age with the wall clock sees
        // it as new.
        l.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
    }

    /** Android's part in WelcomeActivity's bindService: the app's own AppUpdateService answers the binding. */
    protected AppUpdateService serveAppUpdateService() {
        // The binder is registered for this intent, so call this before the screen binds; a
        // bindService with an equal intent then connects to this service instance.
        Intent intent = new Intent(app, AppUpdateService.class);
        AppUpdateService service = Robolectric.buildService(AppUpdateService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, AppUpdateService.class), service.onBind(intent));
        return service;
    }

    protected static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the screen is showing when
        // this returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that the given one started last, as Android would. */
    protected static Activity openNext(Activity from) {
        // getNextStartedActivity removes the intent it returns, so a second call moves on to the
        // screen started after it.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            fail(from.getClass().getSimpleName() + " started no screen");
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
            return open(cls, next);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The visible texts of a view tree, in order, one per line. */
    public static String visibleText(View v) {
        // Depth-first in child order. A view that isn't VISIBLE is skipped with its whole subtree,
        // an empty TextView adds nothing, and buttons count as TextViews. A title "提示" above a
        // button "确定" gives "提示\n确定\n".
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        // performClick returns false when no click listener is set. Idling afterward runs whatever
        // the click posted to the main looper.
        if (!v.performClick()) {
            fail("nothing answers a tap on " + a.getResources().getResourceEntryName(id));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The screen the given one starts next, waiting for it. */
    protected static Intent nextScreen(Activity from) {
        // peek leaves the intent in place during the wait; getNextStartedActivity then removes it
        // without opening the screen.
        waitFor("the screen after " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Lets the given seconds pass on the main looper's clock. */
    protected static void idleSeconds(int seconds) {
        // Only the looper clock moves; no real time passes, so background threads get no chance to
        // finish work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected static JSONObject driver(String uid) throws Exception {
        return standin("driver", "uid", uid).getJSONObject("data");
    }

    protected static JSONObject order(String id) throws Exception {
        return standin("order", "id", id).getJSONObject("data");
    }

    /** Whether the driver's push connection is registered at the push server. */
    protected static boolean registered(String uid) {
        try {
            // Wrapping checked exceptions lets this run inside a BooleanSupplier such as a waitFor
            // condition.
            return driver(uid).getBoolean("registered");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** What the driver sent over its push connection, of one type, newest first. */
    protected static List<JSONObject> sent(String uid, String type) {
        try {
            JSONArray all = standin("sent", "clientId", uid).getJSONArray("data");
            List<JSONObject> list = new ArrayList<>();
            // Walks the server's list from its end. For types PING, LOCATION a, LOCATION b,
            // sent(uid, "LOCATION") returns b, then a.
            for (int i = all.length() - 1; i >= 0; i--) {
                if (type.equals(all.getJSONObject(i).getString("type"))) {
                    list.add(all.getJSONObject(i));
                }
            }
            return list;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The points of the first line drawn on the map, or null. */
    protected static List<LatLng> route(BaiduMap map) {
        // Overlays are checked in getOverlays order, and any overlay that isn't a polyline is
        // skipped.
        for (Overlay o : map.getOverlays()) {
            if (o.getOptions() instanceof PolylineOptions) {
                return ((PolylineOptions) o.getOptions()).getPoints();
            }
        }
        return null;
    }
}
