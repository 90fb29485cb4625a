/*
 * Shows a date picker above a 24-hour time picker in an AlertDialog and passes the chosen time to
 * the callback as text.
 */
package com.galravio.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.util.Locale;

/**
 * 日期时间选择对话框，确定时回传"yyyy-MM-dd HH:mm:ss"，取消时回传null
 */
public class MyTimeWheel {
	Context context;
	DatePicker datePicker;
	TimePicker timePicker;

	public interface OnTimePikerCallBack {
		void callBack(String time);
	}

	public MyTimeWheel(Context context) {
		this.context = context;
	}

	public void showTimePiker(final OnTimePikerCallBack callBack) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		datePicker = new DatePicker(context);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		layout.addView(datePicker);
		layout.addView(timePicker);
		new AlertDialog.Builder(context).setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// DatePicker months are zero-based, hence the +1: March gives 2, printed
						// as "03". Seconds are always "00", and Locale.US keeps the digits ASCII
						// whatever the device locale.
						callBack.callBack(String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00",
								datePicker.getYear(), datePicker.getMonth() + 1,
								datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
								timePicker.getCurrentMinute()));
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callBack.callBack(null);
					}
				}).show();
	}
}
