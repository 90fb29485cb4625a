// Stand-in for the Baidu location SDK (com.baidu.location), which the registry here does not serve.
// It hands on to Android's LocationManager (GPS provider) and reports the last fix to its
// listeners every scan span while started, converted to Baidu coordinates when bd09ll is asked.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable scan = new Runnable() {
		public void run() {
			if (!started) {
				return;
			}
			report();
			if (option.scanSpan >= 1000) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (!started) {
			started = true;
			handler.post(scan);
		}
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(scan);
	}

	private void report() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		try {
			// Only the GPS provider's last known fix is read in this stub; the SDK also locates by
			// network.
			fix = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
			// 无定位权限
		}
		// Without a fix this stub calls no listener, whereas the Baidu SDK still calls them with
		// an error location type.
		if (fix == null) {
			return;
		}
		LatLng latLng = new LatLng(fix.getLatitude(), fix.getLongitude());
		if ("bd09ll".equals(option.coorType)) {
			CoordinateConverter converter = new CoordinateConverter();
			converter.from(CoordinateConverter.CoordType.GPS);
			converter.coord(latLng);
			latLng = converter.convert();
		}
		BDLocation location = new BDLocation(latLng.latitude, latLng.longitude);
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(location);
		}
	}
}
