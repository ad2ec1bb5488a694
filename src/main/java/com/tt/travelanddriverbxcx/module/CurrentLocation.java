/*
 * Keeps the latest device position and its time in static fields that the whole process shares.
 */
package com.tt.travelanddriverbxcx.module;

public class CurrentLocation {
    public static double latitude;
    public static double longitude;
    public static long locTime;
}
