/*
 * Process-wide registry from an int type to a Handler, which lets worker threads post to whichever
 * screen registered under that type.
 */
package com.galravio.handler;

import android.os.Handler;

import java.util.Hashtable;

/**
 * 按类型保存Handler，供服务和线程向界面发消息
 */
public class Handlerhelp {
	public static Handlerhelp instance = new Handlerhelp();

	/**
	 * Hashtable is synchronized, so saves from the UI thread and gets from worker threads need no
	 * extra lock; saving the same type again replaces its Handler, and an unknown type gives null.
	 */
	private Hashtable<Integer, Handler> handlers = new Hashtable<Integer, Handler>();

	public void saveHandler(int type, Handler handler) {
		handlers.put(type, handler);
	}

	public Handler getHandler(int type) {
		return handlers.get(type);
	}
}
