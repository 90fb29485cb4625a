/*
 * Horizontal title bar, built in code when it is inflated from XML, with a left button, a centred
 * title and a right button. Clicks on either button go to the single TopBarClickListener, which
 * can be set or replaced at any time.
 */
package com.galravio.main.panel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏：返回按钮、标题、右按钮
 */
public class TopBar extends LinearLayout {
	Button leftBtn, rightBtn;
	TextView titleText;
	TopBarClickListener listener;

	public TopBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER_VERTICAL);
		leftBtn = new Button(context);
		leftBtn.setText("返回");
		titleText = new TextView(context);
		titleText.setGravity(Gravity.CENTER);
		titleText.setTextSize(20);
		rightBtn = new Button(context);
		rightBtn.setText("更多");
		addView(leftBtn);
		// Width 0 with weight 1 makes the title fill all the space left between the two buttons.
		addView(titleText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		addView(rightBtn);
		leftBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Clicks made before a listener is set are ignored.
				if (listener != null)
					listener.leftBtnClick();
			}
		});
		rightBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (listener != null)
					listener.rightBtnClick();
			}
		});
	}

	public void setTitleText(int resId) {
		titleText.setText(resId);
	}

	public void setRightVisibility(int visibility) {
		rightBtn.setVisibility(visibility);
	}

	public void setTopBarClickListener(TopBarClickListener listener) {
		this.listener = listener;
	}
}
