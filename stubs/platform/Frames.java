// Stand-in encoder for the center platform's terminal frames (0x29 0x29 cmd len(2) ip(4) ... check
// 0x0D), part of the center-platform stand-in: every frame is built from values (time,
// coordinates, speed, direction, mileage, status and alarm bits), never from stored hex.
package platform;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.nio.charset.Charset;

public class Frames {

	/** 一个0x29帧：命令字、IP标识、内容，补上长度、异或校验和0x0D */
	public static byte[] frame(int cmd, String ip, byte[] body) {
		byte[] f = new byte[body.length + 11];
		f[0] = 0x29;
		f[1] = 0x29;
		f[2] = (byte) cmd;
		int len = f.length - 5;
		f[3] = (byte) (len >> 8);
		f[4] = (byte) len;
		String[] o = ip.split("\\.");
		for (int i = 0; i < 4; i++)
			f[5 + i] = (byte) Integer.parseInt(o[i]);
		System.arraycopy(body, 0, f, 9, body.length);
		f[f.length - 2] = xor(f, 0, f.length - 2);
		f[f.length - 1] = 0x0D;
		return f;
	}

	public static byte xor(byte[] b, int from, int to) {
		byte x = 0;
		for (int i = from; i < to; i++)
			x ^= b[i];
		return x;
	}

	/** 十进制数字串按BCD打包，"260105"得26 01 05 */
	public static byte[] bcd(String digits) {
		byte[] b = new byte[digits.length() / 2];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) Integer.parseInt(digits.substring(2 * i, 2 * i + 2), 16);
		return b;
	}

	/** "2026-12-15 08:00:00" 得 yyMMddHHmmss */
	public static String time12(String time) {
		return time.substring(2).replaceAll("[^0-9]", "");
	}

	/** 度分格式：3位度、2位分、3位千分之一分，如22.54得"02232400" */
	public static String degMin(double v) {
		long t = Math.round(Math.abs(v) * 60000);
		return String.format("%03d%02d%03d", t / 60000, t % 60000 / 1000, t % 1000);
	}

	public static byte[] be(long v, int n) {
		byte[] b = new byte[n];
		for (int i = 0; i < n; i++)
			b[i] = (byte) (v >> (8 * (n - 1 - i)));
		return b;
	}

	public static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (byte[] p : parts)
			o.write(p, 0, p.length);
		return o.toByteArray();
	}

	/** 一个轨迹点的值 */
	public static class Fix {
		public String time;
		public double lat, lon;
		public int speed, dir, mile;
		public boolean fixed = true, alarm;

		public static Fix of(String[] point) {
			Fix f = new Fix();
			f.time = point[1];
			f.lat = Double.parseDouble(point[2]);
			f.lon = Double.parseDouble(point[3]);
			f.speed = Integer.parseInt(point[4]);
			f.dir = Integer.parseInt(point[5]);
			f.mile = Integer.parseInt(point[6]);
			f.fixed = point[7].equals("1");
			f.alarm = point[8].equals("1");
			return f;
		}
	}

	/**
	 * 通用位置帧（0x80/0x81/0x82/0xF2）公共部分：9..14 BCD时间，15..18纬度、19..22经度（度分BCD，
	 * 首字节最高位为南纬/西经），23..24速度，25..26方向（BCD）
	 */
	public static byte[] common(Fix p) {
		byte[] lat = bcd(degMin(p.lat)), lon = bcd(degMin(p.lon));
		if (p.lat < 0)
			lat[0] |= 0x80;
		if (p.lon < 0)
			lon[0] |= 0x80;
		return cat(bcd(time12(p.time)), lat, lon, bcd(String.format("%04d", p.speed)),
				bcd(String.format("%04d", p.dir)));
	}

	/**
	 * 0x80位置帧（spit80）：27状态（定位、GPS天线正常、主电源正常），28..30里程（米），31车辆状态
	 * （ACC、油路正常），32报警（位为0时报警，报警点清除超速位）
	 */
	public static byte[] report80(int cmd, String ip, Fix p) {
		// Apart from the fix flag, the status bits are always 0x78, so antenna and power never
		// report a fault. The vehicle-state byte changes only with speed, and the alarm byte only
		// with the alarm flag.
		byte status = (byte) ((p.fixed ? 0x80 : 0) | 0x78);
		byte veh = (byte) ((p.speed > 0 ? 0 : 0x80) | 0x04);
		byte warn = (byte) (p.alarm ? 0xBF : 0xFF);
		return frame(cmd, ip, cat(common(p), new byte[] { status }, be(p.mile, 3), new byte[] { veh, warn }));
	}

	/**
	 * 0xAA子类型5（部标，splitBuBiao）：10起内层0x7E帧，11..12消息号（02 00补报，02 01点名返回），
	 * 15..20终端号BCD，23..26报警字，27..30状态字，31..38纬度经度（百万分之一度），41..42速度
	 * （0.1公里/小时），43..44方向，45..50 BCD时间，53..56里程（百米）
	 */
	public static byte[] bubiao(String ip, String terminalNo, Fix p, boolean rollCall) {
		byte[] in = new byte[49];
		in[0] = 0x7E;
		in[1] = 0x02;
		in[2] = (byte) (rollCall ? 1 : 0);
		System.arraycopy(bcd(String.format("%12s", terminalNo).replace(' ', '0')), 0, in, 5, 6);
		System.arraycopy(be(p.alarm ? 0x2 : 0, 4), 0, in, 13, 4);
		System.arraycopy(be((p.speed > 0 ? 1 : 0) | (p.fixed ? 2 : 0), 4), 0, in, 17, 4);
		System.arraycopy(be(Math.round(p.lat * 1e6), 4), 0, in, 21, 4);
		System.arraycopy(be(Math.round(p.lon * 1e6), 4), 0, in, 25, 4);
		System.arraycopy(be(p.speed * 10, 2), 0, in, 31, 2);
		System.arraycopy(be(p.dir, 2), 0, in, 33, 2);
		System.arraycopy(bcd(time12(p.time)), 0, in, 35, 6);
		in[41] = 0x01;
		in[42] = 0x04;
		System.arraycopy(be(p.mile / 100, 4), 0, in, 43, 4);
		in[47] = xor(in, 1, 47);
		in[48] = 0x7E;
		return frame(0xAA, ip, cat(new byte[] { 0x05 }, in));
	}

	/** 0x82定时上报（spit82及A01G、12型）：30..32报警位（位为1报警），33区域编号 */
	public static byte[] report82(String ip, Fix p) {
		byte[] tail = { (byte) ((p.fixed ? 0x80 : 0) | 0x78), 0, 0, 0, (byte) (p.alarm ? 0x40 : 0), 0, 1 };
		return frame(0x82, ip, cat(common(p), tail));
	}

	/**
	 * A01G型0x80（spitA01G_80）：27定位位，28车门（位为1开），29载客（位为1空车），32..33为0x0088
	 * 时34..37为里程
	 */
	public static byte[] reportA01G(String ip, Fix p) {
		byte[] tail = cat(new byte[] { (byte) (p.fixed ? 0x80 : 0), (byte) (p.alarm ? 0x80 : 0),
				(byte) (p.speed > 0 ? 0 : 0x80), 0, 0 }, be(0x88, 2), be(p.mile, 4));
		return frame(0x80, ip, cat(common(p), tail));
	}

	/**
	 * 未定位的A5型0x80：43起为数据项（长度、键、内容，项后空一个字节）：0x0024基站文字"x;mnc;lac;cell"、
	 * 0x0004电压、0x0008电量；cells不为null时，80字节之后再加00 A9多基站项（主系统、基站数、
	 * [LAC(2) CELLID(2) 信号(1)]...）
	 */
	public static byte[] reportA5(String ip, Fix p, String lac, String cell, int[][] cells) {
		byte[] head = Arrays.copyOf(report80(0x80, ip, p), 43);
		head[33] = head[34] = 0;
		// The voltage and battery items carry the same bytes for every point, and the cell text
		// always starts with 1;0; before lac and cell.
		byte[] items = cat(item(0x24, ("1;0;" + lac + ";" + cell).getBytes()), item(0x04, bcd("3720")),
				item(0x08, new byte[] { 0x03, (byte) 0x82 }));
		if (cells != null) {
			// The pad aims to end the items at byte 80. For example, with lac "1" and cell "2" the
			// items take 12+7+7=26 bytes, so the pad gets 80-43-26-5=6 zero bytes, an 11-byte
			// item, and the items end at 80. When the first items are already longer, a pad with
			// no content is still added and the block starts later.
			items = cat(items, item(0x10, new byte[Math.max(0, 80 - 43 - items.length - 5)]));
			// The cell count is read as hex digits: 6 cells give 0x06, but 10 cells would give
			// 0x10.
			byte[] block = new byte[] { 0, 0, 0x01, (byte) Integer.parseInt(String.valueOf(cells.length), 16) };
			for (int[] c : cells)
				block = cat(block, be(c[0], 2), be(c[1], 2), new byte[] { (byte) c[2] });
			items = cat(items, item(0xA9, block));
		}
		byte[] f = cat(head, items, new byte[2]);
		f[3] = (byte) ((f.length - 5) >> 8);
		f[4] = (byte) (f.length - 5);
		f[f.length - 2] = xor(f, 0, f.length - 2);
		f[f.length - 1] = 0x0D;
		return f;
	}

	static byte[] item(int key, byte[] content) {
		return cat(be(content.length + 2, 2), be(key, 2), content, new byte[1]);
	}

	/** 0xAA子类型0x14外部信号：24运营商，26起6个基站（LAC 2、CELLID 2、信号dBm 1） */
	public static byte[] external(String ip, int mnc, int[][] cells) {
		byte[] b = new byte[47];
		b[0] = 0x14;
		b[15] = (byte) mnc;
		for (int i = 0; i < cells.length; i++) {
			System.arraycopy(cat(be(cells[i][0], 2), be(cells[i][1], 2), new byte[] { (byte) cells[i][2] }), 0, b,
					17 + 5 * i, 5);
		}
		return frame(0xAA, ip, b);
	}

	/** 0xBB授权返回：9..14 BCD时间 */
	public static byte[] timeReply(String ip, String time) {
		return frame(0xBB, ip, bcd(time12(time)));
	}

	/** 0xF2形式的0x80 */
	public static byte[] reportF2(String ip, Fix p) {
		return report80(0xF2, ip, p);
	}

	/** 区域报警（0x85，子类型3）：19为0驶出、1驶入，校验前19个字节为ASCII时间 */
	public static byte[] area(String ip, Fix p, boolean in) {
		byte[] b = cat(new byte[] { 0x03, 0, 0, 0, 0, 0 }, Arrays.copyOfRange(common(p), 6, 10),
				new byte[] { (byte) (in ? 1 : 0), 0, 0, 0 }, Arrays.copyOfRange(common(p), 14, 18),
				new byte[] { (byte) 0xF8, 0, 0, 0, 0x04, (byte) 0xFF }, p.time.getBytes());
		return frame(0x85, ip, b);
	}

	/** UTC时间（终端报的是北京时间减8小时） */
	static String utc(String time, String pattern) {
		try {
			java.text.SimpleDateFormat in = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			java.text.SimpleDateFormat out = new java.text.SimpleDateFormat(pattern);
			return out.format(new java.util.Date(in.parse(time).getTime() - 8 * 3600 * 1000L));
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException(time);
		}
	}

	/** 度分文字DDMM.mmmm */
	static String nmea(double v, int degDigits) {
		long t = Math.round(Math.abs(v) * 600000);
		return String.format("%0" + degDigits + "d%02d.%04d", t / 600000, t % 600000 / 10000, t % 10000);
	}

	/** 0xAA子类型1文字报（spitTQ2A）：*HQ,终端,V1|V4,...# ，状态为8位大写十六进制 */
	public static byte[] textReport(String ip, String terminal, Fix p, boolean v4) {
		String status = String.format("%08X", ((p.alarm ? 0xBF : 0xFF) << 24) | ((p.fixed ? 0xFF : 0x7F) << 16)
				| ((p.speed > 0 ? 0x7F : 0xFF) << 8) | 0xFF);
		String pos = utc(p.time, "HHmmss") + ",A," + nmea(p.lat, 2) + ",N," + nmea(p.lon, 3) + ",E,"
				+ Math.round(p.speed / 1.852) + "," + p.dir + "," + utc(p.time, "ddMMyy") + "," + status;
		String text = "*HQ," + terminal + (v4 ? ",V4,S20,OK," + utc(p.time, "HHmmss") + "," : ",V1,") + pos + "#";
		return frame(0xAA, ip, cat(new byte[] { 0x01 }, text.getBytes()));
	}

	/** 0xAA子类型1二进制报（spitTQ24）：0x24，11..15终端，16..18时分秒，19..21日月年（UTC），22..25纬度，27..31经度，32..34速度方向，35..38状态 */
	public static byte[] binaryReport(String ip, String terminal, Fix p) {
		String ds = String.format("%03d%03d", Math.round(p.speed / 1.852), p.dir);
		byte[] b = cat(new byte[] { 0x01, 0x24 }, bcd(String.format("%10s", terminal).replace(' ', '0').substring(0, 10)),
				bcd(utc(p.time, "HHmmss")), bcd(utc(p.time, "ddMMyy")),
				bcd(nmea(p.lat, 2).replace(".", "")), new byte[] { 0 }, bcd(nmea(p.lon, 3).replace(".", "") + "0"),
				bcd(ds), new byte[] { (byte) (p.alarm ? 0xBF : 0xFF), (byte) (p.fixed ? 0xFF : 0x7F),
						(byte) (p.speed > 0 ? 0x7F : 0xFF), (byte) 0xFF });
		return frame(0xAA, ip, b);
	}

	/** 每个数字加'0'成字符（0..15） */
	static String hqDigits(String hex) {
		// Each hex digit becomes '0' plus its value, so 0..9 stay digits and A..F become ':'
		// through '?'.
		StringBuilder sb = new StringBuilder();
		for (char c : hex.toCharArray())
			sb.append((char) ('0' + Character.digit(c, 16)));
		return sb.toString();
	}

	/** 0xAA子类型10（spitHQ）：文字20起&A（时间、纬度、经度、标志、速度、方向、日期），56起&B状态，68起&C里程 */
	public static byte[] hq(String ip, String terminal, Fix p, boolean doorOpen) {
		String a = "&A" + p.time.substring(11).replace(":", "") + nmea(p.lat, 2).replace(".", "")
				+ nmea(p.lon, 3).replace(".", "") + (p.fixed ? 'a' : 'q')
				+ String.format("%02d", Math.round(p.speed / 1.852 / 2)) + String.format("%02d", p.dir / 10)
				+ p.time.substring(8, 10) + p.time.substring(5, 7) + p.time.substring(2, 4);
		String bits = "0" + (doorOpen ? "8" : "0") + "000" + (p.alarm ? "4" : "0") + "0000";
		// Metres are scaled by 3.6/(2*1.852), so a mileage of 1000 gives round(971.9)=972. That
		// value is then written as 8 hex digits through hqDigits.
		long ll = Math.round(p.mile * 3.6 / (2 * 1.852));
		String text = String.format("*HQ%-17s", terminal).substring(0, 20) + a + "&B" + hqDigits(bits) + "&C"
				+ hqDigits(String.format("%08X", ll)) + "#";
		return frame(0xAA, ip, cat(new byte[] { 0x0A }, text.getBytes()));
	}

	/** 0xA5（spitDB44，29为0）：30..35时间，36..39经度，40..43纬度，44速度，45方向，48..51里程，52..55报警和状态 */
	public static byte[] db44(String ip, Fix p) {
		byte[] b = cat(new byte[21], bcd(time12(p.time)), bcd(degMin(p.lon)), bcd(degMin(p.lat)),
				new byte[] { (byte) p.speed, (byte) p.dir, 0, 0 }, bcd(String.format("%08d", p.mile / 100)),
				new byte[] { (byte) (p.alarm ? 0x40 : 0), (byte) (p.speed > 0 ? 0x80 : 0), (byte) (p.fixed ? 0x80 : 0),
						0 });
		return frame(0xA5, ip, b);
	}

	/** 登录应答0xBA：9字节为0xFF表示成功 */
	public static byte[] loginReply(boolean ok) {
		return frame(0xBA, "0.0.0.0", new byte[] { (byte) (ok ? 0xFF : 0x00) });
	}

	static final Charset GB = Charset.forName("GB2312");

	static String text(byte[] b, int from, int len) {
		return new String(b, from, len, GB).trim();
	}
}
