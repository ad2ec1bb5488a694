/*
 * Tests the trip screen under Robolectric and provides the helpers that TrackingTest shares.
 * Screens opened with show go into screens, the service started with startTrackService goes into
 * services, and closeAll destroys them after each test. Each fix set with gps becomes the last
 * known GPS location of both the current Application and the first one stored by keep. Results are
 * read from the screen's visible text, the BaiduMap overlays, Robolectric's recorded dialogs,
 * intents and toasts, and from the order and push records reached through AppTestBase's order and
 * sent.
 */
package com.tt.travelanddriverbxcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.tt.travelanddriverbxcx.activity.MapNavActivity;
import com.tt.travelanddriverbxcx.activity.NewIndentActivity;
import com.tt.travelanddriverbxcx.baidumap.BNDemoGuideActivity;
import com.tt.travelanddriverbxcx.module.OrderBean;
import com.tt.travelanddriverbxcx.service.TrackService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/** The trip screen (MapNavActivity): seeded driver 13800000002 and his dispatched order 意式风情区 to 天津站. */
public class TripTest extends AppTestBase {
    /**
     * Each point is {latitude, longitude}, the order used by gps, metres and the route checks.
     */
    static final double[] PICK_UP = {39.1411, 117.2031}, DESTINATION = {39.1361, 117.2102};
    private static final double[] WUDADAO = {39.1118, 117.1964};
    /** The JVM's first Application: the track client, a per-process singleton, keeps it and reads the GPS there. */
    private static Application trackClientApp;
    /**
     * Kept in creation order, so that closeAll can destroy the screens from the newest back.
     */
    private static final List<ActivityController<?>> screens = new ArrayList<>();
    /**
     * Package-visible so that TrackingTest can drive and clear the service controllers itself.
     */
    static final List<ServiceController<?>> services = new ArrayList<>();

    @Before
    public void keepTrackClientApp() {
        keep(app);
    }

    @After
    public void endProcess() {
        closeAll();
    }

    @Test
    public void pickUpShowsTheOrderTheRouteAndThePassengerThenStartsTheTrip() throws Exception {
        String uid = login("13800000002");
        gps(WUDADAO);
        MapNavActivity trip = openUnfinishedTrip(show(NewIndentActivity.class));
        startTrackService();
        String text = visibleText(trip.getWindow().getDecorView());
        assertTrue(text, text.contains("刘先生\n13900000002\n") && text.contains("起点：\n意式风情区")
                && text.contains("终点：\n天津站") && text.contains("确认乘客上车"));
        BaiduMap map = map(trip);
        waitFor("the route from the driver to the passenger", () -> route(map) != null);
        assertRoute(map, WUDADAO, PICK_UP, R.mipmap.icon_start);
        // The passenger's reported position is near PICK_UP but not on it, so the longitude check
        // below tells the passenger marker apart from the route's start icon.
        standin("passengerLocation", "id", orderId(trip), "lat", "39.1409", "lon", "117.2035");
        waitFor("the passenger's marker", () -> marker(map, R.mipmap.ico_person_location) != null);
        assertEquals(117.2035, marker(map, R.mipmap.ico_person_location).getPosition().longitude, 1e-9);

        confirm(trip, "上车确认提示");
        waitFor("the route to the destination", () -> onTrip(trip) && route(map) != null);
        assertRoute(map, WUDADAO, DESTINATION, R.mipmap.icon_end);
        // Once the trip has started, the passenger marker is gone from the map.
        assertNull(marker(map, R.mipmap.ico_person_location));
        JSONObject order = order(orderId(trip));
        assertEquals(3, order.getInt("order_status"));
        // The recorded start is the driver's fix at WUDADAO, not the order's pick-up point; index
        // 1 of the array is the latitude.
        assertEquals(WUDADAO[0], order.getJSONArray("start_poinit_location_real").getDouble(1), 1e-9);
        waitFor("ORDER_START over push", () -> !sent(uid, "ORDER_START").isEmpty());
        // The push message's time must equal the start_time stored on the order, to the
        // millisecond.
        assertEquals(order.getLong("start_time"), sent(uid, "ORDER_START").get(0).getLong("time"));
    }

    /** Ending the trip and the fare rule: the track's distance goes to travelEnd, whose fare ORDER_END carries. */
    @Test
    public void arrivingBillsTheTrackedDistanceAtTheRuleFare() throws Exception {
        String uid = login("13800000002");
        gps(PICK_UP);
        MapNavActivity trip = openUnfinishedTrip(show(NewIndentActivity.class));
        startTrackService();
        BaiduMap map = map(trip);
        waitFor("the driver's position", () -> route(map) != null);
        confirm(trip, "上车确认提示");
        waitFor("the route to the destination", () -> onTrip(trip) && route(map) != null);
        click(trip, R.id.btn_mapnavsend);   // "arrived" too early, and taken back
        // The left button cancels; the empty dialog text below shows that the dialog closed
        // without ending the trip.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_left).performClick();
        assertEquals("", dialogText());
        // by 天津西站 to 天津站; the trip screen replans from each new position the track gathered
        double[][] path = {PICK_UP, {39.1587, 117.1634}, DESTINATION};
        double metres = 0;
        for (int i = 1; i < path.length; i++) {
            double[] p = path[i];
            gps(p);
            // Waits until the route has been replanned to begin at p, which shows the screen took
            // the new fix; the distance is added only after that.
            waitFor("the position " + p[0] + ", " + p[1], () -> route(map).get(0).latitude == p[0]);
            metres += metres(path[i - 1], p);
        }

        confirm(trip, "到达确认提示");
        waitFor("the end dialog", () -> dialogText().contains("行程已结束"));
        JSONObject order = order(orderId(trip));
        assertEquals(4, order.getInt("order_status"));
        // The server stores whole metres, so a tolerance of 1 m allows for rounding.
        assertEquals(metres, order.getInt("total_distance"), 1);
        waitFor("ORDER_END over push", () -> !sent(uid, "ORDER_END").isEmpty());
        JSONObject end = sent(uid, "ORDER_END").get(0);
        // Kilometres are compared to within 0.005, allowing for a value rounded to two decimals:
        // 5234 m gives 5.234, and 5.23 passes.
        assertEquals(order.getInt("total_distance") / 1000.0, end.getDouble("distance"), 0.005);
        assertEquals(fare(order.getInt("total_distance"), order.getLong("start_time"), order.getLong("end_time")),
                end.getDouble("cost"), 1e-9);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        assertTrue(trip.isFinishing());
    }

    @Test
    public void aPassengerCancelShowsItsDialogAndClosesTheTrip() throws Exception {
        String uid = login("13800000002");
        MapNavActivity trip = openUnfinishedTrip(show(NewIndentActivity.class));
        // The cancel is sent only after the app's push connection is registered, so that the
        // message is not lost.
        waitFor("the push connection", () -> registered(uid));
        standin("cancel", "id", orderId(trip));
        waitFor("the cancel dialog", () -> dialogText().contains("订单已被乘客取消"));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
        assertTrue(trip.isFinishing());
    }

    @Test
    public void navigateSaysTooShortNearThePassengerElseOpensTheGuide() throws Exception {
        login("13800000002");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // the navigation engine's SD card
        gps(new double[]{39.1414, 117.2034});   // some 40 m from the passenger
        storageGranted(false);   // a first trip: the navigation engine asks for storage first
        MapNavActivity trip = openUnfinishedTrip(show(NewIndentActivity.class));
        PermissionsRequest asked = shadowOf(trip).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Takes the permission screen's intent off the queue, so that the null check after the
        // first tap sees only what that tap started.
        shadowOf(trip).getNextStartedActivity();   // Android's permission screen
        storageGranted(true);
        trip.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        startTrackService();
        BaiduMap map = map(trip);
        waitFor("the route", () -> route(map) != null);
        click(trip, R.id.btn_navigate);
        assertEquals("导航距离太近", ShadowToast.getTextOfLatestToast());
        // Because the driver is too close, a toast is shown and no navigation screen starts.
        assertNull(shadowOf(trip).getNextStartedActivity());

        gps(WUDADAO);
        // The second tap must use the replanned route starting at WUDADAO.
        waitFor("the route from 五大道", () -> route(map).get(0).latitude == WUDADAO[0]);
        click(trip, R.id.btn_navigate);
        waitFor("the guide", () -> shadowOf(trip).peekNextStartedActivity() != null);
        Activity guide = next(trip);
        assertTrue(guide instanceof BNDemoGuideActivity);
        assertTrue(visibleText(guide.getWindow().getDecorView()).contains("39.1118, 117.1964"));
    }

    @Test
    public void customerServiceAndContactCustomerOpenTheDialer() throws Exception {
        login("13800000002");
        NewIndentActivity hall = show(NewIndentActivity.class);
        ListView menu = hall.findViewById(R.id.lv_minlistview);
        // Clicks the list's fifth row (position 4, id 4).
        menu.performItemClick(menu.getChildAt(4), 4, 4);   // 联系客服
        assertDial(hall, "tel:4000000000");
        MapNavActivity trip = openUnfinishedTrip(hall);
        click(trip, R.id.tv_lianxikehu);
        assertDial(trip, "tel:13900000002");
    }

    // ---- the host's and the user's part, shared with TrackingTest ----

    /** Like open, keeping the screen so that it ends with the test. */
    static <T extends Activity> T show(Class<T> screen) {
        return show(screen, null);
    }

    private static <T extends Activity> T show(Class<T> screen, Intent intent) {
        // setup takes the screen through create, start and resume, so it is visible when returned.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** Like openNext: the screen the given one started last, as Android would open it. */
    static Activity next(Activity from) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each started screen is
        // opened once. Passing the intent keeps its extras, such as unfinished_order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /**
     * The process ends with the test: its screens and services are destroyed, so that their receivers (the
     * LocalBroadcastManager is a per-process singleton) do not answer the next test's broadcasts.
     */
    static void closeAll() {
        // Screens are destroyed from the newest back, so each screen ends before the one that
        // opened it.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        for (ServiceController<?> c : services) {
            c.destroy();
        }
        screens.clear();
        services.clear();
    }

    static void keep(Application app) {
        // The first Application of the JVM is kept for all later tests, as the track client keeps
        // it.
        if (trackClientApp == null) {
            trackClientApp = app;
        }
    }

    /** One device, one GPS: set on this test's Application and on the one the track client reads it through. */
    static void gps(double[] latLon) {
        // keep must have run first: while trackClientApp is null, the second pass calls
        // getSystemService on null and throws. When both are the same Application, the fix is
        // simply set twice.
        for (Application a : new Application[]{RuntimeEnvironment.getApplication(), trackClientApp}) {
            LocationManager lm = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(latLon[0]);
            l.setLongitude(latLon[1]);
            // The current time is used so that the fix does not look old to whoever reads it.
            l.setTime(System.currentTimeMillis());
            shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
        }
    }

    /** Android's part in the hall's startService: it creates the app's TrackService and starts it. */
    static void startTrackService() {
        Application app = RuntimeEnvironment.getApplication();
        // Waits for the app's own startService request, then takes its intent off the queue and
        // builds the service from it.
        waitFor("the start of TrackService", () -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        // The service is created and then started with flags 0 and start id 1; TrackingTest sends
        // start id 2 as a restart.
        services.add(Robolectric.buildService(TrackService.class, intent).create().startCommand(0, 1));
    }

    /** The hall's unfinished-order shortcut opens the trip screen. */
    static MapNavActivity openUnfinishedTrip(NewIndentActivity hall) throws Exception {
        View shortcut = hall.findViewById(R.id.tv_unfinished);
        // The shortcut becomes visible only after the hall has found the unfinished order, so
        // clicking earlier would do nothing.
        waitFor("the unfinished order", () -> shortcut.getVisibility() == View.VISIBLE);
        click(hall, R.id.tv_unfinished);
        return (MapNavActivity) next(hall);
    }

    /**
     * Android's record of the user's answer on storage, which the navigation engine reads through the PackageManager.
     * Robolectric's PackageManager grants the app whatever it requests, so a refusal takes the permission off the list.
     */
    private void storageGranted(boolean granted) {
        // Edits Robolectric's stored PackageInfo in place, which the PackageManager then reports.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        List<String> requested = new ArrayList<>(Arrays.asList(info.requestedPermissions));
        if (granted) {
            requested.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            requested.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // A new array replaces the old one, since the list was copied from it.
        info.requestedPermissions = requested.toArray(new String[0]);
    }

    static String orderId(MapNavActivity trip) {
        // The hall passes the order to the trip screen as a parcelable extra, and its id is used
        // to look up the order.
        return ((OrderBean) trip.getIntent().getParcelableExtra("unfinished_order")).getOrderId();
    }

    /** Taps the trip screen's main button and confirms its dialog. */
    static void confirm(Activity trip, String title) {
        click(trip, R.id.btn_mapnavsend);
        // The title is checked first, so that a different dialog is never confirmed by mistake.
        assertTrue(dialogText().contains(title));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_right).performClick();
    }

    /** The text of the dialog shown last, or "" once it is closed. */
    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns "" both when no dialog was shown and when the latest one is closed.
        return d != null && d.isShowing() ? visibleText(d.getWindow().getDecorView()) : "";
    }

    static boolean onTrip(Activity trip) {
        // After boarding, the main button shows this text, which is how the tests tell that the
        // trip has started.
        return visibleText(trip.getWindow().getDecorView()).contains("到达目的地,发送账单");
    }

    private static BaiduMap map(Activity trip) {
        return ((MapView) trip.findViewById(R.id.mMapView)).getMap();
    }

    private static MarkerOptions marker(BaiduMap map, int icon) {
        // Returns the first marker whose icon has the given resource id, or null if there is none.
        for (Overlay o : map.getOverlays()) {
            if (o.getOptions() instanceof MarkerOptions && ((MarkerOptions) o.getOptions()).getIcon() != null
                    && ((MarkerOptions) o.getOptions()).getIcon().getResourceId() == icon) {
                return (MarkerOptions) o.getOptions();
            }
        }
        return null;
    }

    private static void assertRoute(BaiduMap map, double[] from, double[] to, int endIcon) {
        List<LatLng> route = route(map);
        assertEquals(from[0], route.get(0).latitude, 1e-9);
        assertEquals(from[1], route.get(0).longitude, 1e-9);
        assertEquals(to[0], route.get(route.size() - 1).latitude, 1e-9);
        assertEquals(to[1], route.get(route.size() - 1).longitude, 1e-9);
        // Only the end marker's latitude is compared; its longitude is not checked.
        assertEquals(to[0], marker(map, endIcon).getPosition().latitude, 1e-9);
    }

    private static void assertDial(Activity from, String number) {
        Intent dial = shadowOf(from).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in, rather than placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(number, dial.getDataString());
    }

    private static double metres(double[] a, double[] b) {
        // Haversine formula on a sphere of radius 6371 km: a step of 0.001° in latitude gives
        // 6371000 × 0.001 × π/180 ≈ 111.19 m.
        double h = Math.pow(Math.sin(Math.toRadians(b[0] - a[0]) / 2), 2) + Math.cos(Math.toRadians(a[0]))
                * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(Math.toRadians(b[1] - a[1]) / 2), 2);
        return 2 * 6371000.0 * Math.asin(Math.sqrt(h));
    }

    /** The platform's valuation rule (seed.json) applied to a trip: distance, minutes started, night rate, minimum. */
    private static double fare(int metres, long start, long end) throws Exception {
        JSONObject rule = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), "UTF-8"))
                .getJSONObject("rule");
        double km = metres / 1000.0;
        // Started minutes are rounded up: 61000 ms gives (61000 + 59999) / 60000 = 2, and 0 ms
        // gives 0.
        long minutes = (end - start + 59999) / 60000;
        // The hour is taken in the JVM's default time zone; from 23:00 to before 05:00, the night
        // price per km is added on top.
        int hour = Instant.ofEpochMilli(start).atZone(ZoneId.systemDefault()).getHour();
        double sum = km * rule.getDouble("mileUnitPrice") + minutes * rule.getDouble("timeUnitPrice")
                + (hour >= 23 || hour < 5 ? km * rule.getDouble("nightUnitPrice") : 0);
        // The total is never below miniPrice. It is rounded to two decimals with Locale.ROOT, so
        // the decimal point is always a dot and parseDouble can read it.
        return Double.parseDouble(String.format(Locale.ROOT, "%.2f", Math.max(rule.getDouble("miniPrice"), sum)));
    }
}
