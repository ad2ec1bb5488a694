/*
 * Exercises the order list, the fee details screen and the charging rules against the test server.
 * takeOrder() has a passenger order a trip through standin(), and the logged-in driver takes it
 * through mobile(). Trips are then started and ended with the same API calls the app makes. The
 * fee screen's map route is compared point by point with the GPS fixes fed to TrackService, or
 * with the planned start and end when a trip has no recorded points. NAME_ASCENDING runs
 * feeDetails… first, then myOrders…, then rules…, as the class comment requires.
 */
package com.tt.travelanddriverbxcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.tt.travelanddriverbxcx.activity.ChargingRuleActivity;
import com.tt.travelanddriverbxcx.activity.DetailsofChargesActivity;
import com.tt.travelanddriverbxcx.activity.MapNavActivity;
import com.tt.travelanddriverbxcx.activity.MyOrderActivity;
import com.tt.travelanddriverbxcx.application.LocationApplication;
import com.tt.travelanddriverbxcx.module.OrderBean;
import com.tt.travelanddriverbxcx.service.TrackService;

import org.json.JSONObject;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import java.util.List;

/**
 * My orders, fee details (the recorded track, else the planned route), charging rules. The track client
 * is made with the class's first Application and reads the GPS through it, so the test that gathers a track runs first.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OrdersAndFeesTest extends AppTestBase {

    @Test
    public void feeDetailsShowTheRecordedTrackElseThePlannedRoute() throws Exception {
        String uid = login("13800000001");
        String id = takeOrder("nankai", "wudadao");
        // The trip starts at this time; the wait below lets a full second pass before the first
        // GPS fix.
        long start = System.currentTimeMillis();
        mobile("travelStar", "orderId", id, "start_poinit_location_real_lat", "39.104",
                "start_poinit_location_real_lon", "117.171", "start_time", String.valueOf(start));
        waitFor("the trip's first second", () -> System.currentTimeMillis() >= start + 1000);
        setGps(39.104, 117.171);
        // The service records under entityName, which is set to the uid that login() returned.
        Robolectric.buildService(TrackService.class, new Intent(app, TrackService.class).putExtra("entityName", uid))
                .create().startCommand(0, 1);
        // Idling between fixes gives the service time to record each position before the next one
        // is set.
        idleSeconds(2);
        setGps(39.107, 117.18);
        idleSeconds(3);
        setGps(39.11, 117.19);
        idleSeconds(3);
        long last = System.currentTimeMillis();
        // end_time is sent at least one second after the last fix.
        waitFor("the last point's second", () -> System.currentTimeMillis() >= last + 1000);
        // travelEnd's reply carries tabPay, whose order_amount and info breakdown are what the fee
        // screen must show.
        JSONObject pay = mobile("travelEnd", "orderId", id, "end_poinit_location_real_lat", "39.11",
                "end_poinit_location_real_lon", "117.19", "end_time", String.valueOf(System.currentTimeMillis()),
                "total_distance", "2400").getJSONObject("data").getJSONObject("tabPay");

        MyOrderActivity orders = open(MyOrderActivity.class, null);
        ListView list = (ListView) orders.findViewById(R.id.lv_textlistview);
        showFinished(orders);
        shadowOf(list).performItemClick(row(list, "未支付", "南开大学", "五大道"));
        Activity fees = openNext(orders);
        BaiduMap map = ((MapView) fees.findViewById(R.id.bmapView)).getMap();
        // Waits for both the drawn route and the total line, which starts with 共 once the fees
        // have loaded.
        waitFor("the recorded track", () -> route(map) != null && text(fees, R.id.thefaredetailsitem).startsWith("共"));
        List<LatLng> track = route(map);
        // The route runs newest first: its first point is the last fix and its last point is the
        // first fix.
        assertPoint(39.11, 117.19, track.get(0));
        assertPoint(39.104, 117.171, track.get(track.size() - 1));
        assertTrue(track.size() >= 3 && track.stream().anyMatch(p -> p.latitude == 39.107 && p.longitude == 117.18));
        JSONObject info = pay.getJSONObject("info");
        assertEquals("共" + pay.getString("order_amount") + "元", text(fees, R.id.thefaredetailsitem));
        // For example, an info.minute of 3 must show as 时长费(3分钟).
        assertEquals("时长费(" + info.getInt("minute") + "分钟)", text(fees, R.id.tv_detailshichangfei));
        assertEquals(info.getString("timeCost") + "元", text(fees, R.id.tv_detailsefchargesshichangfei));
        assertEquals("里程(" + info.getString("mileKM") + "公里)", text(fees, R.id.tv_detaillichengfei));
        assertEquals(info.getString("mileCost") + "元", text(fees, R.id.tv_detailsefchargeslichengfei));
        assertEquals(info.getString("nightCost") + "元", text(fees, R.id.tv_detailsefchargesfuwufei));
        click(fees, R.id.tv_titlebarmenu2);
        assertEquals(ChargingRuleActivity.class.getName(), shadowOf(fees).getNextStartedActivity().getComponent().getClassName());

        // Yesterday's seeded trip has no points in its time: the planned route from its start to its end instead.
        shadowOf(list).performItemClick(row(list, "已完成", "天津西站", "五大道"));
        Activity planned = openNext(orders);
        BaiduMap plannedMap = ((MapView) planned.findViewById(R.id.bmapView)).getMap();
        waitFor("the planned route", () -> route(plannedMap) != null);
        List<LatLng> route = route(plannedMap);
        // Only two points are drawn, the planned start and the planned end.
        assertEquals(2, route.size());
        assertPoint(39.1587, 117.1634, route.get(0));
        assertPoint(39.1118, 117.1964, route.get(1));
    }

    @Test
    public void myOrdersOpenTheTripOrTheFeeDetails() throws Exception {
        login("13800000001");
        // Two orders are taken, and only the second is started, so each gets a different status
        // row.
        String waiting = takeOrder("west", "south");
        String riding = takeOrder("park", "italy");
        mobile("travelStar", "orderId", riding, "start_poinit_location_real_lat", "39.0883",
                "start_poinit_location_real_lon", "117.1616", "start_time", String.valueOf(System.currentTimeMillis()));
        MyOrderActivity orders = open(MyOrderActivity.class, null);
        ListView list = (ListView) orders.findViewById(R.id.lv_textlistview);
        // The first list shows only unfinished orders, so it holds exactly these two.
        waitFor("the unfinished orders", () -> list.getAdapter().getCount() == 2);
        // row() fails the test when no row shows all the texts, so this call is itself an
        // assertion.
        row(list, "行程中", "水上公园", "意式风情区", order(riding).getString("exp_amount"));
        shadowOf(list).performItemClick(row(list, "待接乘客", "天津西站", "天津南站", order(waiting).getString("exp_amount")));
        Intent trip = shadowOf(orders).getNextStartedActivity();
        assertEquals(MapNavActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals(waiting, ((OrderBean) trip.getParcelableExtra("unfinished_order")).getOrderId());
        // Tapping an unfinished order also stores its id in LocationApplication.orderId.
        assertEquals(waiting, LocationApplication.orderId);

        showFinished(orders);
        // The seeded finished order 10001 comes first; the fee intent below checks its id.
        assertEquals(0, row(list, "已完成", "13900000001", "王女士", "40.81", "天津站", "滨海国际机场"));
        shadowOf(list).performItemClick(row(list, "已取消", "意式风情区", "水上公园"));
        assertEquals("无法查看已取消订单详情", ShadowToast.getTextOfLatestToast());
        // A cancelled order only shows a toast and starts no screen.
        assertNull(shadowOf(orders).getNextStartedActivity());
        shadowOf(list).performItemClick(0);
        Intent fees = shadowOf(orders).getNextStartedActivity();
        assertEquals(DetailsofChargesActivity.class.getName(), fees.getComponent().getClassName());
        assertEquals("10001", fees.getStringExtra("orderId"));
    }

    @Test
    public void rulesOfChargingShowTheValuationRule() throws Exception {
        login("13800000001");
        Activity rules = open(ChargingRuleActivity.class, null);
        waitFor("the valuation rule", () -> text(rules, R.id.tv_chargingruleqibufeiitem).equals("10元"));
        assertEquals("0.4元/分钟", text(rules, R.id.tv_chargingruleshichangfeiitem));
        assertEquals("1.8元/公里", text(rules, R.id.tv_chargingrulelichengfeiitem));
        assertEquals("夜间运营时间为23:00-次日05:00;\n增收夜间服务费0.9元/公里", text(rules, R.id.tv_chargingruleyejianfeiitem));
    }

    /** A call of the app's API with the logged-in driver's token, as the app makes it. */
    private static JSONObject mobile(String call, String... keyValues) throws Exception {
        // Pairs come from keyValues as key, value; an odd count makes keyValues[i + 1] go out of
        // bounds.
        StringBuilder form = new StringBuilder("mobileToken=" + LocationApplication.userToken + "&uid=" + LocationApplication.uid);
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append('&').append(keyValues[i]).append('=').append(keyValues[i + 1]);
        }
        JSONObject reply = new JSONObject(http(API + "/mobile/" + call, form.toString()));
        // The server's message is put into the failure text so a refused call shows why.
        assertEquals(call + ": " + reply.getString("message"), 0, reply.getInt("errorCode"));
        return reply;
    }

    /** A passenger orders a trip between two seeded places and the logged-in driver takes it. */
    private static String takeOrder(String from, String to) throws Exception {
        // The ordering passenger is left to standin()'s defaults.
        String id = standin("newOrder", "from", from, "to", to).getJSONObject("data").getString("id");
        mobile("takeOrder", "orderId", id);
        return id;
    }

    /** Waits for the first list, then taps "finished orders" and waits for them. */
    private static void showFinished(MyOrderActivity orders) {
        // The same dialog object is watched for both loads, the first list and the finished
        // orders.
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor("the first list", () -> !loading.isShowing());
        click(orders, R.id.btn_myorderfinish);
        waitFor("the finished orders", () -> !loading.isShowing());
    }

    /** The position of the first row showing all the texts. */
    private static int row(ListView list, String... texts) {
        // Each row is built with getView, so rows outside the visible area are searched too.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            String shown = visibleText(list.getAdapter().getView(i, null, list));
            boolean all = true;
            for (String t : texts) {
                all &= shown.contains(t);
            }
            if (all) {
                return i;
            }
        }
        // fail() throws, so the -1 below is never returned.
        fail("no row shows " + String.join(", ", texts));
        return -1;
    }

    /**
     * Coordinates must match to within 1e-9 degrees.
     */
    private static void assertPoint(double lat, double lon, LatLng p) {
        assertEquals(lat, p.latitude, 1e-9);
        assertEquals(lon, p.longitude, 1e-9);
    }
}
