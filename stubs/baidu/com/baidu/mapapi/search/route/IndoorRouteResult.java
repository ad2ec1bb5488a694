// Stand-in for Baidu's Map SDK search (no Baidu code): the app never asks for this kind of route.
package com.baidu.mapapi.search.route;

public class IndoorRouteResult {
}
