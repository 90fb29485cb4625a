/*
 * Tests start-up location handling, the history query screen and the history playback map under
 * Robolectric, without any server. bd converts a GPS coordinate with the map library, so tests can
 * compare map points against it. idle advances the main looper's clock so posted and delayed work
 * runs. Each test first sets what it needs on the shared application object.
 */
package com.galravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.galravio.common.R;
import com.galravio.history.HistoryBean;
import com.galravio.history.HistoryFindActivity;
import com.galravio.history.map.histroryMap;
import com.galravio.model.SouceModel;
import com.galravio.tool.TimeUnit;
import com.garvetra.MyLocationInterFace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** 启动、历史查询界面和历史回放界面 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Converts a GPS latitude and longitude into the map's coordinate type with Baidu's
	 * CoordinateConverter. Converted values differ from the raw inputs, so tests compare against
	 * this result within 1e-9.
	 */
	public static LatLng bd(double lat, double lon) {
		return new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lon)).convert();
	}

	/**
	 * Moves the main looper's virtual clock forward by ms and runs everything due in that time, so
	 * delays posted by screens fire without real waiting.
	 */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void appStartKeepsFirstFixAndHandsItOn() {
		final List<LatLng> got = new ArrayList<LatLng>();
		// The model is constructed directly with a listener. The result is read from the static
		// SouceModel.latLng and from the list.
		new SouceModel(new MyLocationInterFace() {
			public void location(LatLng latLng) {
				got.add(latLng);
			}
		});
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(114.05);
		fix.setTime(System.currentTimeMillis());
		// The fix is set after the model is built, and the 3-second idle gives the model time to
		// pick it up.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		idle(3000);
		LatLng want = bd(22.54, 114.05);
		assertEquals(want.latitude, SouceModel.latLng.latitude, 1e-9);
		assertEquals(want.longitude, SouceModel.latLng.longitude, 1e-9);
		// Exactly one callback arrives even though 3 seconds pass, and it carries the same LatLng
		// object that is kept in the static field.
		assertEquals(1, got.size());
		assertSame(SouceModel.latLng, got.get(0));
	}

	@Test
	public void historyQueryScreenOpensWithDefaultTimesAndChecksVehicle() {
		((SouceModel) RuntimeEnvironment.getApplication()).node = null;
		HistoryFindActivity a = Robolectric.buildActivity(HistoryFindActivity.class).setup().get();
		assertEquals(TimeUnit.instance.getPreTime(), ((EditText) a.findViewById(R.id.history_fromDate)).getText().toString());
		// Only the length of the default end time is checked. 19 is the size of a yyyy-MM-dd
		// HH:mm:ss string, and the value itself depends on the clock.
		assertTrue(((EditText) a.findViewById(R.id.history_toDate)).getText().length() == 19);
		a.findViewById(R.id.history_b1).performClick();
		assertEquals(a.getString(R.string.veh_select_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void historyMapDrawsTrackAndMarker() {
		SouceModel m = (SouceModel) RuntimeEnvironment.getApplication();
		List<HistoryBean> list = new ArrayList<HistoryBean>();
		for (int i = 0; i < 3; i++) {
			HistoryBean hb = new HistoryBean();
			hb.his_latitude = 22.5 + i * 0.01;
			hb.his_longitude = 114.0 + i * 0.01;
			hb.his_date = "2026-12-01 10:0" + i + ":00";
			list.add(hb);
		}
		// The list is put in the model before the screen is built, because the screen draws it
		// during setup.
		m.setHistoryList(list);
		histroryMap a = Robolectric.buildActivity(histroryMap.class).setup().get();
		List<Overlay> overlays = ((MapView) a.findViewById(R.id.histroy_map)).getMap().getOverlays();
		Polyline line = null;
		Marker marker = null;
		for (Overlay o : overlays) {
			if (o instanceof Polyline)
				line = (Polyline) o;
			if (o instanceof Marker)
				marker = (Marker) o;
		}
		assertNotNull(line);
		assertEquals(3, line.getPoints().size());
		for (int i = 0; i < 3; i++) {
			assertEquals(bd(22.5 + i * 0.01, 114.0 + i * 0.01).latitude, line.getPoints().get(i).latitude, 1e-9);
		}
		// The marker starts on the first track point.
		assertEquals(line.getPoints().get(0).longitude, marker.getPosition().longitude, 1e-9);
		// Exactly the polyline and one marker are drawn, nothing else.
		assertEquals(2, overlays.size());
	}
}
