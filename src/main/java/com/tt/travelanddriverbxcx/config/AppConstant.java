/*
 * Holds global settings and mutable runtime state that are shared as statics. The push server host
 * and port can be overridden with the system properties "tt.push.host" and "tt.push.port".
 * driverStatus holds the driver's current trip stage as one of the DRIVER_ codes.
 */
package com.tt.travelanddriverbxcx.config;

import org.dalvinex.module.DriverInfo;

public class AppConstant {

    public static String online_status = "0";
    public static DriverInfo driverInfo = new DriverInfo();
    public static final String LAST_LOCATION = "last_location";
    public static final int DEFAULT_RADIUS_THRESHOLD = 120;
    public static String SERVICE_RECEIVER = "com.tt.travel_and_driver.receiver";
    public static final String MAPNAC_RECEIVER = "travel_and_driver.mapnav.receiver";
    /**
     * Integer.getInteger falls back to 9999 when the property is absent or cannot be parsed.
     */
    public static int TCP_port = Integer.getInteger("tt.push.port", 9999);
    public static String ORDER_RECEIVERINFO = "travel_and_driver.order.receiver";
    public static String TCP_ip = System.getProperty("tt.push.host", "203.0.113.10");

    public static final int PAGE_SIZE = 5000;
    public final static int SERVICE_ID = 138090;

    //司机状态  0还未到达上车点  1已经到达  2已经上车  3到达目的地
    public static int DRIVER_CLOSING = 0;
    public static int DRIVER_ARRIVED = 1;
    public static int DRIVER_RUNNING = 2;
    public static int DRIVER_END = 3;

    /**
     * Starts at 0, which equals DRIVER_CLOSING.
     */
    public static int driverStatus = 0;

}
