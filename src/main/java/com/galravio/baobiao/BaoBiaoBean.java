/*
 * Serializable record for one report row; every field is public and is filled directly, with no
 * checks.
 */
package com.galravio.baobiao;

import java.io.Serializable;

/**
 * 报表数据
 */
public class BaoBiaoBean implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable as long as the fields
	 * stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	public int vehId;
	public String start_time;
	public String end_time;
	public String all_time;
	public double lon;
	public double lat;
	public double start_read;// 开始读数
	public double end_read;// 结束读数
	public double mileage;// 里程
	public String zfz_state;// 状态
	public double Temp1, Temp2, Temp3, Temp4;
	public int speeding;// 速度
	public double vol;// 电压
	public double oil;// 油量
	public int skidType;// 天气类型
}
