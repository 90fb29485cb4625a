// Stand-in for the Baidu map SDK (com.baidu.mapapi), which the registry here does not serve and whose map is a native renderer.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
