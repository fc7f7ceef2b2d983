// Stand-in for the Baidu route SDK's walking route result (parameter type only).
package com.baidu.mapapi.search.route;

public class WalkingRouteResult {
}
