// Stand-in for the center platform that relays the terminals' reports (a server that commands
// other machines, which can't be had here): TCP on 127.0.0.1. It checks the app's login frames
// (163, 171) against stubs/platform-data.txt, then sends each of the user's vehicles' next track
// point as a terminal frame every `interval` ms, answers roll calls, and logs heartbeats, logout
// and control commands, decoded. Run: java platform.CenterServer [port] (default 4505).
package platform;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Track points are replayed in a loop from the data file rather than relayed live. Each session
 * keeps its own per-vehicle counter in next. That counter picks the next point and also chooses
 * which frame format the vehicle's terminal type gets.
 */
public class CenterServer extends LoopbackServer {
	public final PlatformData data;
	/** 收到的帧，解码后的文字 */
	public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	/** 推送间隔（毫秒） */
	public volatile int interval = 3000;

	public CenterServer(PlatformData data, int port) throws IOException {
		super(port, "center-server");
		this.data = data;
	}

	void log(String s) {
		log.add(s);
		System.out.println("[center-server] " + s);
	}

	/** 一个连接：拆出0x29帧和0x7E帧逐个处理 */
	void serve(Socket s) {
		Session session = new Session(s);
		try {
			InputStream in = s.getInputStream();
			byte[] buf = new byte[0];
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) > 0;) {
				buf = Frames.cat(buf, Arrays.copyOf(chunk, n));
				while (buf.length > 0) {
					int len;
					if (buf.length >= 5 && buf[0] == 0x29 && buf[1] == 0x29) {
						len = (((buf[3] & 0xFF) << 8) | (buf[4] & 0xFF)) + 5;
					} else if (buf[0] == 0x7E) {
						len = 1;
						while (len < buf.length && buf[len] != 0x7E)
							len++;
						len = len < buf.length ? len + 1 : Integer.MAX_VALUE;
					} else if (buf[0] == 0x29 && buf.length < 5) {
						break;// 帧头未收全
					} else {
						buf = Arrays.copyOfRange(buf, 1, buf.length);
						continue;
					}
					if (buf.length < len)
						break;
					session.handle(Arrays.copyOf(buf, len));
					buf = Arrays.copyOfRange(buf, len, buf.length);
				}
			}
		} catch (IOException e) {
			// 断开
		}
		session.alive = false;
	}

	class Session {
		final Socket socket;
		volatile boolean alive = true;
		final Map<String, Integer> next = new HashMap<String, Integer>();

		Session(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(byte[] frame) throws IOException {
			OutputStream o = socket.getOutputStream();
			o.write(frame);
			o.flush();
		}

		void handle(byte[] f) throws IOException {
			if (f[0] == 0x7E) {// 终端控制 7E 81 05
				boolean ok = f.length == 16 && Frames.xor(f, 1, 14) == f[14];
				log(String.format("终端控制 %s 终端号=%s 校验%s", f[13] == 0x65 ? "开" : "关",
						hex(Arrays.copyOfRange(f, 5, 11)), ok ? "正确" : "错误"));
				return;
			}
			boolean ok = Frames.xor(f, 0, f.length - 2) == f[f.length - 2] && f[f.length - 1] == 0x0D;
			String ip = (f[5] & 0xFF) + "." + (f[6] & 0xFF) + "." + (f[7] & 0xFF) + "." + (f[8] & 0xFF);
			int cmd = f[2] & 0xFF;
			if (cmd == 0xA3) {
				login(Frames.text(f, 9, 20), Frames.text(f, 29, 20), false);
			} else if (cmd == 0xAB) {
				int l1 = f[9] & 0xFF;
				login(Frames.text(f, 10, l1), Frames.text(f, 11 + l1, f[10 + l1] & 0xFF), true);
			} else if (cmd == 0xB1) {
				log("心跳 校验" + (ok ? "正确" : "错误"));
			} else if (cmd == 0xA4) {
				log("注销 校验" + (ok ? "正确" : "错误"));
			} else if (cmd == 0x38 || cmd == 0x39) {
				log(String.format("油电控制 %s IP=%s 校验%s", cmd == 0x38 ? "开" : "关", ip, ok ? "正确" : "错误"));
			} else if (cmd == 0x30) {
				String[] v = PlatformData.find(data.vehicles, 6, ip);
				log("点名 " + ip);
				if (v != null)
					send(Frames.report80(0x81, ip, Frames.Fix.of(latest(v[0]))));
			} else if (cmd == 0xAA && f[9] == 0x05 && f[10] == 0x7E && (f[11] & 0xFF) == 0x82 && f[12] == 0x01) {
				String terminal = hex(Arrays.copyOfRange(f, 15, 21)).replaceFirst("^0+", "");
				String[] v = PlatformData.find(data.vehicles, 8, terminal);
				log("部标点名 终端号=" + terminal);
				if (v != null)
					send(Frames.bubiao(v[6], v[8], Frames.Fix.of(latest(v[0])), true));
			} else {
				log(String.format("命令 0x%02X IP=%s", cmd, ip));
			}
		}

		String[] latest(String vehId) {
			List<String[]> points = data.pointsOf(vehId);
			Integer i = next.get(vehId);
			// A roll call answers with the point pushed last, because the counter already points
			// one past it. With counter 5 and 3 points this picks (5+3-1)%3=1, the same index
			// report used at counter 4. Before any push it picks the last point.
			return points.get(((i == null ? 0 : i) + points.size() - 1) % points.size());
		}

		void login(String user, String password, boolean byVeh) throws IOException {
			final List<String[]> vehicles = new ArrayList<String[]>();
			if (byVeh) {
				String[] vu = PlatformData.find(data.vehUsers, 0, user);
				if (vu != null && vu[1].equals(password))
					for (String id : vu[2].split(";"))
						vehicles.add(PlatformData.find(data.vehicles, 0, id));
			} else {
				String[] u = PlatformData.find(data.users, 0, user);
				if (u != null && u[2].equals(password))
					vehicles.addAll(data.vehiclesOfUser(u[1]));
			}
			boolean ok = !vehicles.isEmpty();
			log("登录 " + user + (ok ? " 成功" : " 失败"));
			send(Frames.loginReply(ok));
			if (!ok)
				return;
			new Thread("center-push") {
				public void run() {
					try {
						while (alive && !server.isClosed()) {
							for (String[] v : vehicles)
								send(report(v));
							Thread.sleep(interval);
						}
					} catch (Exception e) {
						// 断开
					}
				}
			}.start();
		}

		/** 车辆的下一个轨迹点，按终端类型轮流用它的各种帧格式 */
		byte[] report(String[] v) {
			List<String[]> points = data.pointsOf(v[0]);
			Integer i = next.get(v[0]);
			i = i == null ? 0 : i;
			next.put(v[0], i + 1);
			String[] point = points.get(i % points.size());
			Frames.Fix p = Frames.Fix.of(point);
			String ip = v[6], type = v[7];
			if (type.equals("GPRS_A6")) {
				int k = i % 4;
				return k == 0 ? Frames.report80(0x80, ip, p) : k == 1 ? Frames.report82(ip, p)
						: k == 2 ? Frames.reportF2(ip, p) : Frames.area(ip, p, i / 4 % 2 == 0);
			} else if (type.equals("GPRS_GB")) {
				return i % 2 == 0 ? Frames.report80(0x80, ip, p) : Frames.bubiao(ip, v[8], p, false);
			} else if (type.equals("GPRS_A01G")) {
				return i % 2 == 0 ? Frames.reportA01G(ip, p) : Frames.report82(ip, p);
			} else if (type.equals("GPRS_12")) {
				return i % 2 == 0 ? Frames.report80(0x80, ip, p) : Frames.report82(ip, p);
			} else if (type.equals("GPRS_A5")) {
				int k = i % 4;
				return k == 0 ? Frames.reportA5(ip, p, point[9], point[10], null)
						: k == 1 ? Frames.external(ip, 0, near(p, true))
								: k == 2 ? Frames.timeReply(ip, p.time)
										: Frames.reportA5(ip, p, point[9], point[10], near(p, false));
			} else if (type.equals("GPRS_TQ")) {
				int k = i % 3;
				return k == 2 ? Frames.binaryReport(ip, v[8], p) : Frames.textReport(ip, v[8], p, k == 1);
			} else if (type.equals("GPRS_HQ")) {
				return Frames.hq(ip, v[8], p, p.alarm);
			} else if (type.equals("GPRS_DB44")) {
				return Frames.db44(ip, p);
			}
			return Frames.report80(0x80, ip, p);
		}

		/** 基站表中的基站及其信号：离车越近越强（dBm为外部信号格式，否则为0..100） */
		int[][] near(Frames.Fix p, boolean dbm) {
			// Signal strengths are invented from straight-line distance, taking degrees times 111
			// as km. Each km costs 20, with a floor of -110 dBm or 1. The external format always
			// gets six slots, and slots past the end of the cell table are zero-filled.
			int[][] cells = new int[dbm ? 6 : data.cells.size()][];
			for (int i = 0; i < cells.length; i++) {
				if (i >= data.cells.size()) {
					cells[i] = new int[] { 0, 0, 0 };
					continue;
				}
				String[] c = data.cells.get(i);
				double km = Math.hypot(Double.parseDouble(c[2]) - p.lat, Double.parseDouble(c[3]) - p.lon) * 111;
				cells[i] = new int[] { Integer.parseInt(c[0]), Integer.parseInt(c[1]),
						dbm ? (int) Math.max(-110, -50 - km * 20) : (int) Math.max(1, 100 - km * 20) };
			}
			return cells;
		}
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xFF));
		return sb.toString();
	}

	public static void main(String[] args) throws Exception {
		CenterServer s = new CenterServer(PlatformData.load(), args.length > 0 ? Integer.parseInt(args[0]) : 4505);
		System.out.println("[center-server] 127.0.0.1:" + s.port());
		Thread.sleep(Long.MAX_VALUE);
	}
}
