/*
 * Callback contract that passes a Baidu BDLocation fix to its implementer.
 */
package com.example.mbcorderapp;

import com.baidu.location.BDLocation;

//定位接收后的回调函数
public interface OnLocationReceived {
	void LocationReceived(BDLocation location);
}
