// Stand-in for Baidu's Yingyan track SDK (no Baidu code): one page of the stored points in a time window, with the number
// of points in the whole window (total) and the window's track length in metres.
package com.baidu.trace.api.track;

import java.util.List;

public class HistoryTrackResponse {
    private final int status;
    private final String message;
    private final int total;
    private final List<TrackPoint> trackPoints;
    private final double distance;

    public HistoryTrackResponse(int status, String message, int total, List<TrackPoint> trackPoints, double distance) {
        this.status = status;
        this.message = message;
        this.total = total;
        this.trackPoints = trackPoints;
        this.distance = distance;
    }

    public int getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public int getTotal() {
        return total;
    }

    public List<TrackPoint> getTrackPoints() {
        return trackPoints;
    }

    public double getDistance() {
        return distance;
    }
}
