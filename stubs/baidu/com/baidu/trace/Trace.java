// Stand-in for Baidu's Yingyan track SDK (no Baidu code): the service and entity (device) whose track is gathered.
package com.baidu.trace;

public class Trace {
    private final long serviceId;
    private final String entityName;

    public Trace(long serviceId, String entityName) {
        this.serviceId = serviceId;
        this.entityName = entityName;
    }

    public String getEntityName() {
        return entityName;
    }
}
