package com.galravio;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galravio.adapter.TreeNode;
import com.galravio.common.R;
import com.galravio.main.MainView;
import com.galravio.model.SouceModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import platform.DataServer;
import platform.PlatformData;

/**
 * 启动器（不是测试）：启动数据服务器替身（127.0.0.1），在Robolectric中像系统一样启动应用
 * （SouceModel，然后MainView），输入命令行给出的用户名和密码登录，等车辆加载后打印MainView
 * 显示的内容，然后关闭启动的一切。用法见README：mvn test -Dtest=AppLauncher [-Duser=.. -Dpassword=..]
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void run() throws Exception {
		DataServer data = new DataServer(PlatformData.load(), 0);
		Support.pointAt(1, data.port());
		try {
			MainView main = Support.login(System.getProperty("user", "admin"),
					System.getProperty("password", "123456"), Boolean.getBoolean("byVeh"));
			long end = System.currentTimeMillis() + 15000;
			while (!main.findViewById(R.id.main_map).isEnabled() && ShadowToast.shownToastCount() == 0
					&& System.currentTimeMillis() < end) {
				Support.idle(50);
				Thread.sleep(20);
			}
			print(main);
		} finally {
			data.close();
		}
	}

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
