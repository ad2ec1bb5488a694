// Stand-in for Baidu's Yingyan track SDK (no Baidu code).
package com.baidu.trace.api.track;

public enum SupplementMode {
    driving
}
