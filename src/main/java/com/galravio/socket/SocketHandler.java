package com.galravio.socket;

/**
 * 网络连接回调
 */
public interface SocketHandler {
	/** 连接状态 */
	void ConnectionHnadler(ConnectEnum enumType);

	/** 读数据超时，is为true表示超时 */
	void ReadTimeOut(boolean is);

	/** 写数据失败 */
	void WriteDataError(byte[] buffer);
}
