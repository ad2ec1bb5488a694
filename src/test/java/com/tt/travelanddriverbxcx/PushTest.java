package com.tt.travelanddriverbxcx;

import static org.junit.Assert.assertEquals;

import com.tt.travelanddriverbxcx.activity.NewIndentActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 10: the push connection that the order hall starts. The heartbeat (PING after 10 s without a write, on Netty's
 * IdleStateHandler in real time) is left out: every write restarts that wait, so it cannot come within a short test.
 */
public class PushTest extends AppTestBase {

    @Test
    public void connectsRegistersAnswersAndReconnectsAfterTheServerDropsIt() throws Exception {
        String uid = login("13800000001");
        open(NewIndentActivity.class, null);
        waitFor("the registration", () -> OrderHallTest.registered(uid));
        assertEquals(uid, ofType(uid, "REGISTER").get(0).getString("clientId"));

        standin("ask", "clientId", uid);
        waitFor("the reply to ASK", () -> ofType(uid, "REPLY").size() == 1);
        assertEquals("client info **** !!!", ofType(uid, "REPLY").get(0).getJSONObject("body").getString("clientInfo"));
        standin("drStatus", "clientId", uid);
        waitFor("the driver's status", () -> ofType(uid, "DR_STATUS").stream().anyMatch(m -> m.optInt("onOffStatus") == 1));

        standin("drop", "clientId", uid);
        waitFor("a new registration", () -> ofType(uid, "REGISTER").size() >= 2 && OrderHallTest.registered(uid));
        standin("ask", "clientId", uid);
        waitFor("the reply over the new connection", () -> ofType(uid, "REPLY").size() == 2);
    }

    /** What the driver sent over push, of the given type, as the push server holds it. */
    static List<JSONObject> ofType(String uid, String type) {
        try {
            JSONArray all = standin("sent", "clientId", uid).getJSONArray("data");
            List<JSONObject> found = new ArrayList<>();
            for (int i = 0; i < all.length(); i++) {
                if (type.equals(all.getJSONObject(i).getString("type"))) {
                    found.add(all.getJSONObject(i));
                }
            }
            return found;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
