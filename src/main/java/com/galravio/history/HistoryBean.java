/*
 * Serializable record of one history track point, plus the text shown when its row is expanded in
 * the playback list.
 */
package com.galravio.history;

import android.content.Context;

import com.galravio.common.R;
import com.galravio.model.center.Position_Center;

import java.io.Serializable;

/**
 * 历史数据
 */
public class HistoryBean implements Serializable {
	private static final long serialVersionUID = 1L;
	public int his_vehId;
	public double his_longitude;
	public double his_latitude;
	public int his_dir;
	public int his_speed;
	public boolean his_warn;
	public int his_mile;
	public String his_state;
	public boolean his_posi;
	public String his_date;

	/** 历史回放列表中展开显示的信息 */
	public String getHistoryBackMessage(Context context) {
		// Copies direction, speed, mileage and the position flag into a throwaway Position_Center
		// only to reuse its formatting of those values; latitude, longitude, date and state are
		// printed as stored.
		Position_Center pc = new Position_Center();
		pc.dir = his_dir;
		pc.speed = his_speed;
		pc.mile = his_mile;
		pc.posi = his_posi;
		// Each line is a label, a full-width colon and a value; the warning label follows the
		// state only when his_warn is true.
		return context.getString(R.string.bean_time) + "：" + his_date + "\n"
				+ context.getString(R.string.bean_lon) + "：" + his_longitude + "\n"
				+ context.getString(R.string.bean_lat) + "：" + his_latitude + "\n"
				+ context.getString(R.string.bean_direction) + "：" + pc.getDir(context) + "\n"
				+ context.getString(R.string.bean_speed) + "：" + pc.getSpeed(context) + "\n"
				+ context.getString(R.string.bean_mileage) + "：" + pc.getMile(context) + "\n"
				+ context.getString(R.string.bean_state_position) + "：" + pc.getPosi(context) + "\n"
				+ context.getString(R.string.bean_state_state) + "：" + his_state
				+ (his_warn ? " " + context.getString(R.string.bean_position_warn) : "");
	}
}
