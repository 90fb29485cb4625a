/*
 * Plain serializable record of one vehicle. Other code reads and writes its public fields
 * directly, with no accessors or checks.
 */
package com.galravio.vehcile.bean;

import java.io.Serializable;

/**
 * 车辆信息
 */
public class Vehcile implements Serializable {
	private static final long serialVersionUID = 1L;
	public int id;// 车辆ID
	public String sSim;// SIM卡号
	public String sIpAddress;// 终端IP标识
	public String sOwnerName;// 车主名/车牌
	public String sDeCph;// 车牌号
	public String name;// 名称
	public String sTerminalNo;// 终端号
	public String TaxiNo;// 终端类型
	public int iTeamID;// 车队ID
}
