// Stand-in for Baidu's Yingyan track SDK (no Baidu code): holds how a track should be cleaned; the stand-in answers with the points as gathered.
package com.baidu.trace.model;

public class ProcessOption {
    private TransportMode transportMode;
    private int radiusThreshold;
    private boolean needDenoise;
    private boolean needVacuate;
    private boolean needMapMatch;

    public void setTransportMode(TransportMode transportMode) {
        this.transportMode = transportMode;
    }

    public void setRadiusThreshold(int radiusThreshold) {
        this.radiusThreshold = radiusThreshold;
    }

    public void setNeedDenoise(boolean needDenoise) {
        this.needDenoise = needDenoise;
    }

    public void setNeedVacuate(boolean needVacuate) {
        this.needVacuate = needVacuate;
    }

    public void setNeedMapMatch(boolean needMapMatch) {
        this.needMapMatch = needMapMatch;
    }
}
