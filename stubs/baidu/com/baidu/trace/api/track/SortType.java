// Stand-in for Baidu's Yingyan track SDK (no Baidu code): the order of history points by time.
package com.baidu.trace.api.track;

public enum SortType {
    asc,
    desc
}
