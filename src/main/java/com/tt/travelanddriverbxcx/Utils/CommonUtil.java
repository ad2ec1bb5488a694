/*
 * Static helpers for location and formatting: checking the GPS provider, haversine distance,
 * converting trace-library coordinates to map coordinates, parsing a time string and formatting an
 * amount. The helpers share no state. convertTraceLocation2Map relies on isZeroPoint to treat a
 * (0, 0) fix as no position.
 */
package com.tt.travelanddriverbxcx.Utils;

import android.content.Context;
import android.location.LocationManager;

import com.baidu.mapapi.model.LatLng;
import com.baidu.trace.model.TraceLocation;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 通用工具：GPS 状态、距离、坐标转换、时间和金额格式
 */
public class CommonUtil {
    /**
     * Mean earth radius in metres, so getDistance returns metres.
     */
    private static final double EARTH_RADIUS = 6371000;

    public static boolean isGpsOPen(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 两点间的大圆距离（米）
     */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        // Haversine term, e.g. two points one degree of latitude apart give a = sin²(0.5°) ≈
        // 7.6e-5, and 2 × 6371000 × asin(√a) ≈ 111195 m.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
    }

    public static boolean isZeroPoint(double latitude, double longitude) {
        // The 1e-8 degree tolerance catches a fix reported as 0.0 or a rounding of it; a real
        // point would have to lie within about a millimetre of (0, 0) to be rejected.
        return Math.abs(latitude) < 1e-8 && Math.abs(longitude) < 1e-8;
    }

    /**
     * 轨迹坐标转地图坐标
     */
    public static LatLng convertTrace2Map(com.baidu.trace.model.LatLng traceLatLng) {
        if (traceLatLng == null) {
            return null;
        }
        return new LatLng(traceLatLng.getLatitude(), traceLatLng.getLongitude());
    }

    /**
     * 实时位置转地图坐标，没有位置时为 null
     */
    public static LatLng convertTraceLocation2Map(TraceLocation location) {
        if (location == null || isZeroPoint(location.getLatitude(), location.getLongitude())) {
            return null;
        }
        return new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" 转时间戳（秒），无法解析时为 0
     */
    public static long toTimeStamp(String time) {
        try {
            // Parsed with the device's default time zone, and milliseconds are divided down to
            // seconds. Only ParseException is caught, so other failures propagate to the caller.
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String amountFormat(String pattern, String value) {
        // Double.parseDouble throws NumberFormatException on a non-numeric value. With pattern
        // "0.00", "12.5" becomes "12.50" in a locale that uses a dot as the decimal separator.
        return new DecimalFormat(pattern).format(Double.parseDouble(value));
    }
}
