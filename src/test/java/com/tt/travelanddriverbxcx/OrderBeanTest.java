/*
 * Checks how OrderBean chooses between the planned and the real start and end points by
 * order_status, and how it formats the amounts. Points arrive as [lon, lat] arrays, so each
 * expected latitude is an array's second element and each longitude its first.
 */
package com.tt.travelanddriverbxcx;

import static org.junit.Assert.assertEquals;

import com.tt.travelanddriverbxcx.module.OrderBean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** OrderBean's reading of an order as the server sends it ([lon, lat] points). */
public class OrderBeanTest extends AppTestBase {

    /** The real start once the passenger boarded (3), the real end once the trip ended (4, 6, 9); else the planned. */
    @Test
    public void realPointsOnceTheTripGotThereElsePlannedAndAmountsInYuan() throws Exception {
        // -1 stands for an order with no order_status key at all. starts[i] and ends[i] give the
        // expected source for statuses[i]: status 3 takes the real start with the planned end, 4,
        // 6 and 9 take both real points, and the rest take both planned.
        int[] statuses = {-1, 1, 2, 3, 4, 5, 6, 9};
        String[] starts = {"planned", "planned", "planned", "real", "real", "planned", "real", "real"};
        String[] ends = {"planned", "planned", "planned", "planned", "real", "planned", "real", "real"};
        for (int i = 0; i < statuses.length; i++) {
            // Every real coordinate differs from its planned one, so each assertion shows which
            // array the bean read.
            JSONObject json = new JSONObject().put("id", "10001")
                    .put("start_poinit_location", new JSONArray("[117.2102, 39.1361]"))
                    .put("start_poinit_location_real", new JSONArray("[117.2111, 39.1366]"))
                    .put("end_point_location", new JSONArray("[117.3462, 39.1245]"))
                    .put("end_point_location_real", new JSONArray("[117.3401, 39.1249]"))
                    .put("pay_amount", "40.8").put("exp_amount", "38");
            if (statuses[i] != -1) {
                json.put("order_status", statuses[i]);
            }
            OrderBean order = new OrderBean(json);
            String status = "status " + statuses[i];
            boolean realStart = starts[i].equals("real"), realEnd = ends[i].equals("real");
            assertEquals(status, realStart ? "39.1366" : "39.1361", order.getStartPointLocationLat());
            assertEquals(status, realStart ? "117.2111" : "117.2102", order.getStartPointLocationLon());
            assertEquals(status, realEnd ? "39.1249" : "39.1245", order.getEndPointLocationLat());
            assertEquals(status, realEnd ? "117.3401" : "117.3462", order.getEndPointLocationLon());
            // Amounts come back with two decimals: "40.8" gives "40.80" and "38" gives "38.00".
            assertEquals(status, "40.80", order.getPayAmount());
            assertEquals(status, "38.00", order.getExpAmount());
        }
        // An ended trip whose real points are missing gives 0, not the planned ones.
        OrderBean ended = new OrderBean(new JSONObject().put("order_status", 6)
                .put("end_point_location", new JSONArray("[117.3462, 39.1245]")));
        // With status 6 and no real arrays, both getters give "0". The planned end is present but
        // is not used.
        assertEquals("0", ended.getEndPointLocationLat());
        assertEquals("0", ended.getStartPointLocationLon());
    }
}
