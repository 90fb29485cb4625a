/*
 * Runs the whole app against local server doubles as a manual launcher rather than an assertion
 * test. It starts the data, center and base-station doubles, then logs in through MainView with
 * user, password and byVeh taken from system properties. It waits up to 15 seconds for vehicles to
 * load and prints the screen and the vehicle tree. If loading succeeded, it starts the center
 * service and prints every pushed position for 13 seconds. The finally block closes all three
 * servers whatever happens.
 */
package com.galravio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galravio.adapter.TreeNode;
import com.galravio.common.R;
import com.galravio.handler.Handlerhelp;
import com.galravio.main.MainView;
import com.galravio.model.SouceModel;
import com.galravio.model.center.CenterServices;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import platform.CenterServer;
import platform.DataServer;

/**
 * 启动器（不是测试）：启动数据服务器替身（127.0.0.1），在Robolectric中像系统一样启动应用
 * （SouceModel，然后MainView），输入命令行给出的用户名和密码登录，等车辆加载后打印MainView
 * 显示的内容，然后关闭启动的一切。用法见README：mvn test -Dtest=AppLauncher [-Duser=.. -Dpassword=..]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void run() throws Exception {
		long end;
		Object[] servers = Support.startServers();
		DataServer data = (DataServer) servers[0];
		CenterServer center = (CenterServer) servers[1];
		// Slows center pushes to one per second, down from the 300 ms that startServers sets, so
		// the watch prints a readable number of positions.
		center.interval = 1000;
		try {
			MainView main = Support.login(System.getProperty("user", "admin"),
					System.getProperty("password", "123456"), Boolean.getBoolean("byVeh"));
			end = System.currentTimeMillis() + 15000;
			// The loop stops at the first of three events: the map button becomes enabled because
			// loading finished, any toast is shown, or the deadline passes.
			while (!main.findViewById(R.id.main_map).isEnabled() && ShadowToast.shownToastCount() == 0
					&& System.currentTimeMillis() < end) {
				// Advances Robolectric's main looper by 50 ms so posted work runs, while the real
				// sleep gives the server threads time to answer.
				Support.idle(50);
				Thread.sleep(20);
			}
			print(main);
			// A disabled map button means login or loading did not finish. The printed screen
			// already shows why, and the finally block still closes the servers.
			if (!main.findViewById(R.id.main_map).isEnabled())
				return;
			// 中心推送的每个位置（地图打开时由地图的Handler接收，键4）
			final SouceModel m = (SouceModel) main.getApplication();
			System.out.println("==== 中心服务器 ====");
			// The handler is registered under key 4 before the service starts, so the first pushes
			// are already caught.
			Handlerhelp.instance.saveHandler(4, new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					FieldSet_Center fc = (FieldSet_Center) msg.obj;
					Position_Center pc = (Position_Center) fc.FieldContext;
					System.out.println("位置 " + m.vehSet.get(fc.ip).sOwnerName + " 0x" + Long.toHexString(fc.cmdKey)
							+ " " + pc.getPosition_what(main) + " " + pc.time + " 纬度" + pc.lat + " 经度" + pc.lon + " "
							+ pc.getSpeed(main) + " " + pc.getDir(main) + " " + pc.getMile(main) + " [" + pc.state
							+ "][" + pc.veh_State + "][" + pc.warn_State + "]" + pc.votage + pc.battery);
				}
			});
			// 系统的部分：创建MainView启动的中心服务
			ServiceController<CenterServices> service = Support.startCenterService();
			// Resets the toast count so that only toasts raised during the watch are printed, each
			// one once.
			ShadowToast.reset();
			end = System.currentTimeMillis() + 13000;
			while (System.currentTimeMillis() < end) {
				Support.idle(50);
				Thread.sleep(20);
				if (ShadowToast.shownToastCount() > 0) {
					System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
					ShadowToast.reset();
				}
			}
			service.destroy();
		} finally {
			data.close();
			center.close();
			Support.lbs().close();
		}
	}

	/**
	 * Prints each MainView control's resource name and text, marking buttons as usable or not,
	 * then prints the last toast and the vehicle tree.
	 */
	static void print(MainView main) {
		System.out.println("==== MainView ====");
		for (int id : new int[] { R.id.main_user, R.id.main_byveh, R.id.main_login, R.id.main_history, R.id.main_map,
				R.id.main_info }) {
			View v = main.findViewById(id);
			System.out.println(main.getResources().getResourceEntryName(id) + ": " + ((TextView) v).getText()
					+ (v instanceof Button ? (v.isEnabled() ? " [可用]" : " [不可用]") : ""));
		}
		if (ShadowToast.shownToastCount() > 0)
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		SouceModel m = (SouceModel) main.getApplication();
		for (TreeNode root : m.vehcileRootList) {
			System.out.println(root.isTeam ? "车队 " + root.getVehcileTeam().sTeamName : vehicle(root));
			for (TreeNode veh : root.getChildren())
				System.out.println("    " + vehicle(veh));
		}
	}

	static String vehicle(TreeNode node) {
		return "车辆 " + node.getVehcile().sOwnerName + " " + node.getVehcile().TaxiNo + " " + node.getVehcile().sIpAddress;
	}
}
