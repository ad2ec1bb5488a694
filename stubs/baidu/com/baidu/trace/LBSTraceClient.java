// Stand-in for Baidu's Yingyan track SDK (no Baidu code), replacing Baidu's track server. While gathering,
// once every gather interval it reads the device's position (LocationManager, GPS provider, last known
// location) and stores it for the trace's entity with its time in seconds; the queries are answered from
// those stored points and the device's position. Every answer comes on the main thread.
package com.baidu.trace;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.trace.api.analysis.DrivingBehaviorRequest;
import com.baidu.trace.api.analysis.OnAnalysisListener;
import com.baidu.trace.api.entity.LocRequest;
import com.baidu.trace.api.entity.OnEntityListener;
import com.baidu.trace.api.track.DistanceRequest;
import com.baidu.trace.api.track.DistanceResponse;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.LatestPoint;
import com.baidu.trace.api.track.LatestPointRequest;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.SortType;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.BaseRequest;
import com.baidu.trace.model.LatLng;
import com.baidu.trace.model.OnTraceListener;
import com.baidu.trace.model.TraceLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LBSTraceClient {
    /** Stored points by entity name, in the order gathered; shared by every client, as on a server. */
    private static final Map<String, List<LatestPoint>> POINTS = new HashMap<String, List<LatestPoint>>();

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Trace trace;
    private int gatherInterval = 5;
    private int packInterval = 30;

    /**
     * Points live only in this process's memory, so a restarted app starts with no history, unlike
     * Baidu's track server, which keeps an entity's points between runs.
     */
    private final Runnable gather = new Runnable() {
        @Override
        public void run() {
            // Only the GPS provider's last known fix is read, and nothing here asks for fresh
            // fixes. So an old position is stored again each round, stamped with the gathering
            // time. Baidu's track SDK locates the device anew itself.
            Location location = devicePosition();
            if (location != null) {
                List<LatestPoint> points = POINTS.get(trace.getEntityName());
                if (points == null) {
                    points = new ArrayList<LatestPoint>();
                    POINTS.put(trace.getEntityName(), points);
                }
                points.add(new LatestPoint(new LatLng(location.getLatitude(), location.getLongitude()), now(),
                        location.getSpeed(), location.getBearing()));
            }
            handler.postDelayed(this, gatherInterval * 1000L);
        }
    };

    public LBSTraceClient(Context context) {
        this.context = context;
    }

    public void startTrace(Trace trace, final OnTraceListener listener) {
        this.trace = trace;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStartTraceCallback(0, "success");
            }
        });
    }

    /** Gathers now and then every gather interval; a repeated call restarts the round. */
    public void startGather(final OnTraceListener listener) {
        final boolean started = trace != null;
        if (started) {
            handler.removeCallbacks(gather);
            handler.post(gather);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStartGatherCallback(started ? 0 : 1, started ? "success" : "no trace started");
            }
        });
    }

    /** Both in seconds; the pack interval has no use here, as points are stored when gathered. */
    public void setInterval(int gatherInterval, int packInterval) {
        this.gatherInterval = gatherInterval;
        this.packInterval = packInterval;
    }

    public void queryRealTimeLoc(LocRequest request, final OnEntityListener listener) {
        final TraceLocation answer = new TraceLocation();
        Location location = devicePosition();
        if (location == null) {
            answer.setStatus(1);
        } else {
            answer.setLatitude(location.getLatitude());
            answer.setLongitude(location.getLongitude());
            answer.setSpeed(location.getSpeed());
            answer.setDirection(location.getBearing());
            // The time given is the query's moment, not the fix's, even when the last known GPS
            // fix is old. Baidu's track SDK reports when the position was taken.
            answer.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(now() * 1000L)));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReceiveLocation(answer);
            }
        });
    }

    public void queryLatestPoint(LatestPointRequest request, final OnTrackListener listener) {
        List<LatestPoint> points = POINTS.get(request.getEntityName());
        final LatestPointResponse answer = points == null || points.isEmpty()
                ? new LatestPointResponse(1, null) : new LatestPointResponse(0, points.get(points.size() - 1));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onLatestPointCallback(answer);
            }
        });
    }

    public void queryDistance(DistanceRequest request, final OnTrackListener listener) {
        final DistanceResponse answer = new DistanceResponse(length(pointsIn(request)));
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDistanceCallback(answer);
            }
        });
    }

    /** The points of the window sorted as asked; page pageIndex (from 1) of pageSize points. */
    public void queryHistoryTrack(HistoryTrackRequest request, final OnTrackListener listener) {
        List<LatestPoint> points = pointsIn(request);
        double distance = length(points);
        if (request.getSortType() == SortType.desc) {
            Collections.reverse(points);
        }
        int from = Math.min(points.size(), Math.max(0, (request.getPageIndex() - 1) * request.getPageSize()));
        int to = Math.min(points.size(), from + request.getPageSize());
        final HistoryTrackResponse answer = new HistoryTrackResponse(0, "success", points.size(),
                new ArrayList<TrackPoint>(points.subList(from, to)), distance);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onHistoryTrackCallback(answer);
            }
        });
    }

    /** Driving-behaviour analysis is not answered (the app's only caller hands no listener). */
    public void queryDrivingBehavior(DrivingBehaviorRequest request, OnAnalysisListener listener) {
    }

    private Location devicePosition() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
            return null;
        }
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** The entity's points from start to end time (seconds, both included), oldest first. */
    private static List<LatestPoint> pointsIn(BaseRequest request) {
        List<LatestPoint> result = new ArrayList<LatestPoint>();
        List<LatestPoint> points = POINTS.get(request.getEntityName());
        if (points != null) {
            for (LatestPoint point : points) {
                if (point.getLocTime() >= request.getStartTime() && point.getLocTime() <= request.getEndTime()) {
                    result.add(point);
                }
            }
        }
        return result;
    }

    /** Summed great-circle (haversine) distance in metres between consecutive points. */
    private static double length(List<LatestPoint> points) {
        double metres = 0;
        for (int i = 1; i < points.size(); i++) {
            LatLng a = points.get(i - 1).getLocation();
            LatLng b = points.get(i).getLocation();
            double dLat = Math.toRadians(b.getLatitude() - a.getLatitude());
            double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.getLatitude()))
                    * Math.cos(Math.toRadians(b.getLatitude())) * Math.pow(Math.sin(dLon / 2), 2);
            metres += 2 * 6371000.0 * Math.asin(Math.sqrt(h));
        }
        return metres;
    }
}
