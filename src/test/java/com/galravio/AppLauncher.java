package com.galravio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galravio.common.R;
import com.galravio.main.MainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * 启动器（不是测试）：在Robolectric中像系统一样启动应用（SouceModel，然后MainView），
 * 打印MainView显示的内容后退出。用 mvn test -Dtest=AppLauncher 运行，见README。
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void run() {
		MainView main = Robolectric.buildActivity(MainView.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		print(main);
	}

	static void print(MainView main) {
		System.out.println("==== MainView ====");
		for (int id : new int[] { R.id.main_user, R.id.main_password, R.id.main_byveh, R.id.main_login,
				R.id.main_history, R.id.main_map, R.id.main_info }) {
			View v = main.findViewById(id);
			String text = ((TextView) v).getText().toString();
			String hint = ((TextView) v).getHint() == null ? "" : " (" + ((TextView) v).getHint() + ")";
			System.out.println(main.getResources().getResourceEntryName(id) + ": " + text + hint
					+ (v instanceof Button ? (v.isEnabled() ? " [可用]" : " [不可用]") : ""));
		}
	}
}
