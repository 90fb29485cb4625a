/*
 * Wraps a given view in a focusable, content-sized PopupWindow that closes when the user touches
 * outside it.
 */
package com.galravio.tool;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 弹出窗口的初始化
 */
public class InitpopupWindow {
	Context context;

	public InitpopupWindow(Context context) {
		this.context = context;
	}

	public PopupWindow initPopup(View view) {
		PopupWindow pw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable, even a transparent one, is what lets outside touches and the back
		// key dismiss the window on older platform releases.
		pw.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		pw.setOutsideTouchable(true);
		return pw;
	}
}
