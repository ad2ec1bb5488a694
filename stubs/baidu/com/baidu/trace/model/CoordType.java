// Stand-in for Baidu's Yingyan track SDK (no Baidu code).
package com.baidu.trace.model;

public enum CoordType {
    bd09ll
}
