/*
 * Reads saved login settings from a private SharedPreferences file. The server address for each
 * type sits under "ip"+type and "port"+type, for example "ip2" and "port2" for type 2, and a
 * background resource ID is stored alongside.
 */
package com.galravio.tool;

import android.content.Context;
import android.content.SharedPreferences;

import com.galravio.common.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录设置的保存：服务器地址和背景
 */
public class LoginSaveTools {
	/** 设置文件名 */
	public static final String PREFS = "login_save";
	Context context;
	SharedPreferences sp;

	public LoginSaveTools(Context context) {
		this.context = context;
		sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * 服务器地址，1为数据服务器（未保存时用默认设置），2为中心服务器（未保存时为null）
	 * 
	 * @return [ip, 端口]
	 */
	public List<String> getIpPort(int type) {
		String ip = sp.getString("ip" + type, null);
		String port = sp.getString("port" + type, null);
		// For type 1, a missing ip or port replaces both with the resource defaults, so a
		// half-saved pair is never mixed; for type 2, a missing value returns null.
		if ((ip == null || port == null) && type == 1) {
			ip = context.getString(R.string.data_server_ip);
			port = context.getString(R.string.data_server_port);
		}
		if (ip == null || port == null) {
			return null;
		}
		List<String> list = new ArrayList<String>();
		list.add(ip);
		list.add(port);
		return list;
	}

	/** 保存的背景资源ID，没有为0 */
	public int getBgResId() {
		return sp.getInt("bgResId", 0);
	}
}
