/*
 * Plain serializable record of one vehicle team, held in public fields with no accessors or
 * validation.
 */
package com.galravio.vehcile.bean;

import java.io.Serializable;

/**
 * 车队信息
 */
public class VehcileTeam implements Serializable {
	private static final long serialVersionUID = 1L;
	public int iTeamID;// 车队ID
	public String sTeamName;// 车队名
	public String contact;// 联系人
	public int iFTeamID;// 上级车队ID
	public String updateTime;// 更新时间
}
