/*
 * Tests the order hall screen against the test server and its push channel. Most tests open the
 * hall with openHall(), which keeps the controller in hall for leaveHall() and waits until the
 * driver's name is shown. The tests change server state from outside the app with standin() and
 * asDriver(), acting as a passenger, as the platform or as another driver. They then wait for the
 * list, the toasts, the server records or the pushed messages to follow. waitFor is used
 * throughout because replies and pushes arrive asynchronously.
 */
package com.tt.travelanddriverbxcx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.tt.travelanddriverbxcx.activity.MapNavActivity;
import com.tt.travelanddriverbxcx.activity.NewIndentActivity;
import com.tt.travelanddriverbxcx.module.OrderBean;
import com.tt.travelanddriverbxcx.service.TrackService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.DataOutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The order hall (NewIndentActivity): main screen, online switch, taking listed and pushed orders, status display. */
public class OrderHallTest extends AppTestBase {
    /**
     * Set by openHall(); it stays null in a test that never opens the hall, and leaveHall() skips
     * that case.
     */
    private ActivityController<NewIndentActivity> hall;

    @After
    public void leaveHall() {
        if (hall != null) {
            hall.pause();
        }
    }

    /** Name, avatar, online button, waiting orders, unfinished-order shortcut, version. */
    @Test
    public void mainScreenShowsDriverOrdersAndUnfinishedOrder() throws Exception {
        login("13800000001");
        // d1001 takes order 10029 through the API without starting it, so the hall later offers it
        // as the unfinished-order shortcut.
        asDriver("d1001", "takeOrder", "orderId=10029"); // taken before, not yet driven
        // Together with the seeded order, this makes two waiting orders. The (?s) flag lets .*
        // span the newlines between both rows.
        standin("newOrder", "passenger", "p2002", "from", "station", "to", "airport");
        NewIndentActivity a = openHall();
        ListView list = a.findViewById(R.id.lv_newindent);
        waitFor("two waiting orders", () -> list.getCount() == 2 && visibleText(list)
                .matches("(?s).*13900000003\n陈同学\n.*天津南站\n终点：\n意式风情区\n.*刘先生\n.*天津站\n终点：\n滨海国际机场\n.*"));
        assertEquals("开始接单", text(a, R.id.btn_beginstartorder));
        ImageView avatar = a.findViewById(R.id.ri_mine);
        // The drawable's class turns to PicassoDrawable once Picasso has set the downloaded image.
        waitFor("the avatar from the picture host", () -> avatar.getDrawable().getClass().getSimpleName().equals("PicassoDrawable"));
        assertEquals("张师傅", text(a, R.id.tv_minename));
        assertEquals("天津出行司机 Ver1.0", text(a, R.id.tv_banben));
        waitFor("the unfinished-order shortcut", () -> a.findViewById(R.id.tv_unfinished).getVisibility() == View.VISIBLE);
        click(a, R.id.tv_unfinished);
        // Tapping the shortcut starts MapNavActivity with the order as the parcelable extra
        // unfinished_order.
        Intent trip = shadowOf(a).getNextStartedActivity();
        assertEquals(MapNavActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals("10029", ((OrderBean) trip.getParcelableExtra("unfinished_order")).getOrderId());
    }

    /** The online button sets the online flag on the server; button, toast and status follow. */
    @Test
    public void onlineButtonSwitchesDriverOnAndOff() throws Exception {
        login("13800000001");
        NewIndentActivity a = openHall();
        // Before going online, the status line shows the same text that the button shows once
        // online.
        waitFor("the first status", () -> "停止接单".equals(text(a, R.id.tv_driverstatus)));
        click(a, R.id.btn_beginstartorder);
        waitFor("online", () -> "停止接单".equals(text(a, R.id.btn_beginstartorder)) && "等待接单".equals(text(a, R.id.tv_driverstatus)));
        assertEquals("上线", ShadowToast.getTextOfLatestToast());
        // The server's tabUser.online field is the string "1" after going online and "0" after
        // going offline.
        assertEquals("1", driver("d1001").getJSONObject("tabUser").getString("online"));
        click(a, R.id.btn_beginstartorder);
        waitFor("offline", () -> "开始接单".equals(text(a, R.id.btn_beginstartorder)) && "停止接单".equals(text(a, R.id.tv_driverstatus)));
        assertEquals("下线", ShadowToast.getTextOfLatestToast());
        assertEquals("0", driver("d1001").getJSONObject("tabUser").getString("online"));
    }

    /** An order another driver got first shows the server's message and leaves; the next one is taken. */
    @Test
    public void takeListedOrder() throws Exception {
        login("13800000001");
        NewIndentActivity a = openHall();
        ListView list = a.findViewById(R.id.lv_newindent);
        waitFor("two waiting orders", () -> list.getChildCount() == 2);
        // The row for 10030 is already on screen when it is assigned elsewhere, so taking it must
        // fail with the server's message.
        standin("assign", "id", "10030", "uid", "d1002"); // the platform gives the top order to another driver meanwhile
        confirmRow(list, 0);
        waitFor("the refused order gone", () -> list.getChildCount() == 1 && !visibleText(list).contains("天津南站"));
        assertEquals("该订单已被其他司机接走", ShadowToast.getTextOfLatestToast());
        // After the refused row is removed, order 10029 is the only row left, at position 0.
        confirmRow(list, 0);
        Intent trip = nextScreen(a);
        assertEquals(MapNavActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals("10029", ((OrderBean) trip.getParcelableExtra("unfinished_order")).getOrderId());
        JSONObject order = order("10029");
        assertEquals(2, order.getInt("order_status"));
        assertEquals("d1001", order.getString("driver_id"));
        // A listed order taken by the driver has order_type 2; the assigned one in pushedOrders
        // has 1.
        assertEquals(2, order.getInt("order_type"));
        // Exactly one ORDER_RECIVE from d1001 must name this order.
        waitFor("ORDER_RECIVE over push", () -> sent("d1001", "ORDER_RECIVE").stream()
                .filter(m -> "10029".equals(m.optString("orderId"))).count() == 1);
    }

    /** ORDER adds a row with a sound, ORDER_CANCEL and ORDER_RECIVE_END remove rows, ORDER_ASSIGN is taken. */
    @Test
    public void pushedOrders() throws Exception {
        login("13800000002");
        login("13800000001");
        NewIndentActivity a = openHall();
        ListView list = a.findViewById(R.id.lv_newindent);
        waitFor("two waiting orders", () -> list.getCount() == 2);
        List<ShadowMediaPlayer> sounds = new CopyOnWriteArrayList<>();
        // Every media source reports a 60000 ms duration so the shadow player can start it, and
        // each player created is recorded, in order, in sounds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        // The hall started TrackService, but Robolectric only records started services. The test
        // builds the service from that intent and runs its start command itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(TrackService.class.getName(), service.getComponent().getClassName());
        ServiceController<TrackService> track = Robolectric.buildService(TrackService.class, service).create().startCommand(0, 1);
        click(a, R.id.btn_beginstartorder);
        waitFor("online", () -> "停止接单".equals(text(a, R.id.btn_beginstartorder)));

        // standin returns the new order under data.id, which the cancel below uses.
        String id = standin("newOrder", "passenger", "p2002", "from", "station", "to", "airport").getJSONObject("data").getString("id");
        // The pushed order is inserted at the top, so the count goes from 2 to 3 and child 0 shows
        // it.
        waitFor("the pushed order on top", () -> list.getCount() == 3
                && visibleText(list.getChildAt(0)).matches("(?s).*刘先生\n预估（元）：\n.*天津站\n终点：\n滨海国际机场\n.*"));
        assertEquals("有新的订单推送", ShadowToast.getTextOfLatestToast());
        waitFor("the new-order sound", () -> sounds.size() == 1 && sounds.get(0).getState() == ShadowMediaPlayer.State.STARTED);

        standin("cancel", "id", id);
        waitFor("the cancelled row gone", () -> list.getCount() == 2 && !visibleText(list).contains("刘先生"));
        // Another driver taking 10029 must remove its row from this hall.
        asDriver("d1002", "takeOrder", "orderId=10029");
        waitFor("the row another driver took gone", () -> list.getCount() == 1 && !visibleText(list).contains("五大道"));

        // An order assigned to d1001 is taken without a tap and opens the trip screen.
        String assigned = standin("assign", "uid", "d1001").getJSONObject("data").getString("id");
        Intent trip = nextScreen(a);
        assertEquals(MapNavActivity.class.getName(), trip.getComponent().getClassName());
        assertEquals(assigned, ((OrderBean) trip.getParcelableExtra("unfinished_order")).getOrderId());
        JSONObject order = order(assigned);
        assertEquals(2, order.getInt("order_status"));
        assertEquals("d1001", order.getString("driver_id"));
        assertEquals(1, order.getInt("order_type"));
        // Two messages are expected for the assigned order: the answer to ORDER_ASSIGN and the one
        // sent after taking it.
        waitFor("ORDER_RECIVE as the answer to ORDER_ASSIGN and after taking it", () -> sent("d1001", "ORDER_RECIVE").stream()
                .filter(m -> assigned.equals(m.optString("orderId"))).count() == 2);
        waitFor("the dispatch sound", () -> sounds.size() == 2 && sounds.get(1).getState() == ShadowMediaPlayer.State.STARTED);
        // The service was started outside any controller the test tears down, so it is destroyed
        // here.
        track.destroy();
    }

    /** NewIndentActivity's status text and icon for each status the server reports, polled on return to the screen. */
    @Test
    public void statusTextAndIconFollowTheServer() throws Exception {
        // d1002 starts offline, which gives the first status.
        login("13800000002");
        NewIndentActivity a = openHall();
        assertStatus(a, "停止接单", R.mipmap.driverstatus4);
        asDriver("d1002", "setDriverOnlineStatus", "online=1");
        // Pausing and resuming makes the hall poll the server again, which is the only way the
        // status changes in this test.
        hall.pause().resume();
        // Once online, d1002 already has order 10026 dispatched; cancelling 10026 below turns the
        // status into waiting.
        assertStatus(a, "运单中（派单）", R.mipmap.driverstatus3);
        standin("cancel", "id", "10026");
        hall.pause().resume();
        assertStatus(a, "等待接单", R.mipmap.driverstatus2);
        asDriver("d1002", "takeOrder", "orderId=10029");
        hall.pause().resume();
        assertStatus(a, "运单中（预订）", R.mipmap.driverstatus3);
        // the same driver registers from a second device that then goes away: this connection is no longer registered
        try (Socket other = new Socket("127.0.0.1", Integer.getInteger("tt.push.port"))) {
            byte[] register = "{\"type\":\"REGISTER\",\"clientId\":\"d1002\"}".getBytes("UTF-8");
            DataOutputStream out = new DataOutputStream(other.getOutputStream());
            out.writeInt(register.length);
            out.write(register);
            out.flush();
        }
        waitFor("the server to drop the registration", () -> !registered("d1002"));
        hall.pause().resume();
        assertStatus(a, "不在线", R.mipmap.driverstatus1);
        // After reporting offline, the app registers d1002 again by itself.
        waitFor("the app to register again", () -> registered("d1002"));
    }

    /**
     * Stores the controller for leaveHall() and waits until the name view has text, which means
     * the driver's data has arrived.
     */
    private NewIndentActivity openHall() {
        hall = Robolectric.buildActivity(NewIndentActivity.class).setup();
        NewIndentActivity a = hall.get();
        waitFor("the driver's data", () -> text(a, R.id.tv_minename).length() > 0);
        return a;
    }

    /**
     * An item click opens the confirmation popup, and its confirm button must close it again.
     */
    private void confirmRow(ListView list, int row) {
        list.performItemClick(list.getChildAt(row), row, 0);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(visibleText(popup.getContentView()).contains("是否确认接单？"));
        popup.getContentView().findViewById(R.id.btn_affirmorder).performClick();
        assertFalse(popup.isShowing());
    }

    /**
     * Icons are compared by ConstantState, which drawables from the same resource share.
     */
    private static void assertStatus(NewIndentActivity a, String status, int icon) {
        waitFor("status " + status, () -> status.equals(text(a, R.id.tv_driverstatus)));
        ImageView view = a.findViewById(R.id.iv_driverstatus);
        assertEquals(a.getDrawable(icon).getConstantState(), view.getDrawable().getConstantState());
    }

    /** A call of the platform's API that the given driver makes elsewhere (another phone), with its current token. */
    static JSONObject asDriver(String uid, String call, String form) throws Exception {
        String token = driver(uid).getString("mobileToken");
        JSONObject reply = new JSONObject(http(API + "/mobile/" + call, "mobileToken=" + token + "&uid=" + uid + "&" + form));
        assertEquals(reply.toString(), 0, reply.getInt("errorCode"));
        return reply;
    }
}
