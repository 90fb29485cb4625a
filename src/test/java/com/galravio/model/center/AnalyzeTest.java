package com.galravio.model.center;

import static com.galravio.Support.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galravio.Support;
import com.galravio.vehcile.bean.Vehcile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import platform.Frames;
import platform.Frames.Fix;

/** 终端数据帧的解析：每种格式一组，然后是基站定位、时间规则、区域报警和分包 */
@RunWith(RobolectricTestRunner.class)
public class AnalyzeTest {
	DBProtocol_Center proto;

	@Before
	public void vehicles() {
		String[][] v = { { "10.1.0.1", "GPRS_A6" }, { "10.1.0.3", "GPRS_A01G" }, { "10.1.0.4", "GPRS_12" },
				{ "10.1.0.5", "GPRS_A5" } };
		for (String[] x : v) {
			Vehcile veh = new Vehcile();
			veh.sIpAddress = x[0];
			veh.TaxiNo = x[1];
			// Keyed by the same IP that the frames carry and that Analyze returns in fs.ip.
			app().AddNewVeh(x[0], veh);
		}
		proto = new DBProtocol_Center(app());
	}

	/**
	 * Builds a Fix in one call so each test can vary only the fields it checks. Time is written
	 * with a four-digit year, which most formats below report back as yy-MM-dd.
	 */
	static Fix fix(String time, double lat, double lon, int speed, int dir, int mile, boolean fixed, boolean alarm) {
		Fix f = new Fix();
		f.time = time;
		f.lat = lat;
		f.lon = lon;
		f.speed = speed;
		f.dir = dir;
		f.mile = mile;
		f.fixed = fixed;
		f.alarm = alarm;
		return f;
	}

	/**
	 * The shared fix has alarm and fixed both set, speed 60, heading 90 and mile 108000. Many
	 * assertions repeat these exact numbers, so changing P means changing those expectations too.
	 */
	static final Fix P = fix("2026-12-15 08:20:00", 22.54, 114.05, 60, 90, 108000, true, true);

	/**
	 * Shortcut for formats whose FieldContext is a Position_Center. The cast throws
	 * ClassCastException for any other kind.
	 */
	Position_Center pc(byte[] frame) {
		return (Position_Center) proto.Analyze(frame).FieldContext;
	}

	/**
	 * Time must match as an exact string, while lat and lon only need to agree to within 1e-4.
	 */
	static void position(Position_Center pc, String time, double lat, double lon) {
		assertEquals(time, pc.time);
		assertEquals(lat, pc.lat, 1e-4);
		assertEquals(lon, pc.lon, 1e-4);
	}

	@Test
	public void genericReportHemispheresAndF2Form() {
		FieldSet_Center fs = proto.Analyze(Frames.report80(0x80, "10.1.0.1", P));
		Position_Center pc = (Position_Center) fs.FieldContext;
		// 128 is the 0x80 passed to report80, so cmdKey is the frame's command byte as an unsigned
		// number.
		assertEquals(128, fs.cmdKey);
		assertEquals("10.1.0.1", fs.ip);
		position(pc, "26-12-15 08:20:00", 22.54, 114.05);
		assertEquals(60, pc.speed);
		assertEquals(90, pc.dir);
		assertEquals(108000, pc.mile);
		// Every flag in these state strings is followed by one space, so expectations end with a
		// trailing blank.
		assertEquals("已定位 GPS天线正常 主电源正常 ", pc.state);
		assertEquals("ACC开 油路正常 ", pc.veh_State);
		assertEquals("超速报警 ", pc.warn_State);
		assertTrue(pc.isWarn);
		// Southern and western fix with the alarm off and speed 0. Lat and lon must come back
		// negative, isWarn must be false and the vehicle state must read ACC off.
		Fix sw = fix("2026-12-15 08:20:00", -33.8688, -70.65, 0, 270, 0, true, false);
		pc = pc(Frames.report80(0x80, "10.1.0.1", sw));
		position(pc, "26-12-15 08:20:00", -33.8688, -70.65);
		assertFalse(pc.isWarn);
		assertEquals("ACC关 油路正常 ", pc.veh_State);
		// The F2 form decodes to the same cmdKey 128 and the same position as the 0x80 form.
		fs = proto.Analyze(Frames.reportF2("10.1.0.1", P));
		assertEquals(128, fs.cmdKey);
		position((Position_Center) fs.FieldContext, "26-12-15 08:20:00", 22.54, 114.05);
	}

	@Test
	public void terminalTypesPickTheirParsers() {
		Position_Center a01g = pc(Frames.reportA01G("10.1.0.3", P));
		assertEquals("已定位前门开 后门关 重车 ", a01g.state);
		assertEquals(108000, a01g.mile);
		position(a01g, "26-12-15 08:20:00", 22.54, 114.05);
		assertEquals("已定位", pc(Frames.report80(0x80, "10.1.0.4", P)).state);
		for (String ip : new String[] { "10.1.0.1", "10.1.0.3", "10.1.0.4" }) {// 0x82及其A01G、12型
			// 0x82 is 130. Every terminal type is expected to give the same alarm, position and
			// speed, and ip serves as the assert message to show which type failed.
			FieldSet_Center fs = proto.Analyze(Frames.report82(ip, P));
			Position_Center pc = (Position_Center) fs.FieldContext;
			assertEquals(130, fs.cmdKey);
			assertEquals(ip, "超速报警 ", pc.warn_State);
			assertTrue(pc.isWarn);
			position(pc, "26-12-15 08:20:00", 22.54, 114.05);
			assertEquals(60, pc.speed);
		}
	}

	@Test
	public void bubiaoReplayAndRollCallReply() {
		// The last argument marks the frame as a roll-call reply, which Analyze reports as
		// isDianMing (false here, true at the end of the test).
		FieldSet_Center fs = proto.Analyze(Frames.bubiao("10.1.0.2", "13800000002", P, false));
		Position_Center pc = (Position_Center) fs.FieldContext;
		assertFalse(fs.isDianMing);
		assertEquals("部标定位", pc.position_what);
		position(pc, "26-12-15 08:20:00", 22.54, 114.05);
		assertEquals(60, pc.speed);
		assertEquals(90, pc.dir);
		assertEquals(108000, pc.mile);
		// In this format state holds only the ACC flag; other formats put it in veh_State.
		assertEquals("ACC开 ", pc.state);
		assertEquals("超速报警 ", pc.warn_State);
		assertTrue(proto.Analyze(Frames.bubiao("10.1.0.2", "13800000002", P, true)).isDianMing);
	}

	@Test
	public void textAndBinaryTerminalReports() {
		for (byte[] f : new byte[][] { Frames.textReport("10.1.0.6", "13800000006", P, false),
				Frames.textReport("10.1.0.6", "13800000006", P, true),
				Frames.binaryReport("10.1.0.6", "13800000006", P) }) {
			Position_Center pc = pc(f);
			assertEquals("台庆定位", pc.position_what);
			position(pc, "2026-12-15 08:20:00", 22.54, 114.05);
			// The expected speed is a round trip through the 1.852 divisor: 60/1.852 ≈ 32.40
			// rounds to 32, and 32*1.852 ≈ 59.26 truncates to 59, not 60.
			assertEquals((int) (Math.round(60 / 1.852) * 1.852), pc.speed);
			assertEquals(90, pc.dir);
			// Only the leading 超速报警 and its space are compared, so whatever these formats add
			// after it is left unchecked.
			assertEquals("超速报警 ", pc.warn_State.substring(0, 5));
			assertTrue(pc.veh_State.startsWith("ACC开"));
		}
		Fix unfixed = fix("2026-12-15 01:20:00", 22.54, 114.05, 0, 0, 0, false, false);
		// With fixed false the binary report's state starts with 未定位.
		assertTrue(pc(Frames.binaryReport("10.1.0.6", "13800000006", unfixed)).state.startsWith("未定位"));
		// A device time of 01:20 survives unchanged in the text form, and a one-digit terminal
		// number still decodes.
		assertEquals("2026-12-15 01:20:00", pc(Frames.textReport("10.1.0.6", "1", unfixed, false)).time);
	}

	@Test
	public void hqReportWithItsThreeParts() {
		Position_Center pc = pc(Frames.hq("10.1.0.7", "13800000007", P, true));
		assertEquals("华强定位", pc.position_what);
		position(pc, "26-12-15 08:20:00", 22.54, 114.05);
		assertEquals("东经、北纬、定位", pc.state);
		assertEquals(90, pc.dir);
		// Here the divisor is 1.852*2: 60/3.704 ≈ 16.20 rounds to 16, and 16*3.704 ≈ 59.26
		// truncates to 59.
		assertEquals((int) (Math.round(60 / 1.852 / 2) * 1.852 * 2), pc.speed);
		assertEquals("车门开 ", pc.veh_State);
		// warn_State repeats the door text from veh_State, then two spaces, then the alarm.
		assertEquals("车门开  超速报警 ", pc.warn_State);
		// Mile is allowed to differ by 1 in this format, unlike the exact checks elsewhere.
		assertEquals(108000, pc.mile, 1);
	}

	@Test
	public void db44Report() {
		Position_Center pc = pc(Frames.db44("10.1.0.8", P));
		assertEquals("DB44定位", pc.position_what);
		position(pc, "26-12-15 08:20:00", 22.54, 114.05);
		assertEquals(60, pc.speed);
		assertEquals(90, pc.dir);
		assertEquals(108000, pc.mile);
		assertEquals("已定位 ", pc.state);
		assertEquals("ACC开 油路正常 ", pc.veh_State);
		assertEquals("超速报警 ", pc.warn_State);
	}

	@Test
	public void areaAlarmInAndOut() {
		// true builds an entry alarm and false an exit alarm. Both set warn_State to a whole
		// phrase with no trailing space.
		Position_Center in = pc(Frames.area("10.1.0.1", P, true));
		assertEquals("驶入区域报警", in.warn_State);
		assertTrue(in.isWarn);
		assertEquals("2026-12-15 08:20:00", in.time);
		assertEquals("驶出区域报警", pc(Frames.area("10.1.0.1", P, false)).warn_State);
	}

	@Test
	public void noFixA5ReportIsPlacedByBaseStations() throws Exception {
		// Must run before the reports below, whose position comes from the cell IDs and not from
		// the fix's 22.0/114.0.
		Support.lbs();
		Fix nofix = fix("2026-12-15 08:00:00", 22.0, 114.0, 0, 0, 500000, false, false);
		// With no fix, cell 4660/22136 yields 22.548, 114.061. Voltage and battery come back as
		// formatted strings.
		Position_Center pc = pc(Frames.reportA5("10.1.0.5", nofix, "4660", "22136", null));
		assertEquals(22.548, pc.lat, 1e-6);// 直接查到
		assertEquals(114.061, pc.lon, 1e-6);
		assertEquals("3.720V", pc.votage);
		assertEquals("85.0%", pc.battery);
		assertEquals("26-12-15 08:00:00", pc.time);
		// Read as hex, 9340/3B21 is 37696/15137, the cell that appears in decimal in the next two
		// calls and that resolves to 22.544, 114.059.
		pc = pc(Frames.reportA5("10.1.0.5", nofix, "9340", "3B21", null));// 先返回0,0,0,0,，再按十六进制重查
		assertEquals(22.544, pc.lat, 1e-6);
		assertEquals(114.059, pc.lon, 1e-6);
		// Three cells are weighted 60, 40 and 30. Cell 1/1 adds nothing to the sum or to the total
		// weight, so lat = (60*22.544 + 40*22.548)/100 = 22.5456.
		pc = pc(Frames.reportA5("10.1.0.5", nofix, "1", "1",
				new int[][] { { 37696, 15137, 60 }, { 4660, 22136, 40 }, { 1, 1, 30 } }));
		assertEquals((60 * 22.544 + 40 * 22.548) / 100, pc.lat, 1e-6);
		assertEquals((60 * 114.059 + 40 * 114.061) / 100, pc.lon, 1e-6);
	}

	@Test
	public void externalSignalTakesStrongestCellAndBbFixesItsTime() throws Exception {
		Support.lbs();
		// The signals are negative and the largest, -55 for cell 4660/22136, wins, even though
		// 37696/15137 appears twice. The position is therefore 22.548.
		FieldSet_Center fs = proto.Analyze(Frames.external("10.1.0.5", 0, new int[][] { { 37696, 15137, -90 },
				{ 1, 2, -80 }, { 4660, 22136, -55 }, { 3, 4, -70 }, { 37696, 15137, -100 }, { 5, 6, -60 } }));
		Position_Center pc = (Position_Center) fs.FieldContext;
		assertEquals(22.548, pc.lat, 1e-6);
		assertEquals("未定位", pc.state);
		// The time reply writes the time, as yy-MM-dd, into the same Position_Center object this
		// test still holds.
		proto.Analyze(Frames.timeReply("10.1.0.5", "2026-12-15 09:00:00"));
		assertEquals("26-12-15 09:00:00", pc.time);
		proto.Analyze(Frames.timeReply("10.1.0.5", "2026-12-15 10:00:00"));// 只修正一次
		assertEquals("26-12-15 09:00:00", pc.time);
	}

	@Test
	public void firstNoFixReportKeepsDeviceTimeLaterOnesUseTheClock() {
		Fix nofix = fix("2026-12-15 08:00:00", 22.0, 114.0, 0, 0, 0, false, false);
		byte[] f = Frames.reportA5("10.1.0.1", nofix, "12345", "67890123", null);// 43起为00 14
		assertEquals(0x14, f[44]);
		assertEquals("26-12-15 08:00:00", pc(f).time);
		// The second Analyze of the identical frame must carry the wall-clock time, with a
		// four-digit year, matched here up to the minute.
		String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		assertTrue(pc(f).time.startsWith(now));
	}

	@Test
	public void gpsSplitCutsJoinsAndKeepsTails() {
		byte[] a = Frames.report80(0x80, "10.1.0.1", P), b = Frames.report80(0x80, "10.1.0.2", P);
		GPSSplit split = new GPSSplit();
		// Twenty bytes are less than a frame, so nothing is emitted and the bytes wait for the
		// next call.
		split.SplitNewData(Arrays.copyOf(a, 20), hex(Arrays.copyOf(a, 20)));
		assertEquals(0, split.list.size());
		byte[] rest = Frames.cat(Arrays.copyOfRange(a, 20, a.length), b);// 接上前半帧，再加一整帧
		// The held half is completed first, then the whole second frame follows, giving two
		// entries in arrival order.
		split.SplitNewData(rest, hex(rest));
		assertEquals(2, split.list.size());
		assertTrue(Arrays.equals(a, split.list.get(0)));
		assertTrue(Arrays.equals(b, split.list.get(1)));
		byte[] next = Frames.cat(a, Arrays.copyOf(b, 10));// 两帧之后不再重复第二帧，留下不完整的尾部
		split.SplitNewData(next, hex(next));
		assertEquals(3, split.list.size());
		assertTrue(Arrays.equals(a, split.list.get(2)));
		byte[] tail = Arrays.copyOfRange(b, 10, b.length);
		split.SplitNewData(tail, hex(tail));
		assertEquals(4, split.list.size());
		assertTrue(Arrays.equals(b, split.list.get(3)));
		// Bytes 0 and 1 are 41, bytes 3-4 hold 0x0180 = 384 and the last byte is 13. All 384+5 =
		// 389 bytes must come out as one frame, so 0x80 has to be read as 128, not as the signed
		// byte -128.
		byte[] big = new byte[0x180 + 5];// 长度低字节大于127
		big[0] = big[1] = 41;
		big[3] = 1;
		big[4] = (byte) 0x80;
		big[big.length - 1] = 13;
		split.SplitNewData(big, hex(big));
		assertEquals(5, split.list.size());
		assertTrue(Arrays.equals(big, split.list.get(4)));
	}

	@Test
	public void doubleFieldIsLittleEndian() {
		byte[] b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(1.35).array();// 第7字节大于127
		// The bytes are given least significant first, and the exact value must come back
		// (tolerance 0).
		assertEquals(1.35, DBProtocol_Center.byteToDou(b), 0);
	}

	/**
	 * Masking with 0xFF keeps bytes above 127 as two hex digits. SplitNewData takes this array
	 * alongside the raw bytes, index for index.
	 */
	static String[] hex(byte[] b) {
		String[] s = new String[b.length];
		for (int i = 0; i < b.length; i++)
			s[i] = String.format("%02x", b[i] & 0xFF);
		return s;
	}
}
