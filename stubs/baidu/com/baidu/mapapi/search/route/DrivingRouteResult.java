// Stand-in for Baidu's Map SDK search (no Baidu code).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {
    private final List<DrivingRouteLine> routeLines;

    DrivingRouteResult(ERRORNO error, List<DrivingRouteLine> routeLines) {
        this.error = error;
        this.routeLines = routeLines;
    }

    /** The routes found, or null when the search failed. */
    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }
}
