/*
 * Produces default query start and end times as text and checks that a start/end pair is in order.
 */
package com.galravio.tool;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 查询时间工具
 */
public class TimeUnit {
	public static TimeUnit instance = new TimeUnit();

	private SimpleDateFormat format() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// A new non-lenient formatter per call shares nothing across threads, and values such as a
		// month of 13 fail to parse instead of rolling over.
		df.setLenient(false);
		return df;
	}

	/** 默认开始时间：今天零点 */
	public String getPreTime() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		return format().format(c.getTime());
	}

	/** 默认结束时间：现在 */
	public String getPreTime1() {
		return format().format(new Date());
	}

	/** 两个时间都正确且开始时间不晚于结束时间 */
	public boolean compareTime(String start, String end) {
		try {
			// Equal times count as in order; text that fails to parse gives false.
			return !format().parse(start).after(format().parse(end));
		} catch (ParseException e) {
			return false;
		}
	}
}
