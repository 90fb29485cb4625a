/*
 * Holds one position record from the platform and turns its raw fields into display text through
 * string resources. Mileage becomes kilometres, heading becomes compass words, and status strings
 * are wrapped at 20 characters. An online flag is derived from how old the report time is.
 */
package com.galravio.model.center;

import android.content.Context;

import com.galravio.common.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 平台定位数据定义类
 * 
 */
public class Position_Center implements Serializable {
	private static final long serialVersionUID = 1L;
	public String ip = "";
	public int vehId = 0;
	public static int counter = 0;
	public String time = "";
	public Double lat = 0d;
	public Double lon = 0d;
	public String votage = "";
	public String battery = "";
	public int speed = 0;
	public int dir = 0;
	public int mile = 0;
	public String state = "";
	public String veh_State = "";
	public String warn_State = "";
	public String loginState = "";
	public boolean posi;
	public Boolean isWarn = false;
	public String position_what = "";

	public String getPosition_what(Context context) {
		// The warning text overwrites the stored field and stays there for later calls; otherwise
		// an empty field falls back to the common text.
		if (isWarn)
			position_what = context.getResources().getString(R.string.bean_position_warn);
		if (position_what.equals(""))
			position_what = context.getResources().getString(R.string.bean_position_common);
		return position_what;
	}

	public String getPosi(Context context) {
		return posi ? context.getResources().getString(R.string.bean_position) : context.getResources().getString(R.string.bean_noposition);
	}

	public String getSpeed(Context context) {
		return speed + context.getResources().getString(R.string.bean_speedbytime);
	}

	public String getMile(Context context) {
		// Mile is divided by 1000 as a double, so 12345 gives 12.345 followed by the kilometre
		// suffix.
		return Double.valueOf(mile) / 1000 + context.getResources().getString(R.string.bean_km);
	}

	public String getState() {
		String sta = "";
		try {
			int leng = state.length();
			// Emits each full 20-character slice plus a newline, then the remainder; 45 characters
			// give two lines and 5 trailing characters, while exactly 40 end in a newline with
			// nothing after it.
			for (int i = 0; i < leng / 20; i++) {
				sta = sta + state.substring(i * 20, (i + 1) * 20) + "\n";
			}
			sta = sta + state.substring(leng - leng % 20, leng);
			return sta;
		} catch (Exception e) {
		}
		return sta;
	}

	public String getVeh_State() {
		String sta = "";
		// Same 20-character wrapping as getState, without its exception guard.
		int leng = veh_State.length();
		for (int i = 0; i < leng / 20; i++) {
			sta = sta + veh_State.substring(i * 20, (i + 1) * 20) + "\n";
		}
		sta = sta + veh_State.substring(leng - leng % 20, leng);
		return sta;
	}

	public String getWarn_State() {
		String sta = "";
		int leng = warn_State.length();
		for (int i = 0; i < leng / 20; i++) {
			sta = sta + warn_State.substring(i * 20, (i + 1) * 20) + "\n";
		}
		sta = sta + warn_State.substring(leng - leng % 20, leng);
		return sta;
	}

	public String getDir(Context context) {// 车辆方向
		// Exact 0, 360, 90, 180 and 270 give a plain direction; other angles give the quadrant
		// text plus the offset from its first axis, so 135 yields the east-south text, 45 and the
		// degree suffix. Below 0 or above 360 returns null.
		if (this.dir == 0 || this.dir == 360) {
			return context.getResources().getString(R.string.bean_north);
		} else if (this.dir == 90) {
			return context.getResources().getString(R.string.bean_east);
		} else if (this.dir == 180) {
			return context.getResources().getString(R.string.bean_south);
		} else if (this.dir == 270) {
			return context.getResources().getString(R.string.bean_west);
		} else if (this.dir > 0 && this.dir < 90) {
			return context.getResources().getString(R.string.bean_northeast)
					+ this.dir + context.getResources().getString(R.string.bean_degree);
		} else if (this.dir > 90 && this.dir < 180) {
			return context.getResources().getString(R.string.bean_eastsouth)
					+ (this.dir - 90)
					+ context.getResources().getString(R.string.bean_degree);

		} else if (this.dir > 180 && this.dir < 270) {
			return context.getResources().getString(R.string.bean_southwest)
					+ (this.dir - 180)
					+ context.getResources().getString(R.string.bean_degree);

		} else if (this.dir > 270 && this.dir < 360) {
			return context.getResources().getString(R.string.bean_westnorth)
					+ (this.dir - 270)
					+ context.getResources().getString(R.string.bean_degree);
		}
		return null;
		
	}

	public Boolean isOnline() {
		System.out.println("----isOnline");
		// Online means the report time is not more than 15 minutes old.
		return !compareTime(time);
	}

	public String getTime() {
		String s;
		// A 17-character time has a two-digit year; prefixing 20 gives the 19-character yyyy-MM-dd
		// form.
		if (time.length() == 17) {
			s = "20" + time;

		} else {
			s = time;
		}
		return s;
	}

	Boolean compareTime(String senTime) {
		Boolean isE;
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		System.out.println("-----判断是否在线");
		try {
			SimpleDateFormat df1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");// 设置日期格式
			String Nowtime = df1.format(new Date());// new Date()为获取当前系统时间

			Date Nowdate, sendate;

			// Shorter times borrow the first two characters of the current year, matching the
			// 17-character form that getTime pads.
			if (senTime.length() != 19) {
				sendate = df.parse(Nowtime.substring(0, 2) + senTime);
			} else {
				sendate = df.parse(senTime);
			}
			Nowdate = df.parse(Nowtime);
			long between = (Nowdate.getTime() - sendate.getTime()) / 1000;// 除以1000是为了转换成秒

			// Whole minutes, truncated: 15 minutes 59 seconds gives 15 and still counts as recent,
			// and a future time gives a negative value that also counts as recent.
			int minute = (int) (between / 60);

			if (minute > 15) {
				isE = true;
			} else {
				isE = false;
			}

		} catch (Exception e) {
			// Unparseable times count as recent, so isOnline reports them online.
			isE = false;
			System.out.println("时间格式错误`");
		}

		return isE;
	}
}
