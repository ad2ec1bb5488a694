package com.tt.travelanddriverbxcx;

import static org.junit.Assert.assertEquals;

import com.tt.travelanddriverbxcx.activity.NewIndentActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;

/**
 * The push connection that the order hall starts. The heartbeat (PING after 10 s without a write, on Netty's
 * IdleStateHandler in real time) is left out: every write restarts that wait, so it cannot come within a short test.
 */
public class PushTest extends AppTestBase {

    @Test
    public void connectsRegistersAnswersAndReconnectsAfterTheServerDropsIt() throws Exception {
        String uid = login("13800000001");
        open(NewIndentActivity.class, null);
        waitFor("the registration", () -> registered(uid));
        List<JSONObject> registers = sent(uid, "REGISTER");
        assertEquals(uid, registers.get(registers.size() - 1).getString("clientId"));

        standin("ask", "clientId", uid);
        waitFor("the reply to ASK", () -> sent(uid, "REPLY").size() == 1);
        assertEquals("client info **** !!!", sent(uid, "REPLY").get(0).getJSONObject("body").getString("clientInfo"));
        standin("drStatus", "clientId", uid);
        waitFor("the driver's status", () -> sent(uid, "DR_STATUS").stream().anyMatch(m -> m.optInt("onOffStatus") == 1));

        standin("drop", "clientId", uid);
        waitFor("a new registration", () -> sent(uid, "REGISTER").size() >= 2 && registered(uid));
        standin("ask", "clientId", uid);
        waitFor("the reply over the new connection", () -> sent(uid, "REPLY").size() == 2);
        waitFor("only the new connection's event loop group", () -> Thread.getAllStackTraces().keySet().stream()
                .filter(t -> t.isAlive() && t.getName().startsWith("nioEventLoopGroup-"))
                .map(t -> t.getName().split("-")[1]).distinct().count() == 1);
    }
}
