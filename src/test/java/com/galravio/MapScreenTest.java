package com.galravio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		ScreensTest.idle(1000);
		List<Marker> list = markers(a);
		assertEquals(1, list.size());
		assertTrue(list.get(0).getTitle().startsWith("车牌号:粤B12345\n"));
	}
}
