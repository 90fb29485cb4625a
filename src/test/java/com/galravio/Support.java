/*
 * Shared helpers for the Robolectric tests. They advance the main looper, poll until a condition
 * holds, start local server doubles, point the app's saved settings at them, and drive the
 * MainView login. Servers must be started before login so the saved address and port lead the app
 * to the doubles. startCenterService only works after MainView has asked to start CenterServices.
 */
package com.galravio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galravio.common.R;
import com.galravio.main.MainView;
import com.galravio.model.SouceModel;
import com.galravio.model.center.CenterServices;
import com.galravio.tool.LoginSaveTools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import platform.CenterServer;
import platform.DataServer;
import platform.LbsServer;
import platform.PlatformData;

/** 测试共用：主线程推进、等待、数据服务器替身和登录 */
public class Support {

	public static SouceModel app() {
		return (SouceModel) RuntimeEnvironment.getApplication();
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** 推进主线程直到条件成立，最多15秒 */
	public static void waitFor(BooleanSupplier condition) {
		// The deadline uses the real wall clock, because server doubles answer on their own
		// threads and virtual looper time alone cannot wait for them.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
			// idle runs only tasks that are already due, and the 20 ms sleep gives server threads
			// time to post their results.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** 启动数据服务器替身，并通过LoginSaveTools读取的设置指向它 */
	public static DataServer startDataServer() throws Exception {
		// The double is created with port 0, and the port it actually uses is read back with
		// port() before the app is pointed at it.
		DataServer server = new DataServer(PlatformData.load(), 0);
		pointAt(1, server.port());
		return server;
	}

	static LbsServer lbs;

	/** 基站定位替身，在应用的默认设置127.0.0.1:8080上，整个测试过程只启动一次 */
	public static synchronized LbsServer lbs() throws Exception {
		// Created once and then reused, since it listens on the fixed port 8080 instead of a fresh
		// one.
		if (lbs == null)
			lbs = new LbsServer(PlatformData.load(), 8080);
		return lbs;
	}

	/** 启动数据服务器和中心平台替身，数据服务器登录时交出中心平台的端口 */
	public static Object[] startServers() throws Exception {
		lbs();
		PlatformData data = PlatformData.load();
		CenterServer center = new CenterServer(data, 0);
		center.interval = 300;
		// Column 4 of every user row is overwritten with the center double's port, so the port in
		// a login reply is one that is really listening.
		for (String[] u : data.users)
			u[4] = String.valueOf(center.port());
		DataServer server = new DataServer(data, 0);
		pointAt(1, server.port());
		return new Object[] { server, center };
	}

	/** 系统的部分：创建MainView请求的服务并调用onStartCommand */
	public static ServiceController<CenterServices> startCenterService() {
		Intent in = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		// startCommand(0, 1) passes flags 0 and start id 1 to onStartCommand, as the system would
		// after create.
		return Robolectric.buildService(CenterServices.class, in).create().startCommand(0, 1);
	}

	public static void pointAt(int type, int port) {
		// The keys are ip<type> and port<type>; the shown code only uses type 1, for the data
		// server.
		app().getSharedPreferences(LoginSaveTools.PREFS, 0).edit().putString("ip" + type, "127.0.0.1")
				.putString("port" + type, String.valueOf(port)).commit();
	}

	/** 在MainView中输入用户名密码并登录 */
	public static MainView login(String user, String password, boolean byVeh) {
		MainView main = Robolectric.buildActivity(MainView.class).setup().get();
		((android.widget.EditText) main.findViewById(R.id.main_user)).setText(user);
		((android.widget.EditText) main.findViewById(R.id.main_password)).setText(password);
		((android.widget.CheckBox) main.findViewById(R.id.main_byveh)).setChecked(byVeh);
		// Login runs in the background. Callers wait for its result with waitFor, or use
		// loginLoaded.
		main.findViewById(R.id.main_login).performClick();
		return main;
	}

	public static MainView loginLoaded(String user, String password) {
		final MainView main = login(user, password, false);
		// The map button becoming enabled is the signal that teams and vehicles have finished
		// loading.
		waitFor(() -> main.findViewById(R.id.main_map).isEnabled());
		return main;
	}

	/** 点最近弹出窗口列表中的一行 */
	public static void clickPopupRow(int listId, int position) {
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) pw.getContentView().findViewById(listId);
		// Passing a null view still fires the list's item click listener with the given position.
		lv.performItemClick(null, position, position);
	}
}
