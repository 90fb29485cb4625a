package com.galravio.socket;

/**
 * 连接状态
 */
public enum ConnectEnum {
	/** 连接超时或连接失败 */
	ConnectTimeOut
}
