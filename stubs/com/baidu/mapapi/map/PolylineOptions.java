// Stand-in for the Baidu map SDK (com.baidu.mapapi), which the registry here does not serve and whose map is a native renderer.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
	private List<LatLng> points;

	/**
	 * Width and color are ignored here; the Baidu SDK draws the line with them.
	 */
	public PolylineOptions width(int width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}

	public PolylineOptions points(List<LatLng> points) {
		this.points = points;
		return this;
	}

	@Override
	Overlay newOverlay() {
		if (points == null || points.size() < 2) {
			throw new IllegalArgumentException("points count can not less than 2");
		}
		Polyline p = new Polyline();
		p.points = new ArrayList<LatLng>(points);
		return p;
	}
}
