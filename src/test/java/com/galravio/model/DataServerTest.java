/*
 * Exercises the app's network code end to end against the DataServer double, which is started on a
 * free port before each test and closed after it. Most tests log in through MainView and wait on
 * the main looper. They then check the application model, toasts, dialogs and the screens opened
 * from results. Report and other requests go straight through NomalServerAsyncTask, with a
 * callback that records each result code. server.requests lists the request codes the double
 * received, so tests can prove a request was or was not sent.
 */
package com.galravio.model;

import static com.galravio.Support.app;
import static com.galravio.Support.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.galravio.Support;
import com.galravio.adapter.TreeNode;
import com.galravio.baobiao.BaoBiaoBean;
import com.galravio.common.R;
import com.galravio.history.HistoryBean;
import com.galravio.history.HistoryFindActivity;
import com.galravio.history.map.histroryMap;
import com.galravio.main.MainView;
import com.galravio.model.center.Position_Center;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import platform.DataServer;

/** 数据服务器：登录、车队车辆、历史查询和回放、报表和失败包 */
@RunWith(RobolectricTestRunner.class)
public class DataServerTest {
	DataServer server;

	@Before
	public void start() throws Exception {
		server = Support.startDataServer();
	}

	@After
	public void stop() throws Exception {
		server.close();
	}

	@Test
	public void loginLoadsTeamsAndVehicles() {
		// loginLoaded only returns once the map button is enabled, so the model is complete here.
		MainView main = Support.loginLoaded("admin", "123456");
		SouceModel m = app();
		assertEquals(1, m.iUserID);
		assertEquals(2, m.TeamSet.size());
		// selectedVeh is keyed by IP identifier and holds all eight vehicles, split 2 and 6
		// between the two teams.
		assertEquals(8, m.selectedVeh.size());
		assertEquals(2, m.vehcileRootList.size());
		TreeNode team2 = m.vehcileRootList.get(1);
		assertEquals("深圳二队", team2.getVehcileTeam().sTeamName);
		assertEquals(1, team2.getVehcileTeam().iFTeamID);
		assertEquals(6, team2.getChildren().size());
		TreeNode veh = m.selectedVeh.get("10.1.0.5");
		// Each vehicle node keeps a link back to its team node.
		assertSame(team2, veh.getParent());
		assertEquals("GPRS_A5", veh.getVehcile().TaxiNo);
		assertEquals("13800000005", veh.getVehcile().sTerminalNo);
		assertTrue(main.findViewById(R.id.main_history).isEnabled());
		assertEquals("已加载 2 个车队，8 辆车", ((TextView) main.findViewById(R.id.main_info)).getText().toString());
		// The background task reference is cleared once loading has finished.
		assertEquals(null, m.nomalServerAsyncTask);
	}

	@Test
	public void loginFailuresShowToasts() throws Exception {
		final MainView main = Support.login("admin", "bad", false);
		waitFor(() -> main.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(main.findViewById(R.id.main_map).isEnabled());
		// Closing the server between attempts turns the second login into a connection failure,
		// which gives server_fail instead of login_fail.
		server.close();
		Support.login("admin", "123456", false);
		// Toasts are read globally, so waiting with the first screen's strings still sees the
		// second login's result.
		waitFor(() -> main.getString(R.string.server_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginByVehicleKeepsBothVehicles() {
		final MainView main = Support.login("粤B10001", "888888", true);
		waitFor(() -> main.findViewById(R.id.main_map).isEnabled());
		SouceModel m = app();
		// Logging in by vehicle loads two vehicles. The current node ends on the second one, not
		// on the vehicle used to log in.
		assertEquals(2, m.vehSet.size());
		assertEquals(2, m.selectedVeh.size());
		assertEquals("粤B10002", m.node.getVehcile().sOwnerName);
		assertEquals(1, m.vehGroupId);
		assertEquals("GPRS_GB", m.vehSet.get("10.1.0.2").TaxiNo);
		// A wrong password on the vehicle login gives login_fail.
		Support.login("粤B10001", "bad", true);
		waitFor(() -> main.getString(R.string.login_fail).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Builds a fresh query screen and types the two times into its fields as text.
	 */
	HistoryFindActivity queryScreen(String from, String to) {
		HistoryFindActivity a = Robolectric.buildActivity(HistoryFindActivity.class).setup().get();
		((EditText) a.findViewById(R.id.history_fromDate)).setText(from);
		((EditText) a.findViewById(R.id.history_toDate)).setText(to);
		return a;
	}

	@Test
	public void historyQueryOfPickedVehicleOpensPlayback() {
		Support.loginLoaded("admin", "123456");
		HistoryFindActivity a = queryScreen("2026-12-15 07:00:00", "2026-12-15 09:00:00");
		a.findViewById(R.id.history_veh_b).performClick();
		// In the flattened popup list, row 0 is the first team and rows 1 and 2 are its two
		// vehicles, so row 2 is its second vehicle.
		Support.clickPopupRow(R.id.vehlistpop_list, 2);// 深圳一队下的第二辆车
		assertEquals("粤B10002", ((EditText) a.findViewById(R.id.history_veh)).getText().toString());
		assertEquals("深圳一队", ((EditText) a.findViewById(R.id.history_vehteam)).getText().toString());
		a.findViewById(R.id.history_b1).performClick();
		// The wait skips the progress dialog and stops at the result dialog that appears once the
		// reply arrives.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(text(d.findViewById(android.R.id.content)).contains("共查询到3条历史数据"));
		// The results are stored in app().history_list, which is where the playback screen is
		// opened from.
		assertEquals(3, app().history_list.size());
		assertEquals(102, app().history_list.get(2).his_vehId);
		clickButton(d.findViewById(android.R.id.content), a.getString(R.string.history_play));
		// The play button only starts an Intent, so the test builds the playback screen from that
		// Intent itself.
		Intent in = shadowOf(a).getNextStartedActivity();
		assertEquals(histroryMap.class.getName(), in.getComponent().getClassName());
		histroryMap map = Robolectric.buildActivity(histroryMap.class, in).setup().get();
		Polyline line = null;
		for (Overlay o : ((MapView) map.findViewById(R.id.histroy_map)).getMap().getOverlays())
			if (o instanceof Polyline)
				line = (Polyline) o;
		assertEquals(3, line.getPoints().size());
		// The third track point must equal 22.52, 113.932 after conversion by a default
		// CoordinateConverter.
		assertEquals(new com.baidu.mapapi.utils.CoordinateConverter().coord(
				new com.baidu.mapapi.model.LatLng(22.52, 113.932)).convert().latitude,
				line.getPoints().get(2).latitude, 1e-9);
	}

	/**
	 * Collects the text of every TextView under v, depth first, one per line; other views add
	 * nothing.
	 */
	static String text(View v) {
		if (v instanceof TextView)
			return ((TextView) v).getText().toString() + "\n";
		StringBuilder sb = new StringBuilder();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(text(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}

	/**
	 * Clicks every Button under v whose text equals label, searching depth first.
	 */
	static void clickButton(View v, String label) {
		if (v instanceof Button && ((Button) v).getText().toString().equals(label))
			v.performClick();
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				clickButton(((ViewGroup) v).getChildAt(i), label);
	}

	@Test
	public void queryChecksStopBadTimes() {
		Support.loginLoaded("admin", "123456");
		app().node = app().selectedVeh.get("10.1.0.1");
		// Requests are counted before the bad queries, so the final check proves that none of them
		// reached the server.
		int before = server.requests.size();
		// Each row holds a start time, an end time and the expected toast. The second row spans
		// four days, and the third starts in the future.
		String[][] cases = { { "2026-12-15 09:00:00", "2026-12-15 08:00:00", "时间选择有误，开始时间不能晚于结束时间" },
				{ "2026-12-10 08:00:00", "2026-12-14 08:00:00", "查询数据不能超过三天!" },
				{ "2099-01-01 08:00:00", "2099-01-01 09:00:00", "开始时间不能大于当前时间!" } };
		for (String[] c : cases) {
			HistoryFindActivity a = queryScreen(c[0], c[1]);
			a.findViewById(R.id.history_b1).performClick();
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// Half a second of idling lets any stray request be sent before the count is compared.
		Support.idle(500);
		assertEquals(before, server.requests.size());
	}

	@Test
	public void failedRequestIsMapped() {
		Support.loginLoaded("admin", "123456");
		app().node = app().selectedVeh.get("10.1.0.1");
		// The first query screen is left while its request is still in flight.
		ActivityController<HistoryFindActivity> left = Robolectric.buildActivity(HistoryFindActivity.class).setup();
		((EditText) left.get().findViewById(R.id.history_fromDate)).setText("2026-12-14 07:00:00");
		((EditText) left.get().findViewById(R.id.history_toDate)).setText("2026-12-14 09:00:00");
		left.get().findViewById(R.id.history_b1).performClick();
		left.pause().stop().destroy();// 查询中离开：任务结束，不再提示
		// Idles in 100 ms steps for one real second so the abandoned task can finish. No toast may
		// appear.
		for (long until = System.currentTimeMillis() + 1000; System.currentTimeMillis() < until;)
			Support.idle(100);
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		final HistoryFindActivity a = queryScreen("2026-12-14 07:00:00", "2026-12-14 09:00:00");
		a.findViewById(R.id.history_b1).performClick();
		waitFor(() -> a.getString(R.string.history_nodate).equals(ShadowToast.getTextOfLatestToast()));
		// The last code the double received is 17, which shows the second query was really sent
		// and its reply produced history_nodate.
		assertEquals(Integer.valueOf(17), server.requests.get(server.requests.size() - 1));
	}

	@Test
	public void playbackMovesStopsAndJumps() {
		List<HistoryBean> list = new ArrayList<HistoryBean>();
		// Three points step north 0.01 at a time, all with his_dir 90 and one minute apart.
		for (int i = 0; i < 3; i++) {
			HistoryBean hb = new HistoryBean();
			hb.his_latitude = 22.5 + i * 0.01;
			hb.his_longitude = 114.0;
			hb.his_dir = 90;
			hb.his_date = "2026-12-15 08:0" + i + ":00";
			list.add(hb);
		}
		app().setHistoryList(list);
		ActivityController<histroryMap> c = Robolectric.buildActivity(histroryMap.class).setup();
		histroryMap a = c.get();
		TextView time = (TextView) a.findViewById(R.id.car_time);
		// After play, 150 ms shows the first point, and each further 1000 ms advances playback by
		// one point.
		a.findViewById(R.id.play_pause).performClick();
		Support.idle(150);
		assertEquals("回放时间: 2026-12-15 08:00:00", time.getText().toString());
		Support.idle(1000);
		assertEquals("回放时间: 2026-12-15 08:01:00", time.getText().toString());
		// A direction of 90 gives a marker rotation of 270, which is 360 minus 90, and the text 正东
		// in the info popup.
		assertEquals(270f, marker(a).getRotate(), 0);
		View box = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("方向:正东", ((TextView) box.findViewById(R.id.hisinfo_direction)).getText().toString());
		// Stop rewinds to the first point, so playing again shows the first time.
		a.findViewById(R.id.stop).performClick();
		a.findViewById(R.id.play_pause).performClick();
		Support.idle(150);
		assertEquals("回放时间: 2026-12-15 08:00:00", time.getText().toString());
		a.findViewById(R.id.play_pause).performClick();// 暂停
		a.findViewById(R.id.play_pause).performClick();// 再播放：只有一个播放循环
		// After a pause and a play, one second moves exactly one point; two running loops would
		// move two.
		Support.idle(1000);
		assertEquals("回放时间: 2026-12-15 08:01:00", time.getText().toString());
		a.findViewById(R.id.play_pause).performClick();
		a.findViewById(R.id.data_sreach).performClick();
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) pw.getContentView().findViewById(R.id.vehlistpop_list);
		// Clicks row 2 in the data list. That row's position icon then jumps playback to the third
		// point.
		lv.performItemClick(null, 2, 2);
		View row = lv.getAdapter().getView(2, null, lv);
		assertTrue(((TextView) row.findViewById(R.id.hismap_info_title)).getText().toString().contains("速度"));
		((ImageView) row.findViewById(R.id.hismap_info_position)).performClick();
		assertEquals("回放时间: 2026-12-15 08:02:00", time.getText().toString());
		assertEquals(22.52, marker(a).getPosition().latitude, 0.01);
		a.findViewById(R.id.setting).performClick();// 播放速度
		android.widget.SeekBar seek = (android.widget.SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.seek);
		// The speed dialog opens with the seek bar at 5.
		assertEquals(5, seek.getProgress());
		a.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());
		a.findViewById(R.id.stop).performClick();// 不经返回键销毁时播放也停止
		a.findViewById(R.id.play_pause).performClick();
		c.destroy();
		Support.idle(2000);
		// Nothing runs after destroy. The label keeps the time from the jump, even though stop and
		// play were clicked just before.
		assertEquals("回放时间: 2026-12-15 08:02:00", time.getText().toString());
	}

	static Marker marker(histroryMap a) {
		for (Overlay o : ((MapView) a.findViewById(R.id.histroy_map)).getMap().getOverlays())
			if (o instanceof Marker)
				return (Marker) o;
		return null;
	}

	@Test
	public void queuedReportRequestsGiveOneResult() throws Exception {
		Support.loginLoaded("admin", "123456");
		final List<List<BaoBiaoBean>> results = new ArrayList<List<BaoBiaoBean>>();
		// Only callbacks with code 119 are recorded. The test expects exactly one, carrying the
		// rows of both reports.
		NomalServerAsyncTask task = new NomalServerAsyncTask(app(), new NomalServerImpl() {
			@SuppressWarnings("unchecked")
			public void NomalServerCallback(int what, Object obj) {
				if (what == 119)
					results.add(new ArrayList<BaoBiaoBean>((List<BaoBiaoBean>) obj));
			}
		}, true);
		synchronized (server.requests) {// 登录返回前排好两个报表请求：替身收到登录后停在这把锁上
			task.execute("");
			// Waits until the double's connection thread is blocked on the requests lock, so the
			// login is being handled and not yet answered.
			waitFor(() -> Thread.getAllStackTraces().keySet().stream()
					.anyMatch(t -> t.getName().equals("data-server-conn") && t.getState() == Thread.State.BLOCKED));
			// Two report requests for vehicle 101 over the same range are queued while the login
			// is still pending.
			task.onSendData(20L, new String[] { "101", "2026-12-15 00:00:00", "2026-12-15 23:59:59", "0" });
			task.onSendData(18L, new String[] { "101", "2026-12-15 00:00:00", "2026-12-15 23:59:59", "0", "0" });
		}
		// Leaving the synchronized block releases the double. One combined result of two rows must
		// follow.
		waitFor(() -> results.size() == 1);
		assertEquals(2, results.get(0).size());
		assertEquals("30分钟", results.get(0).get(0).all_time);
		assertEquals(8.0, results.get(0).get(1).mileage, 1e-9);
		// Both report request codes reached the double.
		assertTrue(server.requests.contains(20) && server.requests.contains(18));
	}

	@Test
	public void otherRequestsAreAnswered() {
		Support.loginLoaded("admin", "123456");
		final List<Object[]> codes = new ArrayList<Object[]>();
		// With false as the third argument, every callback is recorded with its code and payload.
		NomalServerAsyncTask task = new NomalServerAsyncTask(app(), new NomalServerImpl() {
			public void NomalServerCallback(int what, Object obj) {
				codes.add(new Object[] { what, obj });
			}
		}, false);
		task.execute("");
		task.onSendData(19L, new String[] { "104", "2026-12-15 00:00:00", "2026-12-15 23:59:59", "" });
		task.onSendData(34L, new String[] { "粤B10001" });
		task.onSendData(-1610612721L, new String[] { "粤B99999", "x" });
		task.onSendData(1073741837L, new String[] { "103" });
		task.onSendData(-1610612725L, new String[] { "1" });
		task.onSendData(-1610612725L, new String[] { "9" });
		// Six sends produce eight callbacks, so some requests are answered with more than one
		// callback.
		waitFor(() -> codes.size() == 8);
		List<Integer> what = new ArrayList<Integer>();
		for (Object[] c : codes)
			what.add((Integer) c[0]);
		assertEquals(Arrays.asList(101, 3, 3, 116, 117, 1, 121, 122), what);
		// The third callback carries a position for vehicle 104, the ID given in the first
		// request.
		Position_Center pc = (Position_Center) codes.get(2)[1];
		assertEquals(104, pc.vehId);
		assertEquals(22.595, pc.lat, 1e-9);
		assertEquals(135, pc.dir);
		// The sixth callback's payload is an array whose second element is 粤B10003.
		assertEquals("粤B10003", ((Object[]) codes.get(5)[1])[1]);
		// The sequence also fills the model's vehicle-login user and password fields.
		assertEquals("admin", app().userByLoginVeh);
		assertEquals("123456", app().passByLoginVeh);
		// Cancels the task so that it does not outlive the test.
		task.CancelAsync();
	}
}
