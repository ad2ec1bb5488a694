// Stand-in for Baidu's Yingyan track SDK (no Baidu code): what the track queries have in common.
package com.baidu.trace.model;

public class BaseRequest {
    private int tag;
    private long serviceId;
    private String entityName;
    private long startTime;
    private long endTime;

    public void setTag(int tag) {
        this.tag = tag;
    }

    public void setServiceId(long serviceId) {
        this.serviceId = serviceId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /** Seconds since the epoch. */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** Seconds since the epoch. */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
