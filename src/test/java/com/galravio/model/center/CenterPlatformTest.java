/*
 * Runs the app against the DataServer and CenterServer returned by Support.startServers, logged in
 * as admin, and checks the center service end to end. It covers login success and failure, storing
 * and pushing positions, heartbeat and logout, the live map in baiduMapV3, roll call and the
 * control commands. What the server received is read from center.log strings, and what the app did
 * from app() state, toasts and what-109 messages on handler slot 4. Every test that sends calls
 * connect() first, and waitFor polls because replies arrive asynchronously. stop() shuts the
 * service and both servers after each test.
 */
package com.galravio.model.center;

import static com.galravio.Support.app;
import static com.galravio.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.galravio.MapScreenTest;
import com.galravio.ScreensTest;
import com.galravio.Support;
import com.galravio.common.R;
import com.galravio.handler.Handlerhelp;
import com.galravio.main.MainView;
import com.galravio.model.SouceModel;
import com.galravio.vehcile.info.VehcileInfoActivity;
import com.garvetra.baiduMapV3;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import platform.CenterServer;
import platform.DataServer;

/** 中心平台：连接服务、实时地图、点名和油电控制 */
@RunWith(RobolectricTestRunner.class)
public class CenterPlatformTest {
	DataServer data;
	CenterServer center;
	/**
	 * Set only by tests that start the service; stop() destroys it only when it is non-null.
	 */
	ServiceController<CenterServices> service;
	MainView main;

	@Before
	public void start() throws Exception {
		Object[] s = Support.startServers();
		data = (DataServer) s[0];
		center = (CenterServer) s[1];
		main = Support.loginLoaded("admin", "123456");
	}

	@After
	public void stop() throws Exception {
		if (service != null)
			service.destroy();
		data.close();
		center.close();
	}

	void connect() {
		service = Support.startCenterService();
		// Success shows as the center_suc toast, and centerType is asserted only after it appears.
		waitFor(() -> main.getString(R.string.center_suc).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(SouceModel.CenterType.ConneSuc, app().centerType);
	}

	@Test
	public void serviceLogsInStoresPushesBeatsAndLogsOut() {
		final List<FieldSet_Center> pushed = new ArrayList<FieldSet_Center>();
		// Registered before connect() so that no what-109 push is missed. Each push carries one
		// FieldSet_Center.
		Handlerhelp.instance.saveHandler(4, new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == 109)
					pushed.add((FieldSet_Center) msg.obj);
			}
		});
		// The loop near the end idles until 58 s after this point, and only then waits for the
		// heartbeat entry in the server log.
		long started = System.currentTimeMillis();
		connect();
		// Eight stored vehicles and at least five pushes are required; more pushes are allowed.
		waitFor(() -> app().center_data.size() == 8 && pushed.size() >= 5);
		Position_Center pc = (Position_Center) app().center_data.get("10.1.0.4").FieldContext;
		assertTrue(pc.lat == 22.6 || pc.lat == 22.595);
		assertTrue(pc.time.startsWith("26-12-15 08:"));
		waitFor(() -> app().center_Warn.containsKey("10.1.0.1"));
		assertTrue(((Position_Center) app().center_Warn.get("10.1.0.1").FieldContext).isWarn);
		while (System.currentTimeMillis() - started < 58000)
			Support.idle(500);
		waitFor(() -> center.log.contains("心跳 校验正确"));
		// The logout goes out through sendLastData, and the server logs it as 注销 校验正确.
		app().sendData_Center.sendLastData();
		waitFor(() -> center.log.contains("注销 校验正确"));
		assertEquals(Service.START_NOT_STICKY, service.get().onStartCommand(null, 0, 2));// 系统重启时的空intent
	}

	@Test
	public void wrongCenterPasswordFails() {
		// Set before startCenterService so that the login it triggers uses the bad password.
		app().sUserPassWord = "bad";
		service = Support.startCenterService();
		waitFor(() -> main.getString(R.string.center_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(SouceModel.CenterType.ConneFail, app().centerType);
	}

	/**
	 * A marker title starts with 车牌号:, the plate and a newline. Returns null when no marker
	 * carries that plate, as happens right after the map is cleared.
	 */
	static Marker markerOf(baiduMapV3 a, String owner) {
		for (Marker m : MapScreenTest.markers(a))
			if (m.getTitle().startsWith("车牌号:" + owner + "\n"))
				return m;
		return null;
	}

	@Test
	public void liveMapFollowsVehicles() {
		connect();
		waitFor(() -> app().center_data.size() == 8);
		MapScreenTest.select(app(), "10.9.9.9", "粤B99999", 0, 0);// 没有位置的车辆
		baiduMapV3.isexcute = true;
		final baiduMapV3 a = Robolectric.buildActivity(baiduMapV3.class).setup().get();
		Support.idle(700);
		assertEquals(8, MapScreenTest.markers(a).size());
		ListView more = (ListView) a.findViewById(R.id.map_listview);
		// The list is looked up in the activity first and, if absent there, in the most recent
		// popup window.
		more = more != null ? more : (ListView) org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
				.getLatestPopupWindow().getContentView().findViewById(R.id.map_listview);
		assertEquals(1, more.getAdapter().getCount());
		assertTrue(more.getAdapter().getItem(0).toString().contains("粤B99999"));
		// 到达的位置移动车辆
		final Marker m = markerOf(a, "粤B10004");
		final LatLng first = m.getPosition();
		waitFor(() -> m.getPosition().latitude != first.latitude);
		Position_Center pc = (Position_Center) app().center_data.get("10.1.0.4").FieldContext;
		// The marker is checked against the stored position converted by ScreensTest.bd, to within
		// 0.0002 degrees.
		assertEquals(ScreensTest.bd(pc.lat, pc.lon).latitude, m.getPosition().latitude, 0.0002);
		// 点车辆：信息框和地址
		MapView mv = (MapView) a.findViewById(R.id.bmapView);
		final Marker m1 = markerOf(a, "粤B10002");
		// Centring the map on the marker puts it at the view's middle under MapView's projection,
		// so tap() at the centre picks it.
		mv.getMap().setMapStatus(com.baidu.mapapi.map.MapStatusUpdateFactory.newLatLng(m1.getPosition()));
		tap(mv);
		assertEquals(View.VISIBLE, a.findViewById(R.id.map_hidden).getVisibility());
		String info = ((TextView) a.findViewById(R.id.center_map_info)).getText().toString();
		assertTrue(info, info.contains("地址:广东省深圳市南山区科技园路1号"));
		assertTrue(info, info.contains("时间：26-12-15 08:"));
		// 另一辆车的新位置：标记换上新数据，信息框仍是点中的车辆
		Position_Center np = new Position_Center();
		np.lat = pc.lat;
		np.lon = pc.lon;
		np.time = "26-12-15 11:11:11";
		np.dir = 30;
		FieldSet_Center nf = new FieldSet_Center();
		nf.ip = "10.1.0.4";
		nf.FieldContext = np;
		// handleMessage is called directly, so the marker checks that follow need no waiting.
		Handler h = Handlerhelp.instance.getHandler(4);
		h.handleMessage(h.obtainMessage(109, nf));
		assertTrue(markerOf(a, "粤B10004").getTitle().endsWith("时间：26-12-15 11:11:11"));
		// The rotation is 360 minus dir: dir 30 gives 330.
		assertEquals(330f, markerOf(a, "粤B10004").getRotate(), 0);
		assertTrue(((TextView) a.findViewById(R.id.center_map_info)).getText().toString().startsWith("车牌号:粤B10002\n"));
		// 跟踪
		a.findViewById(R.id.map_trace).performClick();
		assertEquals("已跟踪", ((TextView) a.findViewById(R.id.map_trace)).getText().toString());
		waitFor(() -> polylines(a) > 0);
		waitFor(() -> {// 方向180时两种转法相同，等到别的方向
			// With tracking on, this vehicle's marker must reach rotation 360 minus its current
			// direction, for example 270 for direction 90.
			int dir = ((Position_Center) app().center_data.get("10.1.0.2").FieldContext).dir;
			return dir != 180 && m1.getRotate() == 360 - dir;
		});
		a.findViewById(R.id.map_trace).performClick();
		// The second click stops tracking. The line count taken now must stay the same over the
		// next second of idling.
		int lines = polylines(a);
		Support.idle(100);
		long until = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < until)
			Support.idle(100);
		assertEquals(lines, polylines(a));
		// 清除
		a.findViewById(R.id.map_clean).performClick();
		// Clearing removes every overlay, markers included.
		assertEquals(0, mv.getMap().getOverlays().size());
		// 清除后下一个位置重新画出车辆
		waitFor(() -> markerOf(a, "粤B10004") != null);
		// 车辆列表：选中的车辆居中
		a.findViewById(R.id.activity_map_info).performClick();
		PopupWindow pw = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) pw.getContentView().findViewById(R.id.vehlistpop_list);
		int row = -1;
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (((com.galravio.adapter.TreeNode) lv.getAdapter().getItem(i)).getVehcile().sIpAddress.equals("10.1.0.3"))
				row = i;
		lv.performItemClick(null, row, row);
		Position_Center p3 = (Position_Center) app().center_data.get("10.1.0.3").FieldContext;
		// Choosing a row centres the map exactly on that vehicle's converted position and sets
		// zoom 16.
		assertEquals(ScreensTest.bd(p3.lat, p3.lon).latitude, mv.getMap().getMapStatus().target.latitude, 1e-9);
		assertEquals(16f, mv.getMap().getMapStatus().zoom, 0);
	}

	static int polylines(baiduMapV3 a) {
		int n = 0;
		for (Overlay o : ((MapView) a.findViewById(R.id.bmapView)).getMap().getOverlays())
			if (o instanceof Polyline)
				n++;
		return n;
	}

	/**
	 * Sends a down and an up 50 ms apart at the view's centre. The MapView stub acts only on the
	 * up.
	 */
	static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	@Test
	public void rollCallOfGbVehicleToastsOnce() {
		connect();
		app().node = app().selectedVeh.get("10.1.0.2");
		app().addDianMingVeh("10.1.0.2");
		app().sendData_Center.sendData(48L);
		waitFor(() -> "粤B10002  点名数据成功返回".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		app().sendData_Center.sendData(48L);
		// The second roll call reaches the server (two log lines), but no toast may follow within
		// the next second, so the reply is toasted only once.
		waitFor(() -> center.log.stream().filter(s -> s.startsWith("部标点名 终端号=13800000002")).count() == 2);
		long until = System.currentTimeMillis() + 1000;
		while (System.currentTimeMillis() < until)
			Support.idle(100);
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void controlCommandsReachThePlatform() {
		connect();
		// These static fields supply the IP and terminal number for the four commands below.
		VehcileInfoActivity.controlGasIP = "10.1.0.1";
		VehcileInfoActivity.controlTerminNo = "13800000039";
		for (long cmd : new long[] { 1048583L, 1048584L, 2097159L, 2097160L })
			app().sendData_Center.sendData(cmd);
		// The wait covers one entry and the other three are then checked at once. The log shows
		// the terminal number with a 0 in front: 013800000039 for 13800000039.
		waitFor(() -> center.log.contains("终端控制 关 终端号=013800000039 校验正确"));
		assertTrue(center.log.contains("油电控制 开 IP=10.1.0.1 校验正确"));
		assertTrue(center.log.contains("油电控制 关 IP=10.1.0.1 校验正确"));
		assertTrue(center.log.contains("终端控制 开 终端号=013800000039 校验正确"));
		assertFalse(app().center_data.isEmpty());
	}
}
