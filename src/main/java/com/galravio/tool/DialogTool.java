/*
 * Holds a Context only and adds no behaviour of its own.
 */
package com.galravio.tool;

import android.content.Context;

/**
 * 对话框工具
 */
public class DialogTool {
	Context context;

	public DialogTool(Context context) {
		this.context = context;
	}
}
