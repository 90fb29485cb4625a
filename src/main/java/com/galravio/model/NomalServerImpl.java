/*
 * Implemented by screens such as MainView, which switch on the result code to drive the next
 * request.
 */
package com.galravio.model;

/**
 * 服务器返回数据回调，what为结果码，obj为数据
 */
public interface NomalServerImpl {
	void NomalServerCallback(int what, Object obj);
}
