// Stand-in for Baidu's Location SDK (no Baidu code): holds the options it is given.
package com.baidu.location;

/**
 * Setters only store values; unlike Baidu's class, nothing here reads them.
 */
public class LocationClientOption {
    private String coorType;
    private boolean needAddress;
    private boolean openGps;
    private int scanSpan;
    private boolean needLocationDescribe;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedLocationDescribe(boolean needLocationDescribe) {
        this.needLocationDescribe = needLocationDescribe;
    }
}
