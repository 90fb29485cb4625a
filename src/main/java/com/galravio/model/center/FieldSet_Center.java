/*
 * Result of decoding one center-server packet; CenterServerAsyncTask tests its flags, its cmdKey
 * and the type of its data independently.
 */
package com.galravio.model.center;

/**
 * 平台数据包解析结果
 */
public class FieldSet_Center {
	public long cmdKey;// 命令字
	public String ip;// 终端IP标识
	public Object FieldContext;// 数据，定位数据为Position_Center
	public boolean isLoginSuc;// 登录成功
	public boolean isDianMing;// 点名返回
}
