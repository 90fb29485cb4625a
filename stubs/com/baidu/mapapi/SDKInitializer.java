// Stand-in for the Baidu map SDK (com.baidu.mapapi), which the registry here does not serve.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static Context context;

	public static void initialize(Context c) {
		context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
	}

	/** 初始化时保存的Context，未初始化时为null */
	public static Context getContext() {
		return context;
	}
}
