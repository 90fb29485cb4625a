package com.galravio.vehcile.info;

import android.app.Activity;

/**
 * 车辆信息，保存油电控制的目标车辆
 */
public class VehcileInfoActivity extends Activity {
	/** 油电控制车辆的IP标识（0x29帧） */
	public static String controlGasIP;
	/** 油电控制车辆的终端号（0x7E帧） */
	public static String controlTerminNo;
}
