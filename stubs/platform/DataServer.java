// Stand-in for the vehicle platform's data server (a server that commands other machines, which
// can't be had here): TCP on 127.0.0.1 speaking the app's DBProtocol packets, every answer
// computed from stubs/platform-data.txt. Run: java platform.DataServer [port] (default 4503).
package platform;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Requests it does not recognise are matched against the data file's report rows by key and
 * vehicle ID. Any request with no matching rows gets a reply with key -1 and the request key as
 * its only field.
 */
public class DataServer extends LoopbackServer {
	static final Charset GB = Charset.forName("GB2312");
	public final PlatformData data;
	/** 收到的请求命令字，按顺序 */
	public final List<Integer> requests = new ArrayList<Integer>();

	public DataServer(PlatformData data, int port) throws IOException {
		super(port, "data-server");
		this.data = data;
	}

	void serve(Socket s) {
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			while (true) {
				byte[] body = new byte[in.readInt()];
				in.readFully(body);
				ByteBuffer b = ByteBuffer.wrap(body);
				int key = b.getInt();
				// The request's row count is skipped, and fields are read until fewer than five
				// bytes remain.
				b.getInt();// 行数
				List<String> f = new ArrayList<String>();
				while (b.remaining() >= 5) {
					int type = b.get();
					byte[] v = new byte[b.getInt()];
					b.get(v);
					f.add(type == 2 ? String.valueOf(ByteBuffer.wrap(v).getInt()) : new String(v, GB).trim());
				}
				synchronized (requests) {
					requests.add(key);
				}
				System.out.println("[data-server] request " + key + " " + f);
				out.write(answer(key, f));
				out.flush();
			}
		} catch (IOException e) {
			// 连接断开
		}
	}

	/** 按请求计算返回包 */
	byte[] answer(int key, List<String> f) {
		List<Object> rows = new ArrayList<Object>();
		// By default the reply key is the request key with the top 16 bits set, so 5 becomes
		// 0xFFFF0005. The login, 145, stop-task and lookup branches replace it with their own
		// keys.
		int reply = key | 0xFFFF0000;
		int n = 0;
		if (key == 1) {
			String[] u = PlatformData.find(data.users, 0, f.get(0));
			if (u != null && u[2].equals(f.get(1)))
				return pack(reply, 1, 1, Integer.parseInt(u[1]), u[3], Integer.parseInt(u[4]));
			return pack(reply, 1, 0);
		} else if (key == 0xA000000A) {// 车辆用户登录
			reply = 0xB000000A;
			String[] vu = PlatformData.find(data.vehUsers, 0, f.get(0));
			if (vu == null || !vu[1].equals(f.get(1)))
				return pack(0x80000000, 1, 0);
			for (String id : vu[2].split(";")) {
				String[] v = PlatformData.find(data.vehicles, 0, id);
				rows.addAll(Arrays.asList(num(v[0]), num(v[1]), v[2], v[5], v[7], v[6]));
				n++;
			}
		} else if (key == 5) {
			for (String[] t : data.teams) {
				if (t[8].equals(f.get(0))) {
					rows.addAll(Arrays.asList(num(t[0]), t[1], t[2], t[3], t[4], t[5], num(t[6]), t[7], num(t[8])));
					n++;
				}
			}
		} else if (key == 145) {
			reply = 145;
			for (String[] v : data.vehiclesOfUser(f.get(0))) {
				rows.addAll(Arrays.asList(num(v[0]), v[5], v[6], v[2], v[3], v[4], v[8], v[7], num(v[1])));
				n++;
			}
		} else if (key == 17 || key == 19) {
			for (String[] p : data.pointsOf(f.get(0))) {
				if (p[1].compareTo(f.get(1)) < 0 || p[1].compareTo(f.get(2)) > 0)
					continue;
				boolean warn = p[8].equals("1");
				if (key == 17)
					rows.addAll(Arrays.asList(num(p[0]), dbl(p[3]), dbl(p[2]), num(p[5]), num(p[4]), warn,
							num(p[6]), p[7].equals("1") ? "已定位" : "未定位", p[7].equals("1"), p[1]));
				else
					rows.addAll(Arrays.asList(num(p[0]), p[1], warn ? "报警" : "", dbl(p[3]), dbl(p[2]),
							num(p[4]), num(p[5]), ""));
				n++;
			}
		} else if (key == 34 || key == 0xA000000F) {// 停止任务
			reply = key == 34 ? reply : 0xB000000F;
			return pack(reply, 1, PlatformData.find(data.vehicles, 2, f.get(0)) != null ? 1 : 0);
		} else if (key == 0xA000000B) {// 按车队查用户名密码
			String[] t = PlatformData.find(data.teams, 0, f.get(0));
			String[] u = t == null ? null : PlatformData.find(data.users, 1, t[8]);
			if (u != null)
				return pack(0xB000000B, 1, u[0], u[2]);
		} else if (key == 0x4000000D) {// 车辆信息
			String[] v = PlatformData.find(data.vehicles, 0, f.get(0));
			if (v != null)
				return pack(0x8000000D, 1, num(v[0]), v[2], v[5], v[7]);
		} else {// 报表：行首车辆ID出现在请求字段中的报表行
			for (String[] r : data.reports) {
				if (r[0].equals(String.valueOf(key)) && f.contains(r[1])) {
					for (int i = 1; i < r.length; i++)
						rows.add(i == 1 ? num(r[i]) : r[i]);
					n++;
				}
			}
		}
		if (n == 0)
			return pack(-1, 1, key);
		return pack(reply, n, rows.toArray());
	}

	static Integer num(String s) {
		return Integer.valueOf(s);
	}

	static Double dbl(String s) {
		return Double.valueOf(s);
	}

	/** 编码返回包：字段按类型（文本1、整数2、双精度4、布尔5）写出 */
	static byte[] pack(int key, int count, Object... fields) {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(body);
		try {
			o.writeInt(key);
			o.writeInt(count);
			for (Object x : fields) {
				byte[] v;
				int type;
				if (x instanceof Integer) {
					type = 2;
					v = ByteBuffer.allocate(4).putInt((Integer) x).array();
				} else if (x instanceof Double) {
					type = 4;
					v = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble((Double) x).array();
				} else if (x instanceof Boolean) {
					type = 5;
					v = new byte[] { (byte) ((Boolean) x ? 1 : 0) };
				} else {
					type = 1;
					v = String.valueOf(x).getBytes(GB);
				}
				o.writeByte(type);
				o.writeInt(v.length);
				o.write(v);
			}
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			new DataOutputStream(all).writeInt(body.size());
			body.writeTo(all);
			return all.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void main(String[] args) throws Exception {
		DataServer s = new DataServer(PlatformData.load(), args.length > 0 ? Integer.parseInt(args[0]) : 4503);
		System.out.println("[data-server] 127.0.0.1:" + s.port());
		Thread.sleep(Long.MAX_VALUE);
	}
}
