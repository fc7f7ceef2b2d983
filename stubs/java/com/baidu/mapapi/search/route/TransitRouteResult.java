// Stand-in for the Baidu route SDK's transit route result (parameter type only).
package com.baidu.mapapi.search.route;

public class TransitRouteResult {
}
