// Stand-in for the Baidu map SDK (com.baidu.mapapi), which the registry here does not serve and whose map is a native renderer.
// A plain View: a tap reaches the marker-click listener for the marker nearest the tap, under a
// plain (equirectangular) projection of the current status, 256 px per 360 degrees at zoom 0.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	private static final float TOUCH_SLOP_PX = 48;
	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * Empty in this stub; the SDK pauses its map rendering here and resumes it in onResume.
	 */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
		map.clear();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && map.markerClickListener != null) {
			MapStatus status = map.getMapStatus();
			double scale = 256 * Math.pow(2, status.zoom) / 360.0;
			Marker nearest = null;
			double best = TOUCH_SLOP_PX;
			for (Overlay o : map.getOverlays()) {
				if (!(o instanceof Marker)) {
					continue;
				}
				Marker m = (Marker) o;
				double x = getWidth() / 2.0 + (m.position.longitude - status.target.longitude) * scale;
				double y = getHeight() / 2.0 - (m.position.latitude - status.target.latitude) * scale;
				double d = Math.hypot(x - event.getX(), y - event.getY());
				if (d <= best) {
					best = d;
					nearest = m;
				}
			}
			if (nearest != null) {
				map.markerClickListener.onMarkerClick(nearest);
			}
		}
		return true;
	}
}
