package com.galravio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.galravio.common.R;
import com.galravio.main.MainView;
import com.galravio.model.SouceModel;
import com.galravio.tool.LoginSaveTools;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import platform.DataServer;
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
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				fail("timed out");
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
		DataServer server = new DataServer(PlatformData.load(), 0);
		pointAt(1, server.port());
		return server;
	}

	public static void pointAt(int type, int port) {
		app().getSharedPreferences(LoginSaveTools.PREFS, 0).edit().putString("ip" + type, "127.0.0.1")
				.putString("port" + type, String.valueOf(port)).commit();
	}

	/** 在MainView中输入用户名密码并登录 */
	public static MainView login(String user, String password, boolean byVeh) {
		MainView main = Robolectric.buildActivity(MainView.class).setup().get();
		((android.widget.EditText) main.findViewById(R.id.main_user)).setText(user);
		((android.widget.EditText) main.findViewById(R.id.main_password)).setText(password);
		((android.widget.CheckBox) main.findViewById(R.id.main_byveh)).setChecked(byVeh);
		main.findViewById(R.id.main_login).performClick();
		return main;
	}

	public static MainView loginLoaded(String user, String password) {
		final MainView main = login(user, password, false);
		waitFor(() -> main.findViewById(R.id.main_map).isEnabled());
		return main;
	}

	/** 点最近弹出窗口列表中的一行 */
	public static void clickPopupRow(int listId, int position) {
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) pw.getContentView().findViewById(listId);
		lv.performItemClick(null, position, position);
	}
}
