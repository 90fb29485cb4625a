/*
 * Checks the real-time map screen baiduMapV3, with vehicles injected straight into the application
 * model instead of loaded from a server. select builds a Vehcile with only its IP and owner set,
 * adds it to the selected set and optionally records a center position for it. markers collects
 * every Marker overlay on the map. The test then drives the traffic toggle, the my-location button
 * and an early close through clicks and looper idling.
 */
package com.galravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.galravio.adapter.TreeNode;
import com.galravio.common.R;
import com.galravio.model.SouceModel;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;
import com.galravio.vehcile.bean.Vehcile;
import com.garvetra.baiduMapV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** 实时地图 */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

	public static TreeNode select(SouceModel m, String ip, String owner, double lat, double lon) {
		Vehcile v = new Vehcile();
		v.sIpAddress = ip;
		v.sOwnerName = owner;
		TreeNode node = new TreeNode(v);
		m.addSelectedVeh(node);
		// A latitude of 0 means no position is recorded, so the vehicle is selected but has
		// nothing to draw.
		if (lat != 0) {
			Position_Center pc = new Position_Center();
			pc.lat = lat;
			pc.lon = lon;
			pc.time = "2026-12-15 10:00:00";
			FieldSet_Center fc = new FieldSet_Center();
			fc.ip = ip;
			fc.FieldContext = pc;
			m.addCenter_data(fc);
		}
		return node;
	}

	public static List<Marker> markers(baiduMapV3 a) {
		List<Marker> list = new ArrayList<Marker>();
		for (Overlay o : ((MapView) a.findViewById(R.id.bmapView)).getMap().getOverlays())
			if (o instanceof Marker)
				list.add((Marker) o);
		return list;
	}

	@Test
	public void mapDrawsSelectedVehicle() {
		SouceModel m = (SouceModel) RuntimeEnvironment.getApplication();
		select(m, "10.0.0.1", "粤B12345", 22.55, 114.05);
		baiduMapV3.isexcute = true;
		baiduMapV3 a = Robolectric.buildActivity(baiduMapV3.class).setup().get();
		// Idles one second of main-looper time so the screen's delayed drawing has run before
		// overlays are counted.
		ScreensTest.idle(1000);
		List<Marker> list = markers(a);
		assertEquals(1, list.size());
		// Only the title prefix up to the newline is fixed; the rest of the title is not checked.
		assertTrue(list.get(0).getTitle().startsWith("车牌号:粤B12345\n"));
		BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
		a.findViewById(R.id.activity_map_transport).performClick();
		assertTrue(map.isTrafficEnabled());
		a.findViewById(R.id.activity_map_transport).performClick();
		assertFalse(map.isTrafficEnabled());
		// 我的位置：重新定位后加标记并居中
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.6);
		fix.setLongitude(114.1);
		// Supplies the GPS fix that the location button's relocation is expected to pick up.
		shadowOf((LocationManager) m.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		a.findViewById(R.id.activity_map_location).performClick();
		ScreensTest.idle(1500);
		// The map centre is compared, within 1e-9, with the fix after conversion by
		// ScreensTest.bd.
		assertEquals(ScreensTest.bd(22.6, 114.1).latitude, map.getMapStatus().target.latitude, 1e-9);
		// Two markers are expected: the vehicle and the new my-location marker.
		assertEquals(2, markers(a).size());
		// 600毫秒内关闭：延时的绘制不再运行
		baiduMapV3.isexcute = true;
		// A second screen is built and destroyed at once. The following idle only passes if
		// nothing the destroyed screen scheduled throws.
		Robolectric.buildActivity(baiduMapV3.class).setup().pause().stop().destroy();
		ScreensTest.idle(1000);
	}
}
