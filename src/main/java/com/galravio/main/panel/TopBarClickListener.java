/*
 * Receives the left and right button clicks that TopBar forwards.
 */
package com.galravio.main.panel;

/**
 * 标题栏按钮点击
 */
public interface TopBarClickListener {
	void leftBtnClick();

	void rightBtnClick();
}
