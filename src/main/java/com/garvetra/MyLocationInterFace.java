/*
 * Callback that receives one location result as a LatLng.
 */
package com.garvetra;

import com.baidu.mapapi.model.LatLng;

/**
 * 定位结果回调
 */
public interface MyLocationInterFace {
	void location(LatLng latLng);
}
