/*
 * Feeds a ListView of vehicle nodes, one row per node, showing the owner name and a location
 * state. Each row looks up the vehicle's latest center-server record in the application's
 * center_data map, using the string form of its sIpAddress as the key; CenterServerAsyncTask fills
 * that map as position packets arrive.
 */
package com.galravio.adapter;

import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galravio.common.R;
import com.galravio.model.SouceModel;
import com.galravio.model.center.FieldSet_Center;
import com.galravio.model.center.Position_Center;

import java.util.List;

/**
 * 选中车辆列表：车主名和定位状态
 */
public class CenterVehdapter1 extends BaseAdapter {
	Context context;
	Display dis;
	List<TreeNode> list;
	SouceModel soucemodel;

	public CenterVehdapter1(Context context, Display dis, List<TreeNode> list) {
		this.context = context;
		this.dis = dis;
		this.list = list;
		// The application object must be a SouceModel, or this cast throws.
		soucemodel = (SouceModel) context.getApplicationContext();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.list_item, null);
		}
		TreeNode node = list.get(position);
		FieldSet_Center fc = soucemodel.center_data.get(String.valueOf(node.getVehcile().sIpAddress));
		// The no-position text stays when the map has no record for this vehicle or when the
		// record's data is not a Position_Center.
		String state = context.getString(R.string.map_center_novehposition);
		if (fc != null && fc.FieldContext instanceof Position_Center) {
			state = ((Position_Center) fc.FieldContext).getPosi(context);
		}
		((TextView) convertView.findViewById(R.id.name)).setText(node.getVehcile().sOwnerName);
		((TextView) convertView.findViewById(R.id.info)).setText(state);
		return convertView;
	}
}
