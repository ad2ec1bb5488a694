// Stand-in for Baidu's Yingyan track SDK (no Baidu code).
package com.baidu.trace.model;

public enum TransportMode {
    driving
}
