/*
 * Builds outgoing command frames and turns incoming ones into position, status and alarm records
 * for vehicle terminals. Each frame built or parsed here starts with two 0x29 bytes, a command
 * byte, a two-byte big-endian length and a four-byte terminal address, and ends with an XOR check
 * byte and 0x0D; GetCMDBytes, GetCMDBytesForVehLogin and GetDianMing assemble such frames. Analyze
 * reads the command byte and address of an incoming frame, picks a parser by command and by the
 * vehicle's TaxiNo, and wraps the resulting Position_Center in a FieldSet_Center; bit-field bytes
 * become text through getStringSpit and Android string-array resources. Unlocated reports can
 * trigger blocking HTTP cell-tower lookups through singleGet and moreGet. The fields ip, pc, take,
 * time, firstMap and islocation carry state from one Analyze call to the next, so results depend
 * on the order in which frames arrive.
 */
package com.galravio.model.center;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.galravio.adapter.TreeNode;
import com.galravio.common.R;
import com.galravio.model.SouceModel;
import com.galravio.tool.DEBug;
import com.galravio.vehcile.bean.Vehcile;
import com.mc.tools.StreamTools;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DBProtocol_Center {
	
	/**
	 * Static, so every instance shares it; keyed by the dotted terminal address and written only
	 * when the hex-converted retry of a single-cell lookup still gets no reply, so it holds the
	 * last LAC, CELLID and MNC that could not be resolved for that terminal.
	 */
	public static Map<String, String> InfoMap = new HashMap<String, String>();
	
	/**
	 * Kept so isAo1G can reach the application object again; the constructor casts
	 * getApplicationContext() to SouceModel, so any other application class makes construction
	 * throw ClassCastException.
	 */
	private Context context;
	/**
	 * 资源
	 */
	private Resources res;
	/**
	 * 全局变量
	 */
	private SouceModel soucemodel;
	/**
	 * 车辆集合
	 */
	private Hashtable<String, Vehcile> vehSet;

	/**
	 * Caches the resources and the vehicle table reference once; Analyze looks terminals up in
	 * vehSet by the dotted address it reads from bytes 5 to 8 of each frame, so the table has to
	 * be keyed the same way.
	 */
	public DBProtocol_Center(Context context) {
		this.context = context;
		res = context.getResources();
		soucemodel = (SouceModel) context.getApplicationContext();
		vehSet = soucemodel.GetVehSet();
	}

	/**
	 * Filled from a frame whose command byte prints as "bb" while take is set: bytes 9 to 14 as
	 * two-digit hex joined with '-', ' ' and ':', then pushed into the Position_Center still held
	 * in pc.
	 */
	private String time = "";
	/**
	 * Raised whenever Analyze stamps a result with the local clock or builds a cell-tower result,
	 * and cleared by the next "bb" frame; it is the only link letting that later reply overwrite
	 * the time of the previous result.
	 */
	private boolean take = false;
	/**
	 * 定位
	 */
	private boolean islocation = true;
	/**
	 * 登陆时第一次定位，后面定位不需要更新数据库时间
	 */
	private Map<String, Boolean> firstMap = new HashMap<String, Boolean>();
	/**
	 * Dotted address of the frame most recently seen by Analyze or splitBuBiao; both overwrite it,
	 * and it keys vehSet, firstMap and InfoMap for the rest of the call.
	 */
	private String ip;
	/**
	 * Survives between calls: the position branch replaces it per frame and the "bb" handling
	 * writes its time later, so a result already handed out in a FieldSet_Center can still change.
	 */
	private Position_Center pc;
	
	/**
	 * Reassigned from the application context on each isAo1G call instead of being set by the
	 * constructor.
	 */
	SouceModel souceModel;
	
	/**
	 * Rounds coordinates to four decimal places before they are parsed back, e.g. 22.540933
	 * becomes 22.5409; df_int rounds to whole numbers.
	 */
	DecimalFormat df = new DecimalFormat("0.0000");
	DecimalFormat df_int = new DecimalFormat("0");
	/**
	 * format renders output timestamps and sdf reads the twelve-digit yyMMddHHmmss text that
	 * spitTQ2A assembles. SimpleDateFormat keeps mutable state, so one instance must not parse
	 * frames on several threads at once.
	 */
	SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");

	/**
	 * Writes the low 32 bits of obj most significant byte first; 300 becomes 00 00 01 2C, and
	 * higher bits of the long are dropped.
	 */
	public static ArrayList<Byte> DWORD(long obj) {
		ArrayList<Byte> result = new ArrayList<Byte>();
		result.add((byte) (obj >> 24 & 0xFF));
		result.add((byte) (obj >> 16 & 0xFF));
		result.add((byte) (obj >> 8 & 0xFF));
		result.add((byte) (obj & 0xFF));
		return result;
	}

	/**
	 * Keeps only the lowest byte, so 300 becomes 0x2C; GetCMDBytesForVehLogin uses it for
	 * per-parameter length bytes, which therefore carry values up to 255.
	 */
	ArrayList<Byte> DWORDto1(long obj) {
		ArrayList<Byte> result = new ArrayList<Byte>();
		result.add((byte) (obj & 0xFF));
		return result;
	}

	/**
	 * Two bytes, high first: 300 gives 01 2C. Used for the frame length field, so a size above
	 * 65535 loses its upper bits.
	 */
	ArrayList<Byte> DWORDto2(long obj) {
		ArrayList<Byte> result = new ArrayList<Byte>();
		result.add((byte) (obj>>8 & 0xFF));
		result.add((byte) (obj & 0xFF));
		return result;
	}

	/**
	 * Inverse of DWORD over obj[0..3]: 00 00 01 2C gives 300. The array needs at least four bytes;
	 * extra bytes are ignored.
	 */
	public static long UnDWORD(byte[] obj) {
		long result = 0;
		int r0 = obj[0] & 0xFF;
		int r1 = obj[1] & 0xFF;
		int r2 = obj[2] & 0xFF;
		int r3 = obj[3] & 0xFF;
		result += (r0 * 256 * 256 * 256);
		result += (r1 * 256 * 256);
		result += (r2 * 256);
		result += r3;
		return result;
	}
	
	/**
	 * Same pattern over three bytes: 01 00 00 gives 65536; spit80 reads its mileage this way.
	 */
	long UnDWORDto3(byte[] obj) {
		long result = 0;
		int r0 = obj[0] & 0xFF;
		int r1 = obj[1] & 0xFF;
		int r2 = obj[2] & 0xFF;
		result += (r0 * 256 * 256);
		result += (r1 * 256);
		result += r2;
		return result;
	}
	
	/**
	 * Two-byte big-endian read: 01 2C gives 300.
	 */
	long UnDWORDto2(byte[] obj) {
		long result = 0;
		int r0 = obj[0] & 0xFF;
		int r1 = obj[1] & 0xFF;
		result += (r0 * 256);
		result += r1;
		return result;
	}

	/**
	 * 获取BYTES数据,(下达授权数量)
	 * 
	 * @return
	 */
	public byte[] GetCMDBytesForVehLogin(long iDBCmdKey, String ip,
			String[] vehIps, String[] parms, int[] pType, int[] pLength) {
		// Frame layout: two 0x29 header bytes, the command's low byte, a two-byte length, four
		// address bytes, then per parameter one length byte and its encoded value, then an XOR
		// check byte and 0x0D. The parameter arrays run in parallel, so pType and pLength need at
		// least as many entries as parms.
		ArrayList<Byte> abyte = new ArrayList<Byte>();
		abyte.add((byte) 0x29); // 帧头
		abyte.add((byte) 0x29); // 帧头
		abyte.add((byte) (0xFF & iDBCmdKey)); // 命令字

		//给值
		int size =  6 +parms.length;  
		// The 6 counts the four address bytes, the check byte and the terminator; each parameter
		// adds one length byte plus its declared pLength, so lengths 4 and 8 give 6+2+12 = 20,
		// written 00 14. The sum uses declared lengths, so pLength[i] has to equal what
		// GetContextbytes produces (4 for type 2).
		for(int i=0;i<pLength.length;i++){
			 size = size + pLength[i];
		}

		//有效数据区长度
		abyte.addAll(DWORDto2(size)); 
		
		//中间数据区
		StringTokenizer st = new StringTokenizer(ip, ".");
		// The address needs four dot-separated decimal parts; fewer makes nextToken throw
		// NoSuchElementException, and values above 255 wrap on the byte cast.
		abyte.add((byte)Long.parseLong(st.nextToken()));
		abyte.add((byte)Long.parseLong(st.nextToken()));
		abyte.add((byte)Long.parseLong(st.nextToken()));
		abyte.add((byte)Long.parseLong(st.nextToken()));
		
		ArrayList<Byte> aContext = new ArrayList<Byte>();
		ArrayList<Byte> con;
		// A parameter whose type encodes to nothing (anything other than 1 or 2) contributes
		// neither a length byte nor data.
		for (int i=0;i<parms.length;i++) {
			con = GetContextbytes(pLength[i],pType[i],parms[i]);
			if(con.size()>0){
				aContext.addAll(DWORDto1(pLength[i]));
				aContext.addAll(con);
			}
		}

		///抄数据区
		abyte.addAll(aContext);
		//校验
		byte check = 0x00;
		// The XOR covers every byte added so far, headers included; the two 0x29 bytes cancel, so
		// the check equals the XOR of the command byte through the last payload byte.
		for (int i = 0; i < abyte.size(); i++) {
			check ^= abyte.get(i);
		}
		abyte.add(check); // 校验码
		abyte.add((byte) 0x0d); // 终止符
		byte[] a = new byte[abyte.size()];
		for (int i = 0; i < abyte.size(); i++) {
			a[i] = abyte.get(i);
		}
		return a;
	}
	public byte[] GetCMDBytes(long iDBCmdKey, String ip, String[] parms,
			int[] pType, int[] pLength) {
		// Same frame as the login variant, but each value fills a fixed 20-byte slot padded with
		// spaces and no per-value length byte is sent; pLength only reaches GetContextbytes.
		ArrayList<Byte> abyte = new ArrayList<Byte>();
		abyte.add((byte) 0x29); // 帧头
		abyte.add((byte) 0x29); // 帧头
		abyte.add((byte) (0xFF & iDBCmdKey)); // 命令字

		// 给值
		int size = 6 + parms.length * 20;
		// 6 plus 20 per value: two values give 46, written 00 2E. The field assumes each encoded
		// value is at most 20 bytes; a longer one is copied whole.
		abyte.addAll(DWORDto2(size)); // 有效数据区长度
		// 中间数据区
		StringTokenizer st = new StringTokenizer(ip, ".");
		abyte.add((byte) Long.parseLong(st.nextToken()));
		abyte.add((byte) Long.parseLong(st.nextToken()));
		abyte.add((byte) Long.parseLong(st.nextToken()));
		abyte.add((byte) Long.parseLong(st.nextToken()));

		// 固定20长度
		ArrayList<Byte> aContext = new ArrayList<Byte>();
		for (int i = 0; i < parms.length; i++) {
			ArrayList<Byte> con = GetContextbytes(pLength[i], pType[i],
					parms[i]);
			// Padding starts at the encoded size, so "AB" becomes 41 42 followed by eighteen 0x20
			// bytes.
			for (int x = con.size(); x < 20; x++) {
				con.add((byte) 0x20);
			}
			aContext.addAll(con);
		}

		// 抄数据区
		abyte.addAll(aContext);

		// 校验
		byte check = 0x00;
		for (int i = 0; i < abyte.size(); i++) {
			check ^= abyte.get(i);
		}
		abyte.add(check); // 校验码
		abyte.add((byte) 0x0d); // 终止符
		byte[] a = new byte[abyte.size()];
		for (int i = 0; i < abyte.size(); i++) {
			a[i] = abyte.get(i);
		}
		return a;
	}

	/**
	 * 获取不同数据类型数据
	 * 
	 * @param length 长度
	 * @param type 类型
	 * @param str 值
	 * @return byte 类型值
	 */
	public static ArrayList<Byte> GetContextbytes(int length,int type,String str) {
		// Type 1 gives the GB2312 bytes of str, type 2 the four big-endian bytes of
		// Integer.parseInt(str), any other type an empty list; length does not affect the result.
		// A non-numeric string with type 2 throws NumberFormatException to the caller.
		ArrayList<Byte> contextArrary = new ArrayList<Byte>();
		switch (type) {
		case 1:// String
			contextArrary.addAll(StrToAscii(str));
			break;
		case 2:// int
			contextArrary.addAll(DWORD(Integer.parseInt(str)));
			break;
		default:
			break;
		}
		return contextArrary;
	}

	/**
	 * 获取不同数据类型数据
	 * 
	 * @param type 类型
	 * @param buffer 数据
	 * @return 类型值
	 */
	public static Object GetContextObj(int type, byte[] buffer) {
		// Type 2 reads four big-endian bytes, type 4 eight little-endian IEEE 754 bytes, type 5
		// the lowest bit of the first byte. An unknown type returns the plain Object created
		// first, so callers need to check the runtime type before casting.
		Object obj = new Object();
		
		switch (type) {
		case 1:// String
			obj = AsciiToStr(buffer);
			break;
		case 4:// double
			obj = byteToDou(buffer);
			break;
		case 2:// int
			obj = (int)UnDWORD(buffer);
			break;
		case 5:// boolean
			obj = byteToBoolean(buffer);
			
			break;
		default:
			break;
		}
		return obj;
	}
	
	
	/**
	 * 将字符串转换ASICC
	 * @param str
	 * @return 回馈数据类型
	 */
	static ArrayList<Byte> StrToAscii(String str) {
		// ASCII characters take one byte and Chinese characters two in GB2312, so the list can be
		// longer than str.length(); if the charset is missing the trace is printed and an empty
		// list returned.
		ArrayList<Byte> asclist = new ArrayList<Byte>();
		try {
			byte[] bbtes = str.getBytes("GB2312");
			for (byte b : bbtes) {
				asclist.add(b);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return asclist;
	}
	
	
	
	public static String AsciiToStr(byte[] tRecvCount)
	{
		// trim() strips leading and trailing characters up to U+0020, which removes space padding
		// like that added by GetCMDBytes as well as control bytes.
		String nRcvString = "123";
		try {
			nRcvString = new String(tRecvCount, "GB2312");
		} catch (UnsupportedEncodingException e) {
			
			
		}
		return  nRcvString.trim();
	}
	
	
	public static double byteToDou(byte[] b) {	
		// Assembles b[0..7] least significant byte first and reinterprets the bits as a double: 00
		// 00 00 00 00 00 F0 3F gives 0x3FF0000000000000, which is 1.0. b[7] is shifted unmasked,
		// but its sign-extension bits fall outside the 64-bit value.
		long lon = b[0] & 0xFF;
		lon |=((long)(b[1]&0xFF)<<8);
		lon &=0xFFFFL;
		lon |=((long)(b[2]&0xFF)<<16);
		lon &=0xFFFFFFL;
		lon |=((long)(b[3]&0xFF)<<24);
		lon &=0xFFFFFFFFL;
		lon |=((long)(b[4]&0xFF)<<32);
		lon &=0xFFFFFFFFFFL;
		lon |=((long)(b[5]&0xFF)<<40);
		lon &=0xFFFFFFFFFFFFL;
		lon |=((long)(b[6]&0xFF)<<48);
		lon |=((long)b[7]<<56);
		return Double.longBitsToDouble(lon);
	}
	
	public double byteToDou4(byte[] b) {
		// Builds only a 32-bit little-endian value before longBitsToDouble; b[3] is not masked, so
		// a byte of 0x80 or more fills the upper 32 bits with ones.
		long lon = b[0] & 0xFF;
		lon |=((long)(b[1]&0xFF)<<8);
		lon &=0xFFFFL;
		lon |=((long)(b[2]&0xFF)<<16);
		lon &=0xFFFFFFL;
		lon |=((long)b[3]<<24);
		return Double.longBitsToDouble(lon);
	}
	
	public static boolean byteToBoolean(byte[] b){
		// Only bit 0 of the first byte counts: 0x03 is true, 0x02 false.
		return ((b[0]&1)==0x1);
	}
	
	/**
	 * 区分司机门终端和客流终端；如果是1为客流终端
	 * 
	 * @param ip
	 * @return 0不满足条件，1为客流终端，2为12型终端
	 */
	int isAo1G(String ip) {
		// Looks the address up in the application's vehicle table on every call: TaxiNo
		// "GPRS_A01G型" or "GPRS_A01G" gives 1, "GPRS_12型" or "GPRS_12" gives 2, any other value or
		// an unknown address gives 0. Analyze uses this to choose between the spitA01G_*, *_12E
		// and plain spit80/spit82 parsers.
		int result = 0;
		souceModel = ((SouceModel) context.getApplicationContext());
		Vehcile veh = souceModel.GetVehSet().get(ip);
		if (veh != null
				&& (veh.TaxiNo.equals("GPRS_A01G型") || veh.TaxiNo
						.equals("GPRS_A01G")))
			result = 1;
		else if(veh != null
				&& (veh.TaxiNo.equals("GPRS_12型") || veh.TaxiNo
						.equals("GPRS_12")))
			result = 2;
		else
			result = 0;
		return result;
	}

	/**
	 * 将byte[] 转为16进制字符串的函数
	 * 
	 * @param data
	 * @return
	 */
	public String toHexString(byte[] data) {
		// Each byte becomes two lower-case hex digits and a space, e.g. 29 0A gives "29 0a ".
		// Analyze splits this on spaces so data[i] is byte i, which is why its comparisons use
		// lower-case text such as "aa", "bb" and "f2".
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			int n = data[i] & 0xff;
			if (n > 15) {
				sb.append(Integer.toHexString(n) + " ");
			} else {
				sb.append("0" + Integer.toHexString(n) + " ");
			}
		}
		return sb.toString();
	}
	
	public char parse(byte b){
		// The byte is sign-extended into the char, so values below 0x80 map to the same ASCII
		// character (0x41 gives 'A'); the base-station text of item 0x0024 is rebuilt this way.
		char a=(char)b;
		return a;
	}
	
	/**
	 * 单基站模式
	 * @param lag 基站=区号
	 * @param lng 小区号
	 * @param net 搜索号
	 * @return
	 */
	private String singleGet(String lag, String lng, String net) {
		// Returns null when any argument is empty, the status is not 200 or the request throws;
		// otherwise the whole body as text, which Analyze splits on commas taking longitude from
		// field 0 and latitude from field 1. The call blocks on the network, and Android rejects
		// network calls on the main thread, so Analyze has to run on a worker thread whenever a
		// lookup can happen.
		String s = null;
		if (TextUtils.isEmpty(lag) || TextUtils.isEmpty(lng) || TextUtils.isEmpty(net))
			return s;
		// 1.拼接请求路径，创建HttpClient对象，创建HttpGet对象，并执行
		HttpClient client = new DefaultHttpClient();
		// Arguments are put into the query string without encoding, so they must already be
		// URL-safe text such as plain digits.
		String uri = "http://" + res.getString(R.string.lbs_server) + "/LbsMulti/v1.json?LAC=" + lag + "&CELLID=" + lng + "&MNC=" + net;
		HttpGet httpGet = new HttpGet(uri);
		try {
			HttpResponse response = client.execute(httpGet);

			if (response.getStatusLine().getStatusCode() == 200) {
				// 获得服务器返回的集合
				InputStream is = response.getEntity().getContent();
				// 将流中的数据，转成字符串
				s = StreamTools.readFromStream(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shutting the connection manager down in finally releases the client's connections on
			// every path, including a non-200 reply or an exception.
			client.getConnectionManager().shutdown();
		}
		return s;
	}
	
	/**
	 * 多基站模式
	 * @param jizhan 主系统
	 * @param number 基站数量
	 * @param singnal 各基站信息
	 * @return
	 */
	private String moreGet(String jizhan, String number, String singnal) {
		// Multi-cell form of singleGet with the same null rules; the three values are joined with
		// '@' into one MoreLBS parameter, the last being the "lac,cid,strength;..." list Analyze
		// builds.
		String s = null;
		if (TextUtils.isEmpty(jizhan) || TextUtils.isEmpty(number) || TextUtils.isEmpty(singnal))
			return s;
		// 1.拼接请求路径，创建HttpClient对象，创建HttpGet对象，并执行
		HttpClient client = new DefaultHttpClient();
		String uri = "http://" + res.getString(R.string.lbs_server) + "/LbsMulti/v1.json?MoreLBS=" + jizhan + "@" + number + "@" + singnal;
		HttpGet httpGet = new HttpGet(uri);
		try {
			HttpResponse response = client.execute(httpGet);

			if (response.getStatusLine().getStatusCode() == 200) {
				// 获得服务器返回的集合
				InputStream is = response.getEntity().getContent();
				// 将流中的数据，转成字符串
				s = StreamTools.readFromStream(is);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return s;
	}
	
	
	/**
	 * 分包解析
	 * 
	 * @param buff
	 * @return FieldSet_Center
	 */
	public FieldSet_Center Analyze(byte[] buff) {
		// Reset for each frame; it turns false only when a position report's state text has no
		// token containing 未定位, which skips the timestamp rules further down.
		islocation = true;
		FieldSet_Center fieldSet = new FieldSet_Center();
		try {
			// data mirrors buff as hex text for the comparisons below; bytes 5 to 8 are read as
			// the address, so a frame shorter than nine bytes throws into the outer catch and
			// returns a FieldSet_Center with default values.
			String str = toHexString(buff);
			String[] data = str.split(" ");
			StringBuffer sb1 = new StringBuffer();
			sb1.append(setInt(buff[5] & 0xFF));
			sb1.append(".");
			sb1.append(setInt(buff[6] & 0xFF));
			sb1.append(".");
			sb1.append(setInt(buff[7] & 0xFF));
			sb1.append(".");
			sb1.append(setInt(buff[8] & 0xFF));
			ip = sb1.toString();
			// Marks an address as new the first time it appears; the timestamp rules read this
			// once and store false, so the first-frame exception applies once per address and
			// instance.
			if(firstMap.get(ip) == null)
				firstMap.put(ip, true);
			if(ip.equals("203.0.113.45"))
				System.out.print("----");
			// A "bb" frame rewrites time only while take is set, and writes it into the
			// Position_Center still held in pc, i.e. the one returned for an earlier frame.
			if (data[2].equals("bb") && take) {// 授权返回下达定位
				take = false;
				time = data[9] + "-" + data[10] + "-" + data[11] + " " + data[12]
						+ ":" + data[13] + ":" + data[14];
				if(pc != null)
					pc.time = time;
			}
			// Command byte as 0 to 255. Key 169 makes the method return null, keys 227 and 224
			// skip parsing and only test byte 5 for a login answer, and every other key enters the
			// parsing branch.
			long key = (buff[2] & 0xFF);
			fieldSet.cmdKey = key;
			// Callers have to cope with a null return for this key.
			if (fieldSet.cmdKey == 169) { // 接收到下达定位命令
				fieldSet = null;
			} else if (fieldSet.cmdKey != 227 && fieldSet.cmdKey != 224) {// 正常返回数据
				StringBuffer sb = new StringBuffer();
				sb.append(setInt(buff[5] & 0xFF));
				sb.append(".");
				sb.append(setInt(buff[6] & 0xFF));
				sb.append(".");
				sb.append(setInt(buff[7] & 0xFF));
				sb.append(".");
				sb.append(setInt(buff[8] & 0xFF));
				fieldSet.ip = sb.toString();
				// For key 186 a byte 9 of 0xFF marks a successful login.
				if (fieldSet.cmdKey == 186) {
					if ((buff[9] & 0xFF) == 255) {
						fieldSet.isLoginSuc = true;
					}
				}
				// Such a frame has command 0xAA and byte 9 equal to 0x14, so none of the key-170
				// sub-cases below match and the result built here stays. Six cells follow in
				// five-byte groups (two-byte LAC, two-byte cell id, strength byte), the first
				// starting at byte 26; byte 24 is sent as the network code.
				if (data[2].equals("aa") && data[9].equals("14")) {// 外部信号
					pc = new Position_Center();
                      
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
					 String date = df.format(new Date());// new Date()为获取当前系统时间
					int a1 = Integer.parseInt(data[24], 16);
					String net = a1 + "";//运营商
					int sing1 = 0;
					int sing2 = 0;
					int sing3 = 0;
					int sing4 = 0;
					int sing5 = 0;
					int sing6 = 0;
					
					String sin1 = "";//基站1强度
					// The swap through placeholder digits inverts only the significant bits of the
					// strength byte: 0x1A is 11010, inverted 00101 = 5, plus 1 gives 6, and
					// (113-6)/2 = 53. A strength of 00 leaves the value at 0.
					if(!data[30].equals("00")){
						sin1= Integer.toBinaryString(Integer.parseInt(data[30], 16));
						sin1 = sin1.replace("0", "2");
						sin1 = sin1.replace("1", "3");
						sin1 = sin1.replace("2", "1");
						sin1 = sin1.replace("3", "0");
						int a = Integer.parseInt(sin1, 2)+1;
						sing1=(113-a)/2;
					}
					String sin2 = "";
					if(!data[35].equals("00")){
						sin2= Integer.toBinaryString(Integer.parseInt(data[35], 16));
						sin2 = sin2.replace("0", "2");
						sin2 = sin2.replace("1", "3");
						sin2 = sin2.replace("2", "1");
						sin2 = sin2.replace("3", "0");
						int b = Integer.parseInt(sin2, 2)+1;
						sing2=(113-b)/2;
					}
					String sin3 = "";
					if(!data[40].equals("00")){
						sin3= Integer.toBinaryString(Integer.parseInt(data[40], 16));
						sin3 = sin3.replace("0", "2");
						sin3 = sin3.replace("1", "3");
						sin3 = sin3.replace("2", "1");
						sin3 = sin3.replace("3", "0");
						int c = Integer.parseInt(sin3, 2)+1;
						sing3=(113-c)/2;
					}
					String sin4 = "";
					if(!data[45].equals("00")){
						sin4 = Integer.toBinaryString(Integer.parseInt(data[45], 16));
						sin4 = sin4.replace("0", "2");
						sin4 = sin4.replace("1", "3");
						sin4 = sin4.replace("2", "1");
						sin4 = sin4.replace("3", "0");
						int d = Integer.parseInt(sin4, 2)+1;
						sing4=(113-d)/2;
					}
					
					String sin5 = "";
					if(!data[50].equals("00")){
						sin5 = Integer.toBinaryString(Integer.parseInt(data[50], 16));
						sin5 = sin5.replace("0", "2");
						sin5 = sin5.replace("1", "3");
						sin5 = sin5.replace("2", "1");
						sin5 = sin5.replace("3", "0");
						int e = Integer.parseInt(sin5, 2)+1;
						sing5=(113-e)/2;
					}
					
					String sin6 = "";
					if(!data[55].equals("00")){
						sin6 = Integer.toBinaryString(Integer.parseInt(data[55], 16));
						sin6 = sin6.replace("0", "2");
						sin6 = sin6.replace("1", "3");
						sin6 = sin6.replace("2", "1");
						sin6 = sin6.replace("3", "0");
						int f = Integer.parseInt(sin6, 2)+1;
						sing6=(113-f)/2;
					}

					//解析出6个强度的大小
					StringBuffer lac = new StringBuffer();
					StringBuffer cellid = new StringBuffer();
					int[] num = new int[6];
					num[0] = sing1;
					num[1] = sing2;
					num[2] = sing3;
					num[3] = sing4;
					num[4] = sing5;
					num[5] = sing6;
					 // Linear search for the strongest cell; ties keep the earlier cell because
					 // the comparison is strict, and when every strength is 0 the first cell is
					 // used.
					 int tmp = num[0]; // 将数组的第一个元素赋值给tmp
					 int index = 0;
					   for (int i = 0; i < num.length; i++) {
					      if (tmp < num[i]) {
					         tmp = num[i];
					         index = i;
					      }
					   }
					//截取强度最大的基站
					   if(index == 0){
						   // LAC and cell id are two bytes each read as hex and sent in decimal:
						   // 25 cc gives 0x25CC = 9676.
						   String an = data[26] + data[27];
							int a = Integer.parseInt(an, 16);
							String cell = data[28] + data[29];
							int d = Integer.parseInt(cell, 16);
							lac.append(a);
							cellid.append(d);
					   }else if(index == 1){
						   String an1 = data[31] + data[32];
							int a = Integer.parseInt(an1, 16);
							String cell1 = data[33] + data[34];
							int d = Integer.parseInt(cell1, 16);
							lac.append(a);
							cellid.append(d);
					   }else if(index == 2){
						   String an2 = data[36] + data[37];
							int a = Integer.parseInt(an2, 16);
							String cell2 = data[38] + data[39];
							int d = Integer.parseInt(cell2, 16);
							lac.append(a);
							cellid.append(d);
					   }else if(index == 3){
						   String an3 = data[41] + data[42];
							int a = Integer.parseInt(an3, 16);
							String cell3 = data[43] + data[44];
							int d = Integer.parseInt(cell3, 16);
							lac.append(a);
							cellid.append(d);
					   }else if(index == 4){
						   String an4 = data[46] + data[47];
							int a = Integer.parseInt(an4, 16);
							String cell4 = data[48] + data[49];
							int d = Integer.parseInt(cell4, 16);
							lac.append(a);
							cellid.append(d);
					   }else if(index == 5){
						   String an5 = data[51] + data[52];
							int a = Integer.parseInt(an5, 16);
							String cell5 = data[53] + data[54];
							int d = Integer.parseInt(cell5, 16);
							lac.append(a);
							cellid.append(d);
					   }
					   
					   // Coordinates come from the first two comma fields stripped of everything
					   // but digits, '.' and '-': a reply "113.25,23.13,..." sets lon 113.25 and
					   // lat 23.13, and an empty field leaves that coordinate unchanged. A reply
					   // without a comma makes resul[1] throw into the outer catch.
					   String result = singleGet(lac.toString(), cellid.toString(), net);
						if(result != null){
							String[] resul = result.split(",");
							String la = resul[0].replaceAll("[^0-9.\\-]", "");
							String la1 = resul[1].replaceAll("[^0-9.\\-]", "");
							
							if(!"".equals(la)){
								pc.lon = Double.parseDouble(la);//经度
							}
							if(!"".equals(la1)){
								pc.lat = Double.parseDouble(la1);//纬度
							}
						}
					
					// The result is stamped with the local clock and marked unlocated; take is
					// raised so a following "bb" frame can replace the time.
					take = true;
					pc.state = "未定位";
					pc.ip = sb.toString();
					pc.time = date;
					pc.speed = 0;
					pc.dir = 0;

					fieldSet.FieldContext = pc;
				}
				// Position reports: keys 128, 129 and 133, plus frames whose command prints as
				// "f2", which are rewritten to key 128 and parsed the same way.
				if (fieldSet.cmdKey == 128 || fieldSet.cmdKey == 133 // 回发定位数据
						|| fieldSet.cmdKey == 129 || data[2].equals("f2")) { // 防止dx下发断位数据
					if (data[2].equals("f2")) {
						fieldSet.cmdKey = 128;
						// Bytes 10 to 14 keep only their decimal digits; a byte whose two hex
						// digits are both letters, such as "ab", becomes empty and the method
						// returns at once with key 128 and no FieldContext.
						String splete1 = data[10].replaceAll("[^0-9]", "");
						String splete2 = data[11].replaceAll("[^0-9]", "");
						String splete3 = data[12].replaceAll("[^0-9]", "");
						String splete4 = data[13].replaceAll("[^0-9]", "");
						String splete5 = data[14].replaceAll("[^0-9]", "");
					if("".equals(splete1)||"".equals(splete2)||"".equals(splete3)
							||"".equals(splete4)||"".equals(splete5)){
							return fieldSet;
					}
					}
					
					// getKindData reads time, coordinates, speed and direction from the shared
					// layout at bytes 9 to 26; the model-specific parser supplies only state and
					// alarm text, and pc1's values are copied into pc afterwards.
					Position_Center pc1 = getKindData(buff);
					// 区分ao1g
					int type = isAo1G(fieldSet.ip);
					if (type == 1) {
						pc = spitA01G_80(buff);
					} else if(type == 2) {
						pc = spit80_12E(buff);
					}else{
						pc = spit80(buff);
					}
					
					// The cell-lookup branch runs only if some space-separated token of the state
					// text contains 未定位; the parsers build that text from string resources, so the
					// resource wording decides which path is taken.
					String ss = pc.getState();
					String[] da = ss.split(" ");
					String sb5 ="";
					for (int i = 0; i < da.length; i++) {
						if(da[i].contains("未定位")){
							
							sb5 = da[i];
						}
					}
					
					//解析出基站定位
					if(sb5.contains("未定位")){
						// is stays true unless the multi-cell lookup below returns coordinates, in
						// which case the single-cell lookup is skipped.
						boolean is = true;
						// 多包
						if (buff.length > 45) {
							Map<String, byte[]> item = new HashMap<String, byte[]>();
							// From byte 43 the payload is a chain of items: a two-byte length L,
							// then L bytes starting with a two-byte key, then one byte that is
							// skipped. Keys are stored as Arrays.toString of their signed bytes,
							// so key 00 24 becomes "[0, 36]". With L = 6 at byte 43 the next item
							// starts at 43+2+6+1 = 52, and a later item with the same key replaces
							// an earlier one.
							int i = 43;
							int length;
							while (i < buff.length - 2) {
								length = ((buff[i] & 0xFF) << 8) + (buff[i + 1] & 0xFF);
								// Stops at an item that would run past the end; a length below 2
								// instead makes the content array size negative and throws into
								// the outer catch.
								if (i + 2 + length > buff.length)
									break;
								byte[] key2 = new byte[2];
								System.arraycopy(buff, i + 2, key2, 0, key2.length);
								byte[] content = new byte[length - 2];
								System.arraycopy(buff, i + 4, content, 0, content.length);

								String st = Arrays.toString(key2);
								item.put(st, content);
								i += (2 + length + 1);
							}
							// Only keys 0x0024, 0x0004 and 0x0008 are read from the collected
							// items.
							byte[] dx1 = item.get("[0, 36]"); //基站
							byte[] dx2 = item.get("[0, 4]");  //电压
							byte[] dx3 = item.get("[0, 8]");  //电量
							StringBuilder sbb = new StringBuilder();
							StringBuilder sbb1 = new StringBuilder();
							StringBuilder sbb2 = new StringBuilder();
							
							String network = "";
							String lag =  "";
							String lng =  "";
							int lat = 0 ;
							int lnt = 0;
							
							// The whole multi-cell path sits inside a try with an empty catch, so
							// any failure there leaves is true and falls through to the
							// single-cell path.
							if(vehSet != null){
								try {
									
									//区分车辆的类型
									Vehcile vehcile = vehSet.get(ip);						
									if (vehcile != null) {
										TreeNode node = new TreeNode(vehcile);
										if (node != null){
											//基站定位
											String dat = node.getVehcile().TaxiNo;
											// Only TaxiNo values containing GPRS_A5 or gprs_a5
											// take this path; here A5E is excluded by exact match,
											// while the single-cell path below excludes any TaxiNo
											// containing it.
											if(dat != null && (dat.contains("GPRS_A5") || dat.contains("gprs_a5"))
													&& !dat.equals("GPRS_A5E") && !dat.equals("gprs_a5e")){
												if (data.length > 80) {
													StringBuilder all = new StringBuilder();
													String zhannum = null;
													String hao = null;
													// Finds the first "00" followed by "a9" in the hex
													// text; the fourth byte after it is sent as the
													// system number and the fifth as the cell count,
													// parsed as decimal text, so a count byte "0a"
													// throws, is swallowed and leaves the list empty.
													for (int i1 = 0; i1 < data.length; i1++) {
														if(data[i1].equals("00") && 
														(data[i1+1].equals("A9") ||data[i1+1].equals("a9"))){
															//主基站
															new StringBuilder(data[i1-2]+data[i1-1]).toString();
															new StringBuilder(data[i1+2]+data[i1+3]).toString();
															 hao = data[i1+4];//主系统
															 zhannum = data[i1+5];//基站数量
															/**
															 * 基站信息分为以下几个格式
															 * 一基站
															 */
															if(null != zhannum && !"".equals(zhannum)){
																//一基站
																try {
																		// Each cell is five bytes after the count: two-byte
																		// LAC, two-byte cell id and a strength byte, all
																		// converted from hex to decimal and joined as
																		// "lac,cid,strength" with ';' between cells. One
																		// cell 25 cc 0f a0 1e gives "9676,4000,30"; counts
																		// outside 1 to 6 leave the list empty.
																		int len = Integer.parseInt(zhannum);
																		if(len == 1){
																			//一基站
																			int qu = Integer.parseInt(data[i1+6]+data[i1+7],16);
																			int ta = Integer.parseInt(data[i1+8]+data[i1+9],16);
																			int qiang = Integer.parseInt(data[i1+10],16);
																			all.append(qu+","+ta+","+qiang);
																		}else if(len == 2){
																			//二基站
																			int qu = Integer.parseInt(data[i1+6]+data[i1+7],16);
																			int ta = Integer.parseInt(data[i1+8]+data[i1+9],16);
																			int qiang = Integer.parseInt(data[i1+10],16);
																			int qu1 = Integer.parseInt(data[i1+11]+data[i1+12],16);
																			int ta1 = Integer.parseInt(data[i1+13]+data[i1+14],16);
																			int qiang1 = Integer.parseInt(data[i1+15],16);
																			all.append(qu+","+ta+","+qiang+";");
																			all.append(qu1+","+ta1+","+qiang1);
																		}else if(len == 3){
																			int qu = Integer.parseInt(data[i1+6]+data[i1+7],16);
																			int ta = Integer.parseInt(data[i1+8]+data[i1+9],16);
																			int qiang = Integer.parseInt(data[i1+10],16);
																			int qu1 = Integer.parseInt(data[i1+11]+data[i1+12],16);
																			int ta1 = Integer.parseInt(data[i1+13]+data[i1+14],16);
																			int qiang1 = Integer.parseInt(data[i1+15],16);
																			int qu2 = Integer.parseInt(data[i1+16]+data[i1+17],16);
																			int ta2 = Integer.parseInt(data[i1+18]+data[i1+19],16);
																			int qiang2 = Integer.parseInt(data[i1+20],16);
																			all.append(qu+","+ta+","+qiang+";");
																			all.append(qu1+","+ta1+","+qiang1+";");
																			all.append(qu2+","+ta2+","+qiang2);
																		}else if(len == 4){
																			int qu = Integer.parseInt(data[i1+6]+data[i1+7],16);
																			int ta = Integer.parseInt(data[i1+8]+data[i1+9],16);
																			int qiang = Integer.parseInt(data[i1+10],16);
																			int qu1 = Integer.parseInt(data[i1+11]+data[i1+12],16);
																			int ta1 = Integer.parseInt(data[i1+13]+data[i1+14],16);
																			int qiang1 = Integer.parseInt(data[i1+15],16);
																			int qu2 = Integer.parseInt(data[i1+16]+data[i1+17],16);
																			int ta2 = Integer.parseInt(data[i1+18]+data[i1+19],16);
																			int qiang2 = Integer.parseInt(data[i1+20],16);
																			int qu3 = Integer.parseInt(data[i1+21]+data[i1+22],16);
																			int ta3 = Integer.parseInt(data[i1+23]+data[i1+24],16);
																			int qiang3 = Integer.parseInt(data[i1+25],16);
																			all.append(qu+","+ta+","+qiang+";");
																			all.append(qu1+","+ta1+","+qiang1+";");
																			all.append(qu2+","+ta2+","+qiang2+";");
																			all.append(qu3+","+ta3+","+qiang3);
																		}else if(len == 5){
																			int qu = Integer.parseInt(data[i1+6]+data[i1+7],16);
																			int ta = Integer.parseInt(data[i1+8]+data[i1+9],16);
																			int qiang = Integer.parseInt(data[i1+10],16);
																			int qu1 = Integer.parseInt(data[i1+11]+data[i1+12],16);
																			int ta1 = Integer.parseInt(data[i1+13]+data[i1+14],16);
																			int qiang1 = Integer.parseInt(data[i1+15],16);
																			int qu2 = Integer.parseInt(data[i1+16]+data[i1+17],16);
																			int ta2 = Integer.parseInt(data[i1+18]+data[i1+19],16);
																			int qiang2 = Integer.parseInt(data[i1+20],16);
																			int qu3 = Integer.parseInt(data[i1+21]+data[i1+22],16);
																			int ta3 = Integer.parseInt(data[i1+23]+data[i1+24],16);
																			int qiang3 = Integer.parseInt(data[i1+25],16);
																			int qu4 = Integer.parseInt(data[i1+26]+data[i1+27],16);
																			int ta4 = Integer.parseInt(data[i1+28]+data[i1+29],16);
																			int qiang4 = Integer.parseInt(data[i1+30],16);
																			all.append(qu+","+ta+","+qiang+";");
																			all.append(qu1+","+ta1+","+qiang1+";");
																			all.append(qu2+","+ta2+","+qiang2+";");
																			all.append(qu3+","+ta3+","+qiang3+";");
																			all.append(qu4+","+ta4+","+qiang4);
																		}else if(len == 6){
																			int qu = Integer.parseInt(data[i1+6]+data[i1+7],16);
																			int ta = Integer.parseInt(data[i1+8]+data[i1+9],16);
																			int qiang = Integer.parseInt(data[i1+10],16);
																			int qu1 = Integer.parseInt(data[i1+11]+data[i1+12],16);
																			int ta1 = Integer.parseInt(data[i1+13]+data[i1+14],16);
																			int qiang1 = Integer.parseInt(data[i1+15],16);
																			int qu2 = Integer.parseInt(data[i1+16]+data[i1+17],16);
																			int ta2 = Integer.parseInt(data[i1+18]+data[i1+19],16);
																			int qiang2 = Integer.parseInt(data[i1+20],16);
																			int qu3 = Integer.parseInt(data[i1+21]+data[i1+22],16);
																			int ta3 = Integer.parseInt(data[i1+23]+data[i1+24],16);
																			int qiang3 = Integer.parseInt(data[i1+25],16);
																			int qu4 = Integer.parseInt(data[i1+26]+data[i1+27],16);
																			int ta4 = Integer.parseInt(data[i1+28]+data[i1+29],16);
																			int qiang4 = Integer.parseInt(data[i1+30],16);
																			int qu5 = Integer.parseInt(data[i1+31]+data[i1+32],16);
																			int ta5 = Integer.parseInt(data[i1+33]+data[i1+34],16);
																			int qiang5 = Integer.parseInt(data[i1+35],16);
																			all.append(qu+","+ta+","+qiang+";");
																			all.append(qu1+","+ta1+","+qiang1+";");
																			all.append(qu2+","+ta2+","+qiang2+";");
																			all.append(qu3+","+ta3+","+qiang3+";");
																			all.append(qu4+","+ta4+","+qiang4+";");
																			all.append(qu5+","+ta5+","+qiang5);
																		}
																	} catch (Exception e) {
																	}
															}
															break;
														}
													}
													// The reply counts only if it is longer than 8
													// characters and has at least two comma fields;
													// field 0 becomes pc1's longitude and field 1 its
													// latitude, and since is turns false the else branch
													// further down copies them into pc.
													if(all.length()>1 && zhannum != null && !"".equals(zhannum) && hao != null && !"".equals(hao)){
														String result = moreGet(hao, zhannum, all.toString());
														if(result != null && result.length() > 8){
															String[] slen = result.split(",");
															if(slen != null && slen.length>1){
																pc1.lat = Double.parseDouble(slen[1]);//纬度
																pc1.lon = Double.parseDouble(slen[0]);//经度
																is = false;
															}
														}
													}
												}
											}
										}
									}
								} catch (Exception e) {
								}
							}
							// Single-cell path, used when item 0x0024 exists and no multi-cell
							// result was taken; pc first gets getKindData's coordinates so a
							// failed lookup still leaves a position.
							if(dx1 != null && is){
								pc.lat = pc1.lat;
								pc.lon = pc1.lon;
								if(vehSet != null){
									//区分车辆的类型
									Vehcile vehcile = vehSet.get(ip);						
									if (vehcile != null) {
										TreeNode node = new TreeNode(vehcile);
										if (node != null){
											//基站定位
											String dat = node.getVehcile().TaxiNo;
											if(dat != null && (dat.contains("GPRS_A5") || dat.contains("gprs_a5"))
													&& !dat.contains("gprs_a5e") && !dat.contains("GPRS_A5E")){
												// The item content is ASCII text split on ';': field
												// 1 keeps only its 0 and 1 characters as the network
												// code, field 2 is the LAC and field 3 the cell id.
												// With fewer than four fields all three stay empty
												// and singleGet returns null.
												for (int i1 = 0; i1 < dx1.length; i1++) {
													char str1 = parse(dx1[i1]);
													sbb.append(str1);
												}
												String  st[]=sbb.toString().split(";");
												if(st.length > 3){
													String s = st[1].replaceAll("[^0-1]", "");
													 String s1 = st[2];
													 String s2 = st[3];
													if(!"".equals(s)){
														network = s;
													}
													if(!"".equals(s1)){
														lag =  s1;
													}
													if(!"".equals(s2)){
														lng =  s2;
													}
												}
												String result = singleGet(lag, lng, network);
												if(result != null){
													// A reply of "0,0,0,0," or under 8 characters is
													// retried with LAC and cell id read as hex: "25CC"
													// becomes 9676. A value that is not hex throws here,
													// outside the inner try, and ends the whole call in
													// the outer catch.
													if(result.equals("0,0,0,0,") || result.length() < 8){
														if(!"".equals(lag)){
															lat = Integer.parseInt(lag, 16);
														}
														if(!"".equals(lng)){
															lnt = Integer.parseInt(lng, 16);
														}
														result = singleGet(lat+"", lnt+"", network);
													}
													if(result != null){
														String[] resul = result.split(",");
														String la = resul[0].replaceAll("[^0-9.\\-]", "");
														String la1 = resul[1].replaceAll("[^0-9.\\-]", "");
														
														if(!"".equals(la)){
															pc.lon = Double.parseDouble(la);//经度
														}
														if(!"".equals(la1)){
															pc.lat = Double.parseDouble(la1);//纬度
														}
													}else{
														// Reached only when the hex retry got no reply at
														// all; lat and lnt here hold the converted LAC and
														// cell id, not coordinates.
														InfoMap.put(ip, "LAC : "+lat+"   CELLID: "+lnt+"   MNC: "+network);
													}
												}else{
													pc.lat = pc1.lat;
													pc.lon = pc1.lon;
												}
											
										}
									}
								}
							}
							}else{
								// Reached when item 0x0024 is missing or the multi-cell lookup
								// succeeded; either way pc1 holds the coordinates to keep.
								pc.lat = pc1.lat;
								pc.lon = pc1.lon;
							}
							
							// Voltage item: the first byte's hex digits are read as a decimal
							// number divided by 10 and the later bytes' hex digits are appended,
							// so 12 34 gives "1.234V". A first byte with a hex letter, such as
							// 0x1a, throws NumberFormatException into the outer catch.
							if (dx2 != null && dx2.length>1) {
							     double b =Integer.parseInt(Integer.toHexString(dx2[0]))/10.0;
							     sbb1.append(b);
								for (int i1 = 1; i1 < dx2.length; i1++) {
									String st = Integer.toHexString(dx2[i1]);
									 st = st.replaceAll("[^0-9]", "");
									sbb1.append(st);
								}
								sbb1.append("V");
								pc.votage = sbb1.toString();
							}
							
							// Battery item: each byte's hex text stripped to decimal digits gives
							// a high and a low part, combined as (high*256 + low)*0.1; 03 52 gives
							// (768+52)*0.1 = 82.0, stored as "82.0%".
							if(dx3 != null && dx3.length>1){
								String ms = Integer.toHexString(dx3[0]);
								ms = ms.replaceAll("[^0-9]", "");
								if(ms != null && !"".equals(ms)){
								 double b = Integer.parseInt(ms)*256.0;
								String fs = Integer.toHexString(dx3[1]);
								fs = fs.replaceAll("[^0-9]", "");
								if(fs != null && !"".equals(fs)){
									try {
										 double c  = Integer.parseInt(fs);
										 double d = ((b+c)*0.1);
										 
										sbb2.append(d+"%");
										pc.battery = sbb2.toString();
										
									} catch (Exception e) {
									}
								}
								}
							}
							
							//解析结束
						}else{
							pc.lat = pc1.lat;
							pc.lon = pc1.lon;
						}
					}else{
						// A located report keeps the device time from getKindData and skips all
						// the timestamp rules below.
						islocation = false;
						pc.lat = pc1.lat;
						pc.lon = pc1.lon;
						pc.time = pc1.time;
					}

					// Timestamp rules for unlocated reports: terminals whose TaxiNo contains
					// GPRS_A5 (not A5E) keep the device time, others mostly get the local clock
					// and raise take, with firstMap letting the first frame from an address keep
					// the device time in some branches.
					if (islocation) {
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());//设置日期格式
						 String date = df.format(new Date());// new Date()为获取当前系统时间

						if(data.length > 43){
							// Bytes 43 and 44 equal to 00 14 give a first item length of 20; take
							// is raised here before the terminal type is even checked.
							if(data[43].equals("00") && data[44].equals("14")){
								take = true;
								pc.time = pc1.time;
								if(vehSet != null){
									//区分车辆的类型
									Vehcile vehcile = vehSet.get(ip);						
									if (vehcile != null) {
										TreeNode node = new TreeNode(vehcile);
										if (node != null){
											String dat = node.getVehcile().TaxiNo;
											if(dat != null){
												if((dat.contains("GPRS_A5") || dat.contains("gprs_a5")) 
													&& !dat.contains("gprs_a5e") && !dat.contains("GPRS_A5E")){
													pc.time = pc1.time;
												}else{
													// firstMap holds this address because Analyze stores
													// it at the start of every call, so the unboxing
													// does not meet a null.
													if(firstMap.get(ip)){
														pc.time = pc1.time;
														firstMap.put(ip, false);
													} else {
														take = true;
														pc.time = date;
													}
												}
											}
										}
									}
								}
							}else{
								//数据开始时间
								if(vehSet != null){
									//区分车辆的类型
									Vehcile vehcile = vehSet.get(ip);						
									if (vehcile != null) {
										TreeNode node = new TreeNode(vehcile);
										if (node != null){
											String dat = node.getVehcile().TaxiNo;
											if(dat != null){
											if((dat.contains("GPRS_A5") || dat.contains("gprs_a5")) 
													&& !dat.contains("gprs_a5e") && !dat.contains("GPRS_A5E")){
												pc.time = pc1.time;
											}else{
												pc.time = date;
												take = true;
											}
											}
										}
									}
								}
							}
						}else{
							if(vehSet !=null){
								//区分车辆的类型
								Vehcile vehcile = vehSet.get(ip);						
								if (vehcile != null) {
									TreeNode node = new TreeNode(vehcile);
									if (node != null){
										String dat = node.getVehcile().TaxiNo;
										if(dat != null){
									if((dat.contains("GPRS_A5") || dat.contains("gprs_a5")) 
										&& !dat.contains("gprs_a5e") && !dat.contains("GPRS_A5E")){
										pc.time = pc1.time;
									}else{
										take = true;
										pc.time = date;
									}
										}
									}
								}
							}
						}
						
						

						// Extra parsing for frames of at least 44 bytes whose command byte is
						// really 0x80; "f2" frames keep "f2" in data[2] and skip it.
						if (data[2].equals("80") && data.length >= 44) {
							//位置更新
							if(data.length >51){
								// Scans for the markers 00 06 00 88 and 00 06 00 89; the bound of
								// seven short of the end keeps the four value bytes after a marker
								// in range.
								for (int i1 = 0; i1 < data.length-7; i1++) {
										if(data[i1].equals("00") && data[i1+1].equals("06") && data[i1+2].equals("00")
										 && data[i1+3].equals("88")){
												try {
														// Mileage is the next four bytes read as one hex
														// number: 00 00 30 39 gives 12345.
														int mi = Integer.parseInt(data[i1+4]
													+ data[i1+5] + data[i1+6] + data[i1+7], 16);
														pc.mile = mi;
														}catch(Exception e){
	
													}
										}
										
										if(data[i1].equals("00") && data[i1+1].equals("06") && data[i1+2].equals("00") 
												&& data[i1+3].equals("89")){
											try {
												// The value is padded to 32 characters, so index 19
												// is bit 12 counted from the least significant end;
												// a clear bit there sets the removal alarm, but only
												// for GPRS_A5 terminals other than A5E.
												String sin3 = Integer.toBinaryString(Integer.parseInt(data[i1+4]
														+ data[i1+5] + data[i1+6] + data[i1+7], 16));
												int len = 32 -sin3.length();
												
												StringBuilder addLen = new StringBuilder();
												for (int s = 0; s < len; s++) {
													addLen.append("0");
												}
												addLen.append(sin3);
												byte[] san = addLen.toString().getBytes();	
												if(san[19] == '0'){
													if(vehSet != null){
														//区分车辆的类型
														Vehcile vehcile = vehSet.get(ip);						
														if (vehcile != null) {
															TreeNode node = new TreeNode(vehcile);
															if (node != null){
																String dat = node.getVehcile().TaxiNo;
																if(dat != null){
															if((dat.contains("GPRS_A5") || dat.contains("gprs_a5")) 
																&& (!dat.contains("GPRS_A5E") && !dat.contains("gprs_a5e"))){
																pc.warn_State = "非法拆除报警";
																pc.isWarn = true;
															}
																}
															}
														}
													}
												}
											} catch (Exception e) {
											}
										}
								}
							}
							//定位开始时间
							 if(data[43].equals("00") && data[44].equals("14")){//数据开始时间
								// A5 terminals keep the device time; the firstMap rule sits in the
								// else of the TaxiNo null check, so it runs only when the vehicle
								// has no TaxiNo.
								if(vehSet != null){
									//区分车辆的类型
									Vehcile vehcile = vehSet.get(ip);						
									if (vehcile != null) {
										TreeNode node = new TreeNode(vehcile);
										if (node != null){
											String dat = node.getVehcile().TaxiNo;
											if(dat != null){
										if((dat.contains("GPRS_A5") || dat.contains("gprs_a5")) 
											&& !dat.contains("gprs_a5e") && !dat.contains("GPRS_A5E")){
											pc.time = pc1.time;
										}
									}else{
										if(firstMap.get(ip)){
											pc.time = pc1.time;
											firstMap.put(ip, false);
										}else{
											take = true;
											pc.time = date;
										}
										
									}
									}
								}
							}	
							}else{//定位开始时间
								
								// Byte 27's top bit decides real-time versus reissued data:
								// toBinaryString drops leading zeros, so 0x05 gives "101" (length
								// 3, below 8) and enters the branch, while 0x85 gives eight
								// characters and does not.
								String tyoe = data[27];
								String type1 = Integer.toBinaryString(Integer.parseInt(tyoe,16));
								int num = type1.length();
								//0为实时，1为补报
								if(num<8){
									take = true;
									pc.time = date;
									if(vehSet != null){
										//区分车辆的类型
										Vehcile vehcile = vehSet.get(ip);						
										if (vehcile != null) {
											TreeNode node = new TreeNode(vehcile);
											if (node != null){
												String dat = node.getVehcile().TaxiNo;
												if(dat != null){
											if((dat.contains("GPRS_A5") || dat.contains("gprs_a5")) 
												&& !dat.contains("gprs_a5e") && !dat.contains("GPRS_A5E")){
												pc.time = pc1.time;
											}
											}else{
												if(firstMap.get(ip)){
													pc.time = pc1.time;
													firstMap.put(ip, false);
												}else{
													take = true;
													pc.time = date;
												}
												
											}
											}
										}
									}
								}
								
							}
						}
					}

					// Treats buff as a run of frames, reading each one's two-byte length at offset
					// 3 and checking byte 9 for a region alarm.
					for (int i = 0; i < buff.length; i++) {
						try {
						// GetCMDBytes fills this field with the count of everything after the five
						// header bytes, so a frame spans length + 5 bytes; a frame at 0 with
						// length 0x0026 = 38 is followed by one at 43. Near the end the index
						// reads throw and are caught, so the loop then steps one byte at a time
						// until it exits.
						int length = (buff[i+3] & 0xFF)*256+(buff[i+4] & 0xFF);//获取长度
						if(buff[i+9] == 3){
							int time = length - 21 + 5;//获取起始位
							StringBuilder sbtime = new StringBuilder();
							// The tenth byte after byte 9 selects the alarm text: 0x00 the
							// leaving-area alarm, 0x01 the entering-area alarm.
							if(buff[i+9+10] == 0x00){
								pc.warn_State = "驶出区域报警";
								pc.isWarn = true;
							}else if(buff[i+9+10] == 0x01){
								pc.warn_State = "驶入区域报警";
								pc.isWarn = true;
							}
							
							//区域时间
							int count = 0;
							// The time text starts at length - 16 counted from the start of buff,
							// not of the current frame, and takes the second hex digit of each
							// byte: ASCII digits give their own digit, '-' (0x2D) gives "d" and
							// ':' (0x3A) gives "a", which are mapped back, and a space (0x20)
							// gives "0", turned into a space only at the eleventh byte. Bytes 31
							// 32 3A 33 30 rebuild "12:30".
							for (int j = time; j < buff.length-2; j++) {
								count++;//第11个时间为空格
								if(data[j].length()>1){
								String Times = data[j].substring(1, data[j].length());
								if(Times !=null){
									if(Times.equals("d")){
										Times= Times.replaceAll("d", "-");
									}
									if(Times.equals("a")){
										Times= Times.replaceAll("a", ":");
									}
									if(count == 11 && Times.equals("0")){
										Times= Times.replaceAll("0", " ");
									}
									sbtime.append(Times);
								}
							  }
							}
							
							pc.time = sbtime.toString();//区域报警时间
						}
						// The loop's i++ adds the last byte, so the next frame starts at i+length+5.
						i = i+length+4;
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					// The address and getKindData's speed and direction overwrite whatever the
					// model parser set.
					pc.ip = sb.toString();
					pc.speed = pc1.speed;
					pc.dir = pc1.dir;
					fieldSet.FieldContext = pc;
				} else if (fieldSet.cmdKey == 130) {// 定时上报请求返回
					// Periodic-report reply: the model parser supplies alarm text from byte 30 on,
					// while time, coordinates, speed and direction come from getKindData. This
					// local pc shadows the field, so later "bb" handling does not touch it.
					Position_Center pc1 = getKindData(buff);
					// 区分ao1g
					Position_Center pc;
					int type = isAo1G(fieldSet.ip);
					if (type == 1) {
						pc = spitA01G_82(buff);
					} else if(type == 2) {
						pc = spit82_12E(buff);
					}else{
						pc = spit82(buff);
					}

					pc.ip = sb.toString();
					pc.time = pc1.time;
					pc.lat = pc1.lat;
					pc.lon = pc1.lon;
					pc.speed = pc1.speed;
					pc.dir = pc1.dir;

					fieldSet.FieldContext = pc;
				} else if (fieldSet.cmdKey == 170) {
					// Key 170 covers sub-formats chosen by bytes 9, 11 and 12, or 9 and 10; when
					// none matches, FieldContext stays as set above for the cell-tower case, or
					// unset.
					if ((buff[9] & 0xFF) == 5 && (buff[11] & 0xFF) == 2
							&& (buff[12] & 0xFF) == 0) { // A5-补报返回
						Position_Center pc = splitBuBiao(buff);
						pc.ip = sb.toString();
						pc.position_what = res
								.getString(R.string.bean_position_bubiao);
						fieldSet.FieldContext = pc;
					} else if ((buff[9] & 0xFF) == 5 && (buff[11] & 0xFF) == 2
							&& (buff[12] & 0xFF) == 1) { // A5-点名返回
						// Same parser as the reissue case; only isDianMing differs.
						Position_Center pc = splitBuBiao(buff);
						pc.ip = sb.toString();
						pc.position_what = res
								.getString(R.string.bean_position_bubiao);
						fieldSet.isDianMing = true;
						fieldSet.FieldContext = pc;
					}else if ((buff[9] & 0xFF) == 1) { // 台庆
						// Byte 10 picks the text layout (0x2A) or the packed-decimal layout
						// (0x24).
						if ((buff[10] & 0xFF) == 0x2A) {
							Position_Center pc = spitTQ2A(buff);
							pc.ip = sb.toString();
							pc.position_what = res
									.getString(R.string.bean_position_tq);
							fieldSet.FieldContext = pc;
							
						}else if((buff[10] & 0xFF) == 0x24){
							Position_Center pc = spitTQ24(buff);
							pc.ip = sb.toString();
							pc.position_what = res
							.getString(R.string.bean_position_tq);
							fieldSet.FieldContext = pc;
						}
					} else if((buff[9] & 0xFF) == 10) {//华强服务平台
						DEBug.i("华强", sb.toString());
						Position_Center pc = spitHQ(buff);
						pc.ip = sb.toString();
						pc.position_what = res
								.getString(R.string.bean_position_hq);
						fieldSet.FieldContext = pc;
					}
				} else if (fieldSet.cmdKey == 165 && (buff[29] & 0xFF) == 0) {// 定位
					// Taken only when byte 29 is zero; the parser reads bytes up to 55, so a
					// shorter frame throws into the outer catch.
					Position_Center pc = spitDB44(buff);
					pc.ip = sb.toString();
					pc.position_what = res.getString(R.string.bean_position_db44);
					fieldSet.FieldContext = pc;
				}
			} else if ((buff[5] & 0xFF) == 1) {// 单模版定位响应：登录返回包
				// Reached only for keys 227 and 224, where a first address byte of 1 counts as a
				// login reply.
				fieldSet.isLoginSuc = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return fieldSet;
	}

	/**
	 * Inputs come from byte & 0xFF and are already 0 to 255, so they pass through unchanged.
	 */
	int setInt(int x) {
		return x < 0 ? -x : x;
	}

	/**
	 * Time fields are packed decimal: each byte prints as its two hex digits, so 0x24 reads as
	 * "24"; six bytes are joined with '-', ' ' and ':' without any validation.
	 */
	Position_Center getKindData(byte[] buff) {
		Position_Center pc = new Position_Center();

		StringBuffer sb_time = new StringBuffer();
		sb_time.append(toHexMore(new byte[] { buff[9] }));
		sb_time.append("-");
		sb_time.append(toHexMore(new byte[] { buff[10] }));
		sb_time.append("-");
		sb_time.append(toHexMore(new byte[] { buff[11] }));
		sb_time.append(" ");
		sb_time.append(toHexMore(new byte[] { buff[12] }));
		sb_time.append(":");
		sb_time.append(toHexMore(new byte[] { buff[13] }));
		sb_time.append(":");
		sb_time.append(toHexMore(new byte[] { buff[14] }));

		pc.time = sb_time.toString();

		boolean isSouthLat = false;
		// Latitude is four packed-decimal bytes with the first byte's top bit as a sign flag: 82
		// 23 24 56 clears to 02 23 24 56, toLatLon reads "02232456" as 022 degrees and 32.456
		// minutes, 22 + 32.456/60 = 22.5409, and the flag makes it -22.5409.
		byte firbyte = buff[15];
		if ((buff[15] & 0xFF) >= 128) { // 判断是否南半球，大于127则为南半球
			firbyte = (byte) (buff[15] - 128);
			isSouthLat = true;
		}
		Double lat = toLatLon(toHexMore(new byte[] { firbyte, buff[16],
				buff[17], buff[18] }));
		if (isSouthLat) { // 是否南半球
			pc.lat = -Double.parseDouble(df.format(lat));
		} else {
			pc.lat = Double.parseDouble(df.format(lat));
		}

		boolean isSouthLon = false;
		// Longitude uses the same flag on byte 19.
		firbyte = buff[19];
		if ((buff[19] & 0xFF) >= 128) { // 判断是否西半球
			firbyte = (byte) (buff[19] - 128);
			isSouthLon = true;
		}
		Double lon = toLatLon(toHexMore(new byte[] { firbyte, buff[20],
				buff[21], buff[22] }));
		if (isSouthLon) { // 是否西半球
			pc.lon = -Double.parseDouble(df.format(lon));
		} else {
			pc.lon = Double.parseDouble(df.format(lon));
		}

		int speed = 0;
		try {
			// Speed and direction are packed decimal too: 01 20 gives "0120", parsed as 120; a
			// byte with a hex letter fails to parse, the error is printed and the value stays 0.
			speed = Integer.parseInt(
					toHexMore(new byte[] { buff[23], buff[24] }), 10);
		} catch (Exception e) {
			System.out.println(e);
		}

		pc.speed = speed;

		int dir = 0;
		try {
			dir = Integer.parseInt(toHexMore(new byte[] { buff[25], buff[26] }),
					10);
		} catch (Exception e) {
			System.out.println(e);
		}
		pc.dir = dir;

		return pc;
	}

	/**
	 * Byte 27 is read as eight characters, bit 7 first. Index 0 picks bean_position or
	 * bean_noposition; indexes 1-2 give 11 gps_nomal, 01 gps_open with a warning, 00 and 10
	 * nothing; indexes 3-4 give 11 power_nomal, 10 power_error and 01 power_lower, both warnings.
	 * 0xE0 = "11100000" is located with GPS normal and adds no power text.
	 */
	Position_Center spit80(byte[] buff) {
		Position_Center pc = new Position_Center();

		String str = toBinaryString(buff[27]);

		StringBuffer sb = new StringBuffer();
		StringBuffer sb_Warn = new StringBuffer();

		if (str.subSequence(0, 1).equals("1")) {
			sb.append(res.getString(R.string.bean_position)).append(" ");
		} else {
			sb.append(res.getString(R.string.bean_noposition)).append(" ");
		}
		if (str.subSequence(1, 2).equals("1")
				&& str.subSequence(2, 3).equals("1")) {
			sb.append(res.getString(R.string.gps_nomal)).append(" ");
		} else if (str.subSequence(1, 2).equals("0")
				&& str.subSequence(2, 3).equals("1")) {
			sb.append(res.getString(R.string.gps_open)).append(" ");

			sb_Warn.append(res.getString(R.string.gps_open)).append(" ");
			pc.isWarn = true;
		}

		if (str.subSequence(3, 4).equals("1")
				&& str.subSequence(4, 5).equals("1")) {
			sb.append(res.getString(R.string.power_nomal)).append(" ");
		} else if (str.subSequence(3, 4).equals("1")
				&& str.subSequence(4, 5).equals("0")) {
			sb.append(res.getString(R.string.power_error)).append(" ");

			sb_Warn.append(res.getString(R.string.power_error)).append(" ");
			pc.isWarn = true;
		} else if (str.subSequence(3, 4).equals("0")
				&& str.subSequence(4, 5).equals("1")) {
			sb.append(res.getString(R.string.power_lower)).append(" ");

			sb_Warn.append(res.getString(R.string.power_lower)).append(" ");
			pc.isWarn = true;
		}

		pc.state = sb.toString();

		// Mileage is bytes 28 to 30 as an unsigned 24-bit number.
		long mile = UnDWORDto3(new byte[]{buff[28],buff[29],buff[30]});
		pc.mile = (int)mile;

		// Byte 31: a set top bit picks acc_off and a clear one acc_on; index 5 (bit 2) picks
		// oil_on or oil_off.
		str = toBinaryString(buff[31]);
		sb = new StringBuffer();
		if (str.subSequence(0, 1).equals("1")) {
			sb.append(res.getString(R.string.acc_off)).append(" ");
		} else {
			sb.append(res.getString(R.string.acc_on)).append(" ");
		}

		if (str.subSequence(5, 6).equals("1")) {
			sb.append(res.getString(R.string.oil_on)).append(" ");
		} else {
			sb.append(res.getString(R.string.oil_off)).append(" ");
		}

		pc.veh_State = sb.toString();

		if (buff.length > 32) {
			// 状态1
			String[] msg = res.getStringArray(R.array.warn_80_32);
			// Each set bit of the optional byte 32 appends the matching warn_80_32 entry, so that
			// array needs eight entries.
			String message = getStringSpit(toBinaryString(buff[32]), null, msg);
			if (!message.equals("")) {
				sb_Warn.append(message);
				pc.isWarn = true;
			}
		}

		pc.warn_State = sb_Warn.toString();
		return pc;
	}
	
	
	/**
	 * Reduced parser for type 2 terminals: only the top bit of byte 27 is read, with no separator
	 * after the text.
	 */
	Position_Center spit80_12E(byte[] buff) {
		Position_Center pc = new Position_Center();

		String str = toBinaryString(buff[27]);
		StringBuffer sb = new StringBuffer();

		if (str.subSequence(0, 1).equals("1")) {
			sb.append(res.getString(R.string.bean_position));
		} else {
			sb.append(res.getString(R.string.bean_noposition));
		}

		pc.state = sb.toString();

		return pc;
	}

	/**
	 * Bytes 30, 31 and 32 are bit fields whose set bits append warn_82_1, warn_82_2 and warn_82_3
	 * entries; clear bits add nothing because msg0 is null, and any non-empty text raises isWarn.
	 */
	Position_Center spit82(byte[] buff) {
		Position_Center pc = new Position_Center();

		String str = toBinaryString(buff[30]);

		String[] msg0 = res.getStringArray(R.array.warn_82_1);
		String quyu = getStringSpit(str, msg0, null);

		if (!quyu.equals("")) {
			pc.warn_State = pc.warn_State + quyu;
			pc.isWarn = true;
		}

		str = toBinaryString(buff[31]);
		String[] msg = res.getStringArray(R.array.warn_82_2);
		String message = getStringSpit(str, msg, null);
		if (!message.equals("")) {
			pc.warn_State = pc.warn_State + message;
			pc.isWarn = true;
		}

		str = toBinaryString(buff[32]);
		String[] msg1 = res.getStringArray(R.array.warn_82_3);
		message = getStringSpit(str, msg1, null);
		if (!message.equals("")) {
			pc.warn_State = pc.warn_State + message;
			pc.isWarn = true;
		}

		str = toHexMore(new byte[] { buff[33] });
		if (!quyu.equals("")) {
			quyu = quyu + "[编号：" + str + "]";

			// 区域编号未处理
		}

		return pc;
	}
	
	
	
	/**
	 * Like spit82 but over bytes 30 and 31 only, with the _12e arrays.
	 */
	Position_Center spit82_12E(byte[] buff) {
		Position_Center pc = new Position_Center();

		String str = toBinaryString(buff[30]);

		String[] msg0 = res.getStringArray(R.array.warn_82_12e_1);
		String quyu = getStringSpit(str, msg0, null);

		if (!quyu.equals("")) {
			pc.warn_State = pc.warn_State + quyu;
			pc.isWarn = true;
		}

		str = toBinaryString(buff[31]);
		String[] msg = res.getStringArray(R.array.warn_82_12e_2);
		String message = getStringSpit(str, msg, null);
		if (!message.equals("")) {
			pc.warn_State = pc.warn_State + message;
			pc.isWarn = true;
		}
		return pc;
	}

	/**
	 * Reissue/roll-call layout; it also overwrites the shared ip field with this frame's address.
	 */
	Position_Center splitBuBiao(byte[] buff) {
		Position_Center pc = new Position_Center();
		
		 String str1 = toHexString(buff);
		 String[] data = str1.split(" ");
		 System.out.print(data);
		
		StringBuffer sb1 = new StringBuffer();
		sb1.append(setInt(buff[5] & 0xFF));
		sb1.append(".");
		sb1.append(setInt(buff[6] & 0xFF));
		sb1.append(".");
		sb1.append(setInt(buff[7] & 0xFF));
		sb1.append(".");
		sb1.append(setInt(buff[8] & 0xFF));
		ip = sb1.toString();
		if(ip.equals("203.0.113.215"))
			System.out.print(ip);
		if(data.length>30){
			try {
				  // Bytes 23 to 26 form a 32-bit alarm word padded to 32 characters, so index 30
				  // is bit 1, index 29 bit 2 and index 23 bit 8, each set bit appending its fixed
				  // alarm text. A word above 0x7FFFFFFF overflows Integer.parseInt and the
				  // exception is swallowed.
				  String warm = data[23] + data[24] +data[25] +data[26];
				  int warm1 = Integer.parseInt(warm,16);
				  String strwarm = Integer.toBinaryString(warm1);
				 
				  int len = 32 -strwarm.length();
				  StringBuilder sb = new StringBuilder();
				  for (int s = 0; s < len; s++) {
					sb.append("0");
				}
				  sb.append(strwarm);
				  byte[] war = sb.toString().getBytes();
					 if(war[30]=='1'){
						 String warn_State=pc.warn_State;
						 warn_State =  warn_State + "超速报警 ";
						 pc.warn_State = warn_State;
						 pc.isWarn = true;
					 } 
					 
					 if(war[29]=='1'){
						 String warn_State=pc.warn_State;
						 warn_State =  warn_State + "疲劳驾驶报警 ";
						 pc.warn_State = warn_State;
						 pc.isWarn = true;
					 } 
					 
					 if(war[23]=='1'){
						 String warn_State=pc.warn_State;
						 warn_State =  warn_State + "终端主电源掉电报警 ";
						 pc.warn_State = warn_State;
						 pc.isWarn = true;
					 } 
			} catch (Exception e) {
			}
			
		}
		
		
		
		// Only the mileage, speed and direction reads have their own try; coordinate and time
		// bytes do not, so a frame shorter than 51 bytes throws into Analyze's catch.
		if (buff.length > 27) {

			// 报警
			 String str = toBinaryString(buff[30]);
			// Byte 30 feeds state and bytes 29, 28 and 27 feed veh_State, each through an array
			// pair with text for set (_1) and clear (_0) bits.
			String[]msg_27_0 = res.getStringArray(R.array.bubiao_27_0);
			String[]msg_27_1 = res.getStringArray(R.array.bubiao_27_1);
			String message = getStringSpit(str, msg_27_1, msg_27_0);
			if (!message.equals("")) {
				String state = pc.state;
				pc.state = state + message;
			}
			//车辆状态
			
			String[]msg_28_0 = res.getStringArray(R.array.bubiao_28_0);
			String[]msg_28_1 = res.getStringArray(R.array.bubiao_28_1);
			  message = getStringSpit(toBinaryString(buff[29]), msg_28_1, msg_28_0);
			if(!message.equals("")){
				String veh_State=pc.veh_State;
				pc.veh_State = veh_State + message;
			}
			
			String[]msg_29_0 = res.getStringArray(R.array.bubiao_29_0);
			String[]msg_29_1 = res.getStringArray(R.array.bubiao_29_1);
			  message = getStringSpit(toBinaryString(buff[28]), msg_29_1, msg_29_0);
			if(!message.equals("")){
				String veh_State=pc.veh_State;
				pc.veh_State = veh_State + message;
			}
			
			String[]msg_30_0 = res.getStringArray(R.array.bubiao_30_0);
			String[]msg_30_1 = res.getStringArray(R.array.bubiao_30_1);
			  message = getStringSpit(toBinaryString(buff[27]), msg_30_1, msg_30_0);
			if(!message.equals("")){
				String veh_State=pc.veh_State;
				pc.veh_State = veh_State + message;
			}

			// Bytes 31-34 are stored as latitude and 35-38 as longitude, each in millionths: 01 C9
			// C3 80 = 30000000 gives 30.0.
			long log = UnDWORD(new byte[] { buff[31], buff[32], buff[33],
					buff[34] });

			pc.lat = ((Long) log).doubleValue() / 1000000;

			long lat = UnDWORD(new byte[] { buff[35], buff[36], buff[37],
					buff[38] });
			pc.lon = ((Long) lat).doubleValue() / 1000000;

			int mile = 0;
			try {
				mile = (int)UnDWORDto2(new byte[] { buff[39], buff[40],});
			} catch (Exception e) {
				System.out.println("里程"+e);
			}

			pc.mile = mile;

			int speed = 0;
			try {
				// Speed arrives in tenths and is integer-divided: 03 E8 = 1000 gives 100.
				speed = (int) UnDWORDto2(new byte[] { buff[41], buff[42] });
				pc.speed = Integer.parseInt(df_int.format(speed / 10));
			} catch (Exception e) {
				System.out.println("速度"+e);
			}

			int dir = 0;
			try {
				dir = (int) UnDWORDto2(new byte[] { buff[43], buff[44] });
			} catch (Exception e) {
				System.out.println("方向"+e);
			}

			pc.dir = dir;

			StringBuffer sb_time = new StringBuffer();
			sb_time.append(toHexMore(new byte[] { buff[45] }));
			sb_time.append("-");
			sb_time.append(toHexMore(new byte[] { buff[46] }));
			sb_time.append("-");
			sb_time.append(toHexMore(new byte[] { buff[47] }));
			sb_time.append(" ");
			sb_time.append(toHexMore(new byte[] { buff[48] }));
			sb_time.append(":");
			sb_time.append(toHexMore(new byte[] { buff[49] }));
			sb_time.append(":");
			sb_time.append(toHexMore(new byte[] { buff[50] }));

			pc.time = sb_time.toString();
			
			int mileTemp = 0;
			try {
				// Bytes 53 to 56 times 100 replace the two-byte mileage read earlier: 00 00 00 7B
				// gives 12300. If the frame ends before byte 56 the error is printed and mile
				// becomes 0.
				mileTemp =(int)UnDWORD(new byte[]{buff[53],buff[54],buff[55],buff[56]})*100;
			} catch (Exception e) {
				System.out.println("里程"+e);
			}
			pc.mile = mileTemp;
		}
		return pc;
	}

    /**
     * State starts with the located or unlocated text from byte 27's top bit, then every bit of
     * bytes 28 and 29 adds text for its set or clear value; warn_State stays empty.
     */
    Position_Center spitA01G_80(byte[] buff) {
		Position_Center pc = new Position_Center();

		StringBuffer sb = new StringBuffer();
		StringBuffer sb_Warn = new StringBuffer();
		if (toBinaryString(buff[27]).subSequence(0, 1).equals("1")) {
			sb.append(res.getString(R.string.bean_position));
		} else {
			sb.append(res.getString(R.string.bean_noposition));
		}

		String[] msg_28_0 = res.getStringArray(R.array.a01g_80_28_0);
		String[] msg_28_1 = res.getStringArray(R.array.a01g_80_28_1);
		sb.append(getStringSpit(toBinaryString(buff[28]), msg_28_1, msg_28_0));
		
		String[] msg_29_0 = res.getStringArray(R.array.a01g_80_29_0);
		String[] msg_29_1 = res.getStringArray(R.array.a01g_80_29_1);
		sb.append(getStringSpit(toBinaryString(buff[29]), msg_29_1, msg_29_0));

		 pc.state = sb.toString();
		 pc.warn_State = sb_Warn.toString();

		if (buff.length > 37) {
			// A mileage item is recognised only when bytes 32-33 equal 0x0088, and then bytes 34
			// to 37 hold the value.
			if (UnDWORDto2(new byte[] {buff[32], buff[33] }) == 0x88){
    		long mile = UnDWORD(new byte[] { buff[34], buff[35], buff[36],buff[37] });
    		pc.mile = (int)mile;
			}
    	}
		return pc;
	}
	
    /**
     * Bytes 30 and 31 are alarm bit fields; set bits append a01g_82_0 and a01g_82_1 entries.
     */
    Position_Center spitA01G_82(byte[] buff) {
		Position_Center pc = new Position_Center();

		String str = toBinaryString(buff[30]);

		String[] msg0 = res.getStringArray(R.array.a01g_82_0);
		String quyu = getStringSpit(str, msg0, null);

		if (!quyu.equals("")) {
			pc.warn_State = pc.warn_State + quyu;
			pc.isWarn = true;
		}
		
		str = toBinaryString(buff[31]);
		
		String[] msg = res.getStringArray(R.array.a01g_82_1);
		String message = getStringSpit(str, msg, null);
		if(!message.equals("")){
    		pc.warn_State = pc.warn_State + message;
    		pc.isWarn = true;
    	}
		return pc;
    }

	 /**
	  * Layout with time at bytes 30 to 35 and longitude (36-39) before latitude (40-43), both
	  * packed-decimal degrees and minutes with no hemisphere flag.
	  */
	 Position_Center spitDB44(byte[] buff) {
		Position_Center pc = new Position_Center();
		
	    StringBuffer sb_time = new StringBuffer();
 		sb_time.append(toHexMore(new byte[] { buff[30] }));
 		sb_time.append("-");
 		sb_time.append(toHexMore(new byte[] { buff[31] }));
 		sb_time.append("-");
 		sb_time.append(toHexMore(new byte[] { buff[32] }));
 		sb_time.append(" ");
 		sb_time.append(toHexMore(new byte[] { buff[33] }));
 		sb_time.append(":");
 		sb_time.append(toHexMore(new byte[] { buff[34] }));
 		sb_time.append(":");
 		sb_time.append(toHexMore(new byte[] { buff[35] }));

 		pc.time = sb_time.toString();
 		
 		Double lon = toLatLon(toHexMore(new byte[] { buff[36],
        		        buff[37], buff[38], buff[39] }));
 		pc.lon = Double.parseDouble(df.format(lon));
 		//纬度
 		Double lat = toLatLon(toHexMore(new byte[] { buff[40],
             	buff[41], buff[42], buff[43] }));
 		pc.lat = Double.parseDouble(df.format(lat));
 		
 		int speed = 0;
 		try {
 				// Speed and direction are single plain bytes here, 0 to 255, not packed decimal.
 				speed = (buff[44] & 0xFF);
 		} catch (Exception e) {
 			System.out.println(e);
 		}
 		pc.speed = speed;
 		
 		int dir = 0;
 		try {
 			dir = (buff[45] & 0xFF);
 		} catch (Exception e) {
 			System.out.println(e);
 		}
 		pc.dir = dir;
 		
 	
 		int mile = 0;
		try {
			// Mileage is packed decimal times 100: 00 00 12 34 gives 1234, stored as 123400.
			mile = Integer.parseInt(
					toHexMore(new byte[] { buff[48], buff[49], buff[50], buff[51] }),
					10)*100;
		} catch (Exception e) {
			System.out.println(e);
		}
		pc.mile = mile;
		
		//报警标志
	     String str = toBinaryString(buff[52]);//31
	     // Byte 52 adds alarm text for set bits; byte 53 always appends its text to veh_State,
	     // byte 54 to state and byte 55 to veh_State, and index 4 of byte 55 (bit 3) also adds the
	     // fatigue alarm.
	     String[]msg0 = res.getStringArray(R.array.db44_msg_0);
		String quyu = getStringSpit(str, msg0, null);
		if (!quyu.equals("")) {
			pc.warn_State = pc.warn_State + quyu;
			pc.isWarn = true;
		}
		
		 str = toBinaryString(buff[53]);//32
		 String[]msg_32_0 = res.getStringArray(R.array.db44_msg_32_0);
		 String[]msg_32_1 = res.getStringArray(R.array.db44_msg_32_1);
		 String message = getStringSpit(str, msg_32_1,msg_32_0);
		 String veh_State = pc.veh_State;
			pc.veh_State = veh_State + message;
			 
		str = toBinaryString(buff[54]);//33
		String[]msg_33_0 = res.getStringArray(R.array.db44_msg_33_0);
		String[]msg_33_1 = res.getStringArray(R.array.db44_msg_33_1);
		 message = getStringSpit(str, msg_33_1,msg_33_0);
		 if(!message.equals("")){
			String state = pc.state;
			pc.state = state + message;
		 }
		 
		 str = toBinaryString(buff[55]);//34
		String[]msg_34_0 = res.getStringArray(R.array.db44_msg_34_0);
		String[]msg_34_1 = res.getStringArray(R.array.db44_msg_34_1);
		 message = getStringSpit(str, msg_34_1,msg_34_0);
		 
		 if(!message.equals("")){
			 String veh_State1 = pc.veh_State;
			 pc.veh_State = veh_State1 + message;
		 }
		 
		 if(str.substring(4, 5).equals("1")){
			 String warn_State = pc.warn_State;
			 warn_State = warn_State + res.getString(R.string.fatigue);
			 pc.warn_State = warn_State;
			 pc.isWarn = true;
		 }
		return pc;
	}

	 Position_Center spitTQ24(byte[] buff) {
		Position_Center pc = new Position_Center();
		 //0x29 0x29 0x24 0x00 0x36 0x0A 0x3E 0x30 0x3D 0x3D 0xA1 0x22 0xEF 0x3E 0xC3 0x0C 0x21 0x31 0x31 0x31 0x39 0xC5 0x59 0x36 0x36 0x36 0x32 0x51 0x3F 0x30 0x39 0x3D 0x30 0x31 0x30 0xD6 0xA2 0xF7 0xC4 0x6A 0x06 0x0D
		
		 String ConfigCode =  toHexMore(new byte[] { buff[11],buff[12],buff[13],buff[14],buff[15]});
		// Time is three packed-decimal bytes hhmmss with eight added to the hour, and the date
		// bytes ddmmyy are reversed to yymmdd before parsing; hour 20 becomes 28, which the
		// lenient default SimpleDateFormat rolls into 04 of the next day.
		String time = toHexMore(new byte[] { buff[16],buff[17],buff[18]});
		int sb = Integer.parseInt(time.subSequence(0, 2).toString())+8;
		time =  setTime(sb+"") + time.subSequence(2, time.length()).toString();
		
		String date = toHexMore(new byte[] { buff[19],buff[20],buff[21]});
		date = date.subSequence(4, 6).toString()+date.subSequence(2, 4).toString()+date.subSequence(0, 2).toString();
		time = date +time;
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		try {
			 time = format.format(sdf.parse(time));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		pc.time = time;
		
		// Latitude is eight digits padded to nine with a leading zero for the three-digit degree
		// field; longitude takes ten digits from bytes 27 to 31 and drops the last, and byte 26 is
		// skipped.
		Double lat = toLatLon("0"+toHexMore(new byte[] { buff[22],buff[23],buff[24],buff[25]}));  
		String sa = toHexMore(new byte[] { buff[27],buff[28],buff[29],buff[30],buff[31]});
		Double lon = toLatLon(sa.substring(0, sa.length()-1));
		String ds = toHexMore(new byte[] { buff[32],buff[33],buff[34]});
		
		//输出结果
		 pc.lat = Double.parseDouble(df.format(lat));//纬度
		 pc.lon = Double.parseDouble(df.format(lon));//经度
		 int speed = 0;
		 int dir = 0;
		 try {
			// Bytes 32 to 34 give six digits: the first three are speed multiplied by 1.852 and
			// truncated, the last three direction, so "045270" gives speed 83 and direction 270.
			speed = Integer.parseInt(ds.subSequence(0, 3).toString());
			// 转换汽车公里
			speed = (int) (speed * 1.852);//速度
			
			dir = Integer.parseInt(ds.subSequence(3, 6).toString());//方向
			
		 } catch (Exception e) {
		}
		 pc.speed = speed;
		 pc.dir = dir;
		
		 //[0]车辆状态
		 String[]msg_35_0 = res.getStringArray(R.array.tq24_msg_35_0);
		String message35 = getStringSpit(toBinaryString(buff[35]), null, msg_35_0);
		if (!message35.equals("")) {
			String warn_State=pc.warn_State;
			pc.warn_State = warn_State + message35;
			pc.isWarn = true;
		}
		 //定位状态  报警状态 车辆状态 设备状态
		String str36 = toBinaryString(buff[36]);
		// Byte 36 also feeds two bit pairs read as index 1 then 2 for GPS (00 gps_error with a
		// warning, 11 gps_nomal, 01 gps_short, 10 gps_open) and index 3 then 4 for battery (00
		// battery_error in veh_State, 11 battery_nomal, 01 and 10 warnings).
		String[]msg_36_0 = res.getStringArray(R.array.tq24_msg_36_0);
		String state = pc.state;
		pc.state = state+getStringSpit(toBinaryString(buff[36]), null, msg_36_0);
		
		
		String[]msg_37_1 = res.getStringArray(R.array.tq24_msg_37_1);
		String[]msg_37_0 = res.getStringArray(R.array.tq24_msg_37_0);
		String veh_State = pc.veh_State;
		pc.veh_State = veh_State +getStringSpit(toBinaryString(buff[37]), msg_37_1,msg_37_0);
		
		
		String[]msg_38_0 = res.getStringArray(R.array.tq24_msg_38_0);
		String message = getStringSpit(toBinaryString(buff[38]), null,msg_38_0);
		if(!message.equals("")){
			String warn_State=pc.warn_State;
			pc.warn_State = warn_State + message;
			pc.isWarn = true;
		}
		
		if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("0")){
			String warn_State=pc.warn_State;
			pc.warn_State = warn_State+res.getString(R.string.gps_error)+" ";
			pc.isWarn = true;
		}else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("1")){
			String state1 = pc.state;
			pc.state= state1+res.getString(R.string.gps_nomal)+" ";
		}else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("0")){
			String state1 = pc.state;
			pc.state= state1+res.getString(R.string.gps_short)+" ";
		}else if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("1")){
			String state1 = pc.state;
			pc.state= state1+res.getString(R.string.gps_open)+" ";
		}
		
		if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("0")){
			String veh_State1 = pc.veh_State;
			pc.veh_State= veh_State1+res.getString(R.string.battery_error)+" ";
		}else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("1")){
			String veh_State1 = pc.veh_State;
			pc.veh_State= veh_State1+res.getString(R.string.battery_nomal)+" ";
		}else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("0")){
			String warn_State=pc.warn_State;
			pc.warn_State = warn_State+res.getString(R.string.battery_error1)+" ";
			pc.isWarn = true;
		}else if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("1")){
			String warn_State=pc.warn_State;
			pc.warn_State = warn_State+res.getString(R.string.battery_error2)+" ";
			pc.isWarn = true;
		}
		
		DEBug.i("24veh_State", pc.veh_State);
		DEBug.i("24State", pc.state);
		DEBug.i("24报警", pc.warn_State+"");
		return pc;
	}

	 /**
	  * Text layout: bytes from offset 10 up to the last two (check and terminator) are decoded,
	  * the first and last characters dropped, and the rest split on commas, or on spaces if there
	  * is none. Field 2 selects V1 or V4; any other value returns an empty Position_Center.
	  */
	 Position_Center spitTQ2A(byte[] buff) {
		Position_Center pc = new Position_Center();
		
		byte[] newByte = new byte[buff.length - 12];
		System.arraycopy(buff, 10, newByte, 0, newByte.length);
		String str = AsciiToStr(newByte);
		str = str.substring(1, str.length()-1).toString();
		
		String[] strSplit;
		if(str.indexOf(",") != -1){
			strSplit= str.split(",");			
		}else{
			strSplit= str.split(" ");
		}
		
		String s = strSplit[1];

		// V1 fields: 3 time, 5 latitude, 7 longitude, 9 speed, 10 direction, 11 date, 12 four
		// status bytes as hex; V4 shifts every index by three. Latitude and longitude lose their
		// '.' and are padded as in spitTQ24.
		if(strSplit[2].toString().equals("V1")){
			String a = strSplit[5].replace(".", "");
			Double lat = toLatLon("0"+a);  
			String b = strSplit[7].replace(".", "");
			Double lon = toLatLon(b);
			pc.lat = lat;
			pc.lon = lon;
			
			int speed = 0;
			// Speed is rounded to a whole number first and then multiplied by 1.852: "12.6" rounds
			// to 13 and becomes 24.
			if(!strSplit[9].equals("")){
				 speed = Integer.parseInt(df_int.format(Double.parseDouble(strSplit[9])));   				
			}
			// 转换汽车公里
			 speed = (int) (speed * 1.852);
			pc.speed = speed;
			
			int dir = 0;
			if(!strSplit[10].equals("")){
				 dir = Integer.parseInt(df_int.format(Double.parseDouble(strSplit[10])));
			}
			pc.dir = dir;
			
			
			
			String time = strSplit[3];
			int sb1 = Integer.parseInt(time.substring(0, 2).toString())+8;
			time = setTime(sb1+"")  + time.substring(2, 6);
			
			String date = strSplit[11];
			// A date of 000000 replaces the whole timestamp with the local clock and drops the
			// device time.
			if(date.equals("000000")){
				time = format.format(new Date());
			}else{
				date = date.subSequence(4, 6).toString()
						+ date.subSequence(2, 4).toString()
						+ date.subSequence(0, 2).toString();
				time = date + time;
				try {
					time = format.format(sdf.parse(time));
				} catch (ParseException e) {
					
					e.printStackTrace();
				}
			}
			
			pc.time = time;
			
			// The status field must be upper-case hex with at least eight characters, since toByte
			// gives -1 for lower-case letters; its four bytes then go through the same tables as
			// bytes 35 to 38 in spitTQ24.
			byte[] stateByte = hexStringToByte(strSplit[12]);
			//[0]车辆状态
			String[]msg_35_0 = res.getStringArray(R.array.tq24_msg_35_0);
			String message35 = getStringSpit(toBinaryString(stateByte[0]), null, msg_35_0);
			if (!message35.equals("")) {
				String warn_State=pc.warn_State;
				pc.warn_State = warn_State + message35;
				pc.isWarn = true;
			}
			//定位状态  报警状态 车辆状态 设备状态
			String str36 = toBinaryString(stateByte[1]);
			String[]msg_36_0 = res.getStringArray(R.array.tq24_msg_36_0);
			String state = pc.state;
			pc.state = state+getStringSpit(str36, null, msg_36_0);
			
			
			String[]msg_37_1 = res.getStringArray(R.array.tq24_msg_37_1);
			String[]msg_37_0 = res.getStringArray(R.array.tq24_msg_37_0);
			String veh_State = pc.veh_State;
			pc.veh_State = veh_State +getStringSpit(toBinaryString(stateByte[2]), msg_37_1,msg_37_0);
			
			
			String[]msg_38_0 = res.getStringArray(R.array.tq24_msg_38_0);
			String message = getStringSpit(toBinaryString(stateByte[3]), null,msg_38_0);
			if(!message.equals("")){
				String warn_State=pc.warn_State;
				pc.warn_State = warn_State + message;
				pc.isWarn = true;
			}
			if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("0")){
				String warn_State=pc.warn_State;
				pc.warn_State = warn_State+res.getString(R.string.gps_error)+" ";
				pc.isWarn = true;
			}else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("1")){
				String state1 = pc.state;
				pc.state= state1+res.getString(R.string.gps_nomal)+" ";
			}else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("0")){
				String state1 = pc.state;
				pc.state= state1+res.getString(R.string.gps_short)+" ";
			}else if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("1")){
				String state1 = pc.state;
				pc.state= state1+res.getString(R.string.gps_open)+" ";
			}
			
			if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("0")){
				String veh_State1 = pc.veh_State;
				pc.veh_State= veh_State1+res.getString(R.string.battery_error)+" ";
			}else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("1")){
				String veh_State1 = pc.veh_State;
				pc.veh_State= veh_State1+res.getString(R.string.battery_nomal)+" ";
			}else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("0")){
				String warn_State=pc.warn_State;
				pc.warn_State = warn_State+res.getString(R.string.battery_error1)+" ";
				pc.isWarn = true;
			}else if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("1")){
				String warn_State=pc.warn_State;
				pc.warn_State = warn_State+res.getString(R.string.battery_error2)+" ";
				pc.isWarn = true;
			}
		}else if(strSplit[2].toString().equals("V4")){
			String a = strSplit[8].replace(".", "");
			Double lat = toLatLon("0"+a);   //纬度
			String b = strSplit[10].replace(".", "");
			Double lon = toLatLon(b); // 经度
			
			pc.lat = lat;
			pc.lon = lon;
			
			int speed =  0;
			if(!strSplit[12].equals("")){
				 speed = Integer.parseInt(df_int.format(Double.parseDouble(strSplit[12])));   				
			}
			// 转换汽车公里
			 speed = (int) (speed * 1.852);
			pc.speed = speed;
			
			int dir = 0;
			if(!strSplit[13].equals("")){
				dir = Integer.parseInt(df_int.format(Double.parseDouble(strSplit[13])));
			}
			pc.dir = dir;
			
			String time = strSplit[6];
			int sb1 = Integer.parseInt(time.substring(0, 2).toString())+8;
			time = setTime(sb1+"")  + time.substring(2, 6);
			
			String date = strSplit[14];
			if(date.equals("000000")){
				time = format.format(new Date());
			}else{
				date = date.subSequence(4, 6).toString()
						+ date.subSequence(2, 4).toString()
						+ date.subSequence(0, 2).toString();
				time = date + time;
				try {
					time = format.format(sdf.parse(time));
				} catch (ParseException e) {
					
					e.printStackTrace();
				}
			}
			
			pc.time = time;

			byte[] stateByte = hexStringToByte(strSplit[15]);
			String[]msg_35_0 = res.getStringArray(R.array.tq24_msg_35_0);
			String message35 = getStringSpit(toBinaryString(stateByte[0]), null, msg_35_0);
			if (!message35.equals("")) {
				String warn_State=pc.warn_State;
				pc.warn_State = warn_State + message35;
				pc.isWarn = true;
			}
			//定位状态  报警状态 车辆状态 设备状态
			String str36 = toBinaryString(stateByte[1]);
			String[]msg_36_0 = res.getStringArray(R.array.tq24_msg_36_0);
			String state = pc.state;
			pc.state = state+getStringSpit(str36, null, msg_36_0);
			
			
			String[]msg_37_1 = res.getStringArray(R.array.tq24_msg_37_1);
			String[]msg_37_0 = res.getStringArray(R.array.tq24_msg_37_0);
			String veh_State = pc.veh_State;
			pc.veh_State = veh_State +getStringSpit(toBinaryString(stateByte[2]), msg_37_1,msg_37_0);
			
			
			String[]msg_38_0 = res.getStringArray(R.array.tq24_msg_38_0);
			String message = getStringSpit(toBinaryString(stateByte[3]), null,msg_38_0);
			if(!message.equals("")){
				String warn_State=pc.warn_State;
				pc.warn_State = warn_State + message;
				pc.isWarn = true;
			}
			if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("0")){
				String warn_State=pc.warn_State;
				pc.warn_State = warn_State+res.getString(R.string.gps_error)+" ";
				pc.isWarn = true;
			}else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("1")){
				String state1 = pc.state;
				pc.state= state1+res.getString(R.string.gps_nomal)+" ";
			}else if(str36.subSequence(2, 3).equals("1") && str36.subSequence(1, 2).equals("0")){
				String state1 = pc.state;
				pc.state= state1+res.getString(R.string.gps_short)+" ";
			}else if(str36.subSequence(2, 3).equals("0") && str36.subSequence(1, 2).equals("1")){
				String state1 = pc.state;
				pc.state= state1+res.getString(R.string.gps_open)+" ";
			}
			
			if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("0")){
				String veh_State1 = pc.veh_State;
				pc.veh_State= veh_State1+res.getString(R.string.battery_error)+" ";
			}else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("1")){
				String veh_State1 = pc.veh_State;
				pc.veh_State= veh_State1+res.getString(R.string.battery_nomal)+" ";
			}else if(str36.subSequence(4, 5).equals("1") && str36.subSequence(3, 4).equals("0")){
				String warn_State=pc.warn_State;
				pc.warn_State = warn_State+res.getString(R.string.battery_error1)+" ";
				pc.isWarn = true;
			}else if(str36.subSequence(4, 5).equals("0") && str36.subSequence(3, 4).equals("1")){
				String warn_State=pc.warn_State;
				pc.warn_State = warn_State+res.getString(R.string.battery_error2)+" ";
				pc.isWarn = true;
			}
			
		}
		return pc;
	}
	 
	 /**
	  * Text layout at fixed character offsets: "&A" at 20 starts the GPS block, "&B" at 56 the
	  * status block and "&C" at 68 the mileage. The text must reach 56 characters for the first
	  * read and the end offset of each later block, otherwise subSequence throws into Analyze's
	  * catch.
	  */
	 Position_Center spitHQ(byte[] buff) {
		Position_Center pc = new Position_Center();
		
		byte[] newByte = new byte[buff.length - 12];
		System.arraycopy(buff, 10, newByte, 0, newByte.length);
		String str = AsciiToStr(newByte);
		Log.e("HQ", str);
		String gpsData = str.subSequence(20, 56).toString();
		System.out.println(gpsData);
		
		if(str.subSequence(20, 22).equals("&A")){
			// Time is hhmmss from characters 22 to 28 and the date ddmmyy from 50 to 56, written
			// out year first.
			StringBuffer timeBuffer = new StringBuffer();
			//年+ 月 + 日期
			timeBuffer.append(str.subSequence(54, 56)).append("-");//年
			timeBuffer.append(str.subSequence(52, 54)).append("-");//月
			timeBuffer.append(str.subSequence(50, 52)).append(" ");//日期
			
			timeBuffer.append(str.subSequence(22, 24)).append(":");
			timeBuffer.append(str.subSequence(24, 26)).append(":");
			timeBuffer.append(str.subSequence(26, 28));
			
			System.out.println(timeBuffer.toString());
			
			// Latitude is eight characters from 28 padded with a leading zero, longitude nine
			// characters from 36, both degrees and minutes.
			pc.time = timeBuffer.toString();
			// 纬度
			double lat = toLatLon("0"+str.subSequence(28, 36).toString());
			//经度
			double lon = toLatLon(str.subSequence(36, 45).toString());

			System.out.println(str.subSequence(28, 36).toString() + "<>"+lat);
			System.out.println(str.subSequence(36, 45).toString()+ "<>"+lon);
			pc.lat = lat;
			pc.lon = lon;
			
			String[] gpss = {"西经、南纬、定位",
					         "西经、南纬、非定位",
					         "西经、北纬、定位", 
					         "西经、北纬、非定位",
					         "东经、南纬、定位", 
					         "东经、南纬、非定位", 
					         "东经、北纬、定位", 
					         "东经、北纬、非定位"};
			
			 String gpsStation = "";
			 try {
				 // The character at 45 becomes its two hex digits: the first indexes gpss (0 to 7)
				 // and the second is only printed, so '6' (0x36) selects entry 3. A first digit
				 // beyond 7 is caught and leaves the state empty.
				 String gpsandweek = toHexMore(str.subSequence(45, 46).toString().getBytes());
				 gpsStation = gpss[Integer.parseInt(gpsandweek.subSequence(0, 1).toString())];
				 System.out.println("星期："+gpsandweek.subSequence(1, 2));
			} catch (Exception e) {
			}
			 
			System.out.println("GPS标志位"+gpsStation);
			pc.state=gpsStation;
			
			 int speed = 0;
			 try {
				// Two digits times 1.852 times 2: "10" gives 37.
				speed = (int) (Double.parseDouble(str.subSequence(46, 48).toString()) *1.852 *2);
			} catch (Exception e) {
			}
			System.out.println("GPS速度"+speed);
			pc.speed=speed;
			
			int dir = 0;
			try {
				// Direction is two digits times ten: "27" gives 270.
				dir = Integer.parseInt(str.subSequence(48, 50).toString()) *10;
			} catch (Exception e) {
			}
			
			System.out.println("方向"+dir);
			pc.dir=dir;
		}
		
		if(str.subSequence(56, 58).equals("&B")){
			String warn_str = str.subSequence(58, 68).toString();
			
			// Subtracting 0x30 turns each of the ten characters into a small value ('5' becomes
			// 5); values 0 to 4 add status text to veh_State and 5 to 9 add alarm text, one table
			// each.
			byte[] bmile = warn_str.getBytes();
			for (int j = 0; j < bmile.length; j++) {
				bmile[j] -=0x30;
			}

			
			String[] msg_s0 = res.getStringArray(R.array.hq_s0);
			String veh_State=pc.veh_State;
			pc.veh_State = veh_State + getStringSpit(toBinaryString(bmile[0]), msg_s0, null);
			
			String[] msg_s1 = res.getStringArray(R.array.hq_s1);
			String veh_State1=pc.veh_State;
			pc.veh_State = veh_State1 + getStringSpit(toBinaryString(bmile[1]), msg_s1, null);
			// A door-open entry in the status text is also written into warn_State and raises
			// isWarn.
			if(pc.veh_State.indexOf("车门开")!=-1){
				pc.warn_State = "车门开  ";
				pc.isWarn = true;
			}
			
			String[] msg_s2 = res.getStringArray(R.array.hq_s2);
			String veh_State2=pc.veh_State;
			pc.veh_State = veh_State2 + getStringSpit(toBinaryString(bmile[2]), msg_s2, null);
			
			String[] msg_s3 = res.getStringArray(R.array.hq_s3);
			String veh_State3=pc.veh_State;
			pc.veh_State = veh_State3 + getStringSpit(toBinaryString(bmile[3]), msg_s3, null);
			
			String[] msg_s4 = res.getStringArray(R.array.hq_s4);
			String veh_State4=pc.veh_State;
			pc.veh_State = veh_State4 + getStringSpit(toBinaryString(bmile[4]), msg_s4, null);
			
			
			String[] msg_a0 = res.getStringArray(R.array.hq_a0);
			String message=getStringSpit(toBinaryString(bmile[5]), msg_a0, null);
			if(!message.equals("")){
				String warn_State=pc.warn_State;
				pc.warn_State = warn_State + message;
				pc.isWarn = true;
			}
			
			String[] msg_a1 = res.getStringArray(R.array.hq_a1);
			 message=getStringSpit(toBinaryString(bmile[6]), msg_a1, null);
			if(!message.equals("")){
				String warn_State=pc.warn_State;
				pc.warn_State = warn_State + message;
				pc.isWarn = true;
			}
			
			String[] msg_a2 = res.getStringArray(R.array.hq_a2);
			 message=getStringSpit(toBinaryString(bmile[7]), msg_a2, null);
			if(!message.equals("")){
				String warn_State=pc.warn_State;
				pc.warn_State = warn_State + message;
				pc.isWarn = true;
			}
			
			String[] msg_a3 = res.getStringArray(R.array.hq_a3);
			 message=getStringSpit(toBinaryString(bmile[8]), msg_a3, null);
			if(!message.equals("")){
				String warn_State=pc.warn_State;
				pc.warn_State = warn_State + message;
				pc.isWarn = true;
			}
			
			String[] msg_a4 = res.getStringArray(R.array.hq_a4);
			 message=getStringSpit(toBinaryString(bmile[9]), msg_a4, null);
			if(!message.equals("")){
				String warn_State=pc.warn_State;
				pc.warn_State = warn_State + message;
				pc.isWarn = true;
			}
			
			Log.e("pc.veh_State", "<>"+pc.veh_State);
			Log.e("pc.warn_State", "<>"+pc.warn_State);
		}
		
		
		if(str.subSequence(68, 70).equals("&C")){
			double mile = HQMileage(str.subSequence(70, 78).toString());
			pc.mile=(int)mile;
		}
		
		return pc;
	}

	 /**
	  * Each character minus 0x30 becomes one hex digit, so '0' to '?' (0x30 to 0x3F) cover 0 to F:
	  * "00000>10" gives "00000E10" = 3600, and 2*3600*1.852/3600*1000 rounds to 3704. Any other
	  * character adds two digits, the length is no longer 8 and the result is 0.
	  */
	 double HQMileage(String smile) {
		System.out.println(smile);
		byte[] bmile = smile.getBytes();
		for (int j = 0; j < bmile.length; j++) {
				bmile[j] -=0x30;
		}
		
		String s = toHexMoreHQ(bmile).toUpperCase();
		
		long ll = 0;
		double mile = 0;
		if(s.length() == 8){
			bmile = hexStringToByte(s);
			ll = UnDWORD(bmile);
			mile = 2*ll*1.852/3600*1000;
		}
		
		return Math.round(mile);
	}

	/**
	 * Unlike toHexMore, single-digit values get no leading zero: 0A 01 gives "a1".
	 */
	public static String toHexMoreHQ(byte[] arr) {
	        String hs = "";  
	        String tmp;    
	        for (int n = 0; n < arr.length; n++) {  
	            tmp = (Integer.toHexString(arr[n] & 0xFF));  
                hs = hs + tmp;
	        }  
	        return hs;  
	    }

	 /**
	  * Pads a one-character hour to two, "9" becoming "09"; longer input is returned as is.
	  */
	 String setTime(String time) {
		return (time.length() < 2) ? "0" + time : time;
	}

	/**
	 * Walks the bit string from the first character: a '1' appends msg1[x] and a '0' msg0[x], each
	 * non-empty entry followed by a space, while a null array adds nothing for that bit value.
	 * "10000001" with msg1 {A,...,H} and msg0 null gives "A H ". Each non-null array needs an
	 * entry per position, eight for a byte.
	 */
	String getStringSpit(String str, String[] msg1, String[] msg0) {
		String message = "";
		for (int x = 0; x < str.length(); x++) {
			if (new Character(str.charAt(x)).toString().equals("1")) {
				if (msg1 != null) {
					String msg = msg1[x];
					message += msg;
					if (!msg.equals(""))
						message += " ";
				}
			} else {
				if (msg0 != null) {
					String msg = msg0[x];
					message += msg;
					if (!msg.equals(""))
						message += " ";
				}
			}
		}
		return message;

	}

	/**
	 * Two characters per byte, upper-case only: "1F" gives 0x1F. An odd-length string drops its
	 * last character, which is why GetDianMing prefixes "0".
	 */
	byte[] hexStringToByte(String hex) {
		int len = (hex.length() / 2);
		byte[] result = new byte[len];
		char[] achar = hex.toCharArray();
		for (int i = 0; i < len; i++) {
			int pos = i * 2;
			result[i] = (byte) (toByte(achar[pos]) << 4 | toByte(achar[pos + 1]));
		}
		return result;
	}

	/**
	 * Position in the upper-case digit list, or -1 for any other character.
	 */
	byte toByte(char c) {
		byte b = (byte) "0123456789ABCDEF".indexOf(c);
		return b;
	}

	/**
	 * Always eight characters, most significant bit first: 5 gives "00000101". Callers index by
	 * position, with index 0 as bit 7.
	 */
	String toBinaryString(byte b) {
		String str = Integer.toBinaryString(b & 0xFF);
		int length = (8 - str.length());

		if (length < 8) {
			for (int i = 0; i < length; i++) {
				str = "0" + str;
			}
			return str;
		} else {
			return str;
		}
	}

	/**
	 * Two lower-case hex digits per byte: 05 AB gives "05ab". For packed-decimal bytes this is the
	 * decimal text itself.
	 */
	public String toHexMore(byte[] arr) {
		String hs = "";  
        String tmp;    
        for (int n = 0; n < arr.length; n++) {  
            tmp = (Integer.toHexString(arr[n] & 0xFF));  
            if (tmp.length() == 1)  
                hs = hs + "0" + tmp;  
            else  
                hs = hs + tmp;  
        }  
        return hs;  
	}

	/**
	 * Reads DDDMM.mmmm text: three degree digits, two minute digits and the rest as minute
	 * decimals, rounded to four places; "11330456" gives 113 + 30.456/60 = 113.5076. Any failure,
	 * such as text under five characters or hex letters, gives 0.0.
	 */
	Double toLatLon(String str) {
		Double d;
		try {
			Double dou1 = 0.0;
			Double dou = 0.0;

			dou1 = Double.parseDouble(str.subSequence(0, 3).toString());
			String s = "";
			
			s = Double.valueOf((Double.parseDouble(str.subSequence(3, 5).toString() + "."
					+ str.substring(5).toString())/60)) + "";
			
			dou =  dou1 +Double.parseDouble(s);
			 d = Double.parseDouble(df.format(dou));
			
		} catch (Exception e) {
			d = 0.0;  
		}
		return d;
	}
	
	/**
	 * 获取点名指令
	 * @param node
	 * @return
	 */
	public byte[] GetDianMing(TreeNode node) {
		// Builds a roll-call frame from the vehicle's TaxiNo and address; TaxiNo values other than
		// the listed A6, A01G and GB forms return null, and the address must split into four
		// decimal parts.
		byte[] bs;
		if (node.getVehcile().TaxiNo.equals("GPRS_A6")||node.getVehcile().TaxiNo.equals("GPRS_A6型")
				||node.getVehcile().TaxiNo.equals("GPRS_A01G")||node.getVehcile().TaxiNo.equals("GPRS_A01G型")) {
			// 11 bytes: header 29 29, command 0x30, length 00 06 (four address bytes, check and
			// terminator), address, check, 0x0D. The XOR covers bytes 0 to 8 while byte 9 is still
			// zero.
			bs = new byte[11];
			bs[0] = 0x29;
			bs[1] = 0x29;
			bs[2] = 0x30;
			bs[3] = 0x00;
			bs[4] = 0x06;
			String[] ips = node.getVehcile().sIpAddress.split("[.]");
			bs[5] = (byte) (Long.parseLong(ips[0]) & 0xFF);
			bs[6] = (byte) (Long.parseLong(ips[1]) & 0xFF);
			bs[7] = (byte) (Long.parseLong(ips[2]) & 0xFF);
			bs[8] = (byte) (Long.parseLong(ips[3]) & 0xFF);
			bs[9] = 0x00;
			bs[10] = 0x0D;

			byte check = 0x00;
			for (int i = 0; i < bs.length - 2; i++) {
				check ^= bs[i];
 			}
			bs[9] = check;
		}else if (node.getVehcile().TaxiNo.equals("GPRS_GB")||node.getVehcile().TaxiNo.equals("GPRS_GB型")) {
			// 27 bytes with command 0xAA and length 0x16 = 22, i.e. everything after the five
			// header bytes; byte 9 is 0x05 and bytes 10 to 24 carry a 15-byte inner message.
			bs = new byte[27];
			bs[0] = 0x29;
			bs[1] = 0x29;
			bs[2] = (byte)0xAA;
			bs[3] = 0x00;
			bs[4] = 0x16;
			String[] ips = node.getVehcile().sIpAddress.split("[.]");
			bs[5] = (byte) (Long.parseLong(ips[0]) & 0xFF);
			bs[6] = (byte) (Long.parseLong(ips[1]) & 0xFF);
			bs[7] = (byte) (Long.parseLong(ips[2]) & 0xFF);
			bs[8] = (byte) (Long.parseLong(ips[3]) & 0xFF);
			bs[9] = 0x05;
			bs[bs.length-2] = 0x00;
			bs[bs.length-1] = 0x0D;
			
			
			// Inner message: 7E, 82 01, two zero bytes, the terminal number as packed decimal from
			// byte 5, zero filler, an XOR check at byte 13 and a closing 7E. The leading "0" makes
			// an eleven-digit number fill six bytes; more than eight bytes would reach the check
			// position.
			byte[] byteFor7E = new byte[15];
			byteFor7E[0] = 0x7E;
			byteFor7E[1] = (byte)0x82;
			byteFor7E[2] = 0x01;
			byteFor7E[3] = 0x00;
			byteFor7E[4] = 0x00;
			byte[] codeByte = hexStringToByte("0"+node.getVehcile().sTerminalNo);
			System.arraycopy(codeByte, 0, byteFor7E, 5, codeByte.length);
			byteFor7E[byteFor7E.length-2] = 0x00;
			byteFor7E[byteFor7E.length-1] = 0x7E;
			// The XOR includes both 7E bytes and the zero placeholder, so the two 7E cancel and
			// the check equals the XOR of bytes 1 to 12.
			byte check = 0;
			for (int i = 0; i < byteFor7E.length; i++) {
				check ^= byteFor7E[i];
			}
			byteFor7E[byteFor7E.length-2] = check;

			System.arraycopy(byteFor7E, 0, bs, 10, byteFor7E.length);

			// Outer check over bytes 0 to 24: header, address, byte 9 and the whole inner message
			// including its own check.
			check = 0x00;
			for (int i = 0; i < bs.length-2 ; i++) {
				check ^= bs[i];
			}
			bs[bs.length-2] = check;
		}else {
			return null;
		}
		return bs;
	}

}
