/*
 * Start screen of the app. Login stores the typed credentials on the shared SouceModel and runs a
 * NomalServerAsyncTask, whose result codes return through NomalServerCallback; each success code
 * sends the next request until the vehicles have arrived. Once loading is done, the history and
 * map buttons are enabled and CenterServices is started with HandlerType 1, and its connect result
 * reaches centerHandler. The loaded flag lives on the application model, so a recreated screen
 * restores the button state.
 */
package com.galravio.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.galravio.adapter.TreeNode;
import com.galravio.common.R;
import com.galravio.handler.Handlerhelp;
import com.galravio.history.HistoryFindActivity;
import com.galravio.model.NomalServerAsyncTask;
import com.galravio.model.NomalServerImpl;
import com.galravio.model.SouceModel;
import com.galravio.model.center.CenterServices;
import com.galravio.vehcile.bean.Vehcile;
import com.galravio.vehcile.bean.VehcileTeam;
import com.garvetra.baiduMapV3;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 启动界面：登录，加载车队和车辆，进入历史查询和实时地图
 */
public class MainView extends Activity implements NomalServerImpl {
	/**
	 * Set from the default display in onCreate; it is zero until this screen has been created.
	 */
	public static int screenWidth;
	/** 中心服务器连接结果的Handler类型 */
	public static final int CENTER_HANDLER_TYPE = 1;

	SouceModel soucemodel;
	EditText userEdit, passEdit;
	CheckBox byVehBox;
	Button loginBtn, historyBtn, mapBtn;
	TextView infoText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		soucemodel = (SouceModel) getApplication();
		soucemodel.addActivity(this);
		userEdit = (EditText) findViewById(R.id.main_user);
		passEdit = (EditText) findViewById(R.id.main_password);
		byVehBox = (CheckBox) findViewById(R.id.main_byveh);
		loginBtn = (Button) findViewById(R.id.main_login);
		historyBtn = (Button) findViewById(R.id.main_history);
		mapBtn = (Button) findViewById(R.id.main_map);
		infoText = (TextView) findViewById(R.id.main_info);
		byVehBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				soucemodel.isLoginByVeh = isChecked;
			}
		});
		loginBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				login();
			}
		});
		historyBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(MainView.this, HistoryFindActivity.class));
			}
		});
		mapBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				baiduMapV3.isexcute = true;
				startActivity(new Intent(MainView.this, baiduMapV3.class));
			}
		});
		// centerHandler is a field initialised before onCreate runs, so it is non-null here; type
		// 1 matches the HandlerType extra that vehiclesLoaded passes to CenterServices.
		Handlerhelp.instance.saveHandler(CENTER_HANDLER_TYPE, centerHandler);
		setLoaded(soucemodel.isLoad);
	}

	void setLoaded(boolean loaded) {
		soucemodel.isLoad = loaded;
		historyBtn.setEnabled(loaded);
		mapBtn.setEnabled(loaded);
	}

	/** 登录数据服务器 */
	void login() {
		soucemodel.sUserName = userEdit.getText().toString().trim();
		soucemodel.sUserPassWord = passEdit.getText().toString().trim();
		// Any earlier data-server task is closed first. The new task is kept on the model so that
		// later callbacks can send their follow-up requests through it.
		soucemodel.dismissNomalServer();
		NomalServerAsyncTask task = new NomalServerAsyncTask(this, this, false);
		task.setShowProgressDialog(true);
		soucemodel.nomalServerAsyncTask = task;
		task.execute("");
	}

	@Override
	public void NomalServerCallback(int what, Object obj) {
		switch (what) {
		case 101:// 登录成功，获取车队
			soucemodel.nomalServerAsyncTask.onSendData(5L, new String[] { soucemodel.iUserID + "" });
			break;
		case 103:// 获取车辆
			soucemodel.nomalServerAsyncTask.onSendData(145L, new String[] { soucemodel.iUserID + "" });
			break;
		case 105:
			buildTree();
			vehiclesLoaded();
			break;
		case 113:// 车牌号登录：车辆已选中
			// In this branch the selected vehicles were already collected, so the root list holds
			// only those selected entries, flat, with no team nodes.
			soucemodel.vehcileRootList.clear();
			soucemodel.vehcileRootList.addAll(soucemodel.selectedVeh.values());
			vehiclesLoaded();
			break;
		case 102:
		case 114:
		case 122:
			// Every failure code closes the task through dismissNomalServer before the toast is
			// shown.
			soucemodel.dismissNomalServer();
			Toast.makeText(this, R.string.login_fail, Toast.LENGTH_SHORT).show();
			break;
		case 110:
			soucemodel.dismissNomalServer();
			Toast.makeText(this, R.string.server_fail, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	/** 每个车队一个节点，车辆为其车队的子节点，全部车辆选中 */
	void buildTree() {
		soucemodel.vehcileRootList.clear();
		soucemodel.selectedVeh.clear();
		List<TreeNode> teams = new ArrayList<TreeNode>();
		for (VehcileTeam team : soucemodel.GetTeamSet()) {
			teams.add(new TreeNode(team));
		}
		List<Vehcile> vehs = new ArrayList<Vehcile>(soucemodel.GetVehSet().values());
		Collections.sort(vehs, new Comparator<Vehcile>() {
			public int compare(Vehcile a, Vehcile b) {
				return a.id - b.id;
			}
		});
		List<TreeNode> noTeam = new ArrayList<TreeNode>();
		for (Vehcile veh : vehs) {
			TreeNode node = new TreeNode(veh);
			TreeNode parent = null;
			// The loop does not stop at the first match, so if two teams share an iTeamID the
			// vehicle goes to the last one.
			for (TreeNode team : teams) {
				if (team.getVehcileTeam().iTeamID == veh.iTeamID)
					parent = team;
			}
			if (parent != null)
				parent.addChild(node);
			else
				noTeam.add(node);
			soucemodel.addSelectedVeh(node);
		}
		soucemodel.vehcileRootList.addAll(teams);
		// Teams come first, in GetTeamSet order, and vehicles with no matching team follow as root
		// entries. For example, teams 1 and 2 with vehicle 3 (team 2) and vehicle 7 (team 9) give
		// [team 1, team 2 holding 3, vehicle 7].
		soucemodel.vehcileRootList.addAll(noTeam);
	}

	void vehiclesLoaded() {
		soucemodel.dismissNomalServer();
		setLoaded(true);
		// The main_loaded text has "*" and "#" placeholders, replaced by the team count and the
		// selected-vehicle count; 2 teams and 5 vehicles put "2" and "5" in their places.
		infoText.setText(getString(R.string.main_loaded).replace("*", soucemodel.GetTeamSet().size() + "")
				.replace("#", soucemodel.selectedVeh.size() + ""));
		// 连接中心服务器
		startService(new Intent(this, CenterServices.class).putExtra("HandlerType", CENTER_HANDLER_TYPE));
	}

	@Override
	protected void onDestroy() {
		soucemodel.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Created on the UI thread as a field, so its messages run on the main looper; 107 and 108 are
	 * the same codes CenterServerAsyncTask uses for center login success and failure.
	 */
	Handler centerHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 107)
				Toast.makeText(MainView.this, R.string.center_suc, Toast.LENGTH_SHORT).show();
			else if (msg.what == 108)
				Toast.makeText(MainView.this, R.string.center_fail, Toast.LENGTH_SHORT).show();
		}
	};
}
