/*
 * Dialog put together by its Builder: a title and a message, plus up to two buttons, each given a
 * background resource, a text resource and a listener. create() stacks the message, then the
 * positive button, then the negative one, in a vertical layout.
 */
package com.galravio.main.panel;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 提示对话框：标题、信息和最多两个按钮
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context) {
		super(context);
	}

	public static class Builder {
		Context context;
		int title;
		String message;
		/**
		 * Resource IDs; each stays zero until its setter is called.
		 */
		int positiveBg, positiveText, negativeBg, negativeText;
		DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(int title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(int bg, int text, DialogInterface.OnClickListener listener) {
			positiveBg = bg;
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(int bg, int text, DialogInterface.OnClickListener listener) {
			negativeBg = bg;
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public MyDialog create() {
			final MyDialog dialog = new MyDialog(context);
			dialog.setTitle(title);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			TextView msg = new TextView(context);
			msg.setText(message);
			layout.addView(msg);
			// A button is added only when its listener was set, so calling neither setter gives a
			// message-only dialog; the positive button always sits above the negative one.
			addButton(dialog, layout, positiveBg, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
			addButton(dialog, layout, negativeBg, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		void addButton(final MyDialog dialog, LinearLayout layout, int bg, int text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (listener == null)
				return;
			Button b = new Button(context);
			b.setBackgroundResource(bg);
			b.setText(text);
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The click passes this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to the
					// listener but does not dismiss it; the dialog closes only if the listener
					// calls dismiss.
					listener.onClick(dialog, which);
				}
			});
			layout.addView(b);
		}
	}
}
