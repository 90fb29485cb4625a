// Stand-in for the Baidu map SDK (com.baidu.mapapi), which the registry here does not serve and whose map is a native renderer.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** 地图状态变化：新的中心点和/或缩放级别，null表示不变 */
public class MapStatusUpdate {
	final LatLng target;
	final Float zoom;

	MapStatusUpdate(LatLng target, Float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
