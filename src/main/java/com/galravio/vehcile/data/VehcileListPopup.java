/*
 * Shows a drop-down popup that lists the application's vehicle tree flattened into one list. Each
 * root node comes first, followed by its children indented by four spaces. Clicking a vehicle row
 * stores that node as the application's current node, dismisses the popup and passes the node to
 * the caller's callback. Clicking a team row does nothing. The popup is rebuilt on every show
 * call, and its reference is kept in pw so both listeners can dismiss it.
 */
package com.galravio.vehcile.data;

import android.app.Activity;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravio.adapter.TreeNode;
import com.galravio.common.R;
import com.galravio.model.SouceModel;
import com.galravio.tool.InitpopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 车辆选择弹出框：列出已加载的车队和车辆，点选车辆后作为当前车辆
 */
public class VehcileListPopup {
	Activity activity;
	Display dis;
	SouceModel soucemodel;
	PopupWindow pw;

	public interface VehcileListPopInterface {
		void callback(TreeNode node);
	}

	public VehcileListPopup(Activity activity, Display dis) {
		this.activity = activity;
		this.dis = dis;
		// The Application object must be a SouceModel, or this cast throws ClassCastException.
		soucemodel = (SouceModel) activity.getApplication();
	}

	public void showVehcileListPopup(View anchor, final VehcileListPopInterface callback) {
		View vw = View.inflate(activity, R.layout.vehlistpop, null);
		pw = new InitpopupWindow(activity).initPopup(vw);
		// The width is four fifths of the display width, so a 1080-pixel display gives 864 pixels.
		pw.setWidth(dis.getWidth() * 4 / 5);
		pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		((TextView) vw.findViewById(R.id.vehlistpop_title)).setText(R.string.veh_select);
		// nodes and names are filled in step, so one list position indexes both. Two teams with 2
		// and 6 vehicles give 10 rows, with the second team at position 3.
		final List<TreeNode> nodes = new ArrayList<TreeNode>();
		List<String> names = new ArrayList<String>();
		for (TreeNode team : soucemodel.vehcileRootList) {
			nodes.add(team);
			// A root can be a vehicle rather than a team, so in that case its label comes from
			// sOwnerName.
			names.add(team.isTeam ? team.getVehcileTeam().sTeamName : team.getVehcile().sOwnerName);
			for (TreeNode veh : team.getChildren()) {
				nodes.add(veh);
				names.add("    " + veh.getVehcile().sOwnerName);
			}
		}
		ListView lv = (ListView) vw.findViewById(R.id.vehlistpop_list);
		lv.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, names));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TreeNode node = nodes.get(position);
				if (node.isTeam)
					return;
				// The node is stored before the callback runs, so the callback can already read it
				// from soucemodel.node.
				soucemodel.node = node;
				pw.dismiss();
				callback.callback(node);
			}
		});
		((Button) vw.findViewById(R.id.vehlistpop_close)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pw.dismiss();
			}
		});
		pw.showAsDropDown(anchor);
	}
}
