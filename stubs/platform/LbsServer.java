// Stand-in for the base-station location service (which can't be had here): HTTP on 127.0.0.1,
// /LbsMulti/v1.json?LAC=&CELLID=&MNC= and /LbsMulti/v1.json?MoreLBS=main@count@lac,cell,signal;...
// answered as "lon,lat" from the cell table in stubs/platform-data.txt (several cells: the known
// ones weighted by signal), or "0,0,0,0," for cells it does not know.
// Run: java platform.LbsServer [port] (default 8080, the app's lbs_server setting).
package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LbsServer {
	public final PlatformData data;
	private final HttpServer server;

	public LbsServer(PlatformData data, int port) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/LbsMulti/v1.json", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String query = URLDecoder.decode(ex.getRequestURI().getRawQuery(), "UTF-8");
				byte[] body = answer(query).getBytes("UTF-8");
				System.out.println("[lbs-server] " + query + " -> " + new String(body, "UTF-8"));
				ex.sendResponseHeaders(200, body.length);
				OutputStream o = ex.getResponseBody();
				o.write(body);
				o.close();
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void close() {
		server.stop(0);
	}

	String answer(String query) {
		Map<String, String> q = new HashMap<String, String>();
		for (String kv : query.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0)
				q.put(kv.substring(0, i), kv.substring(i + 1));
		}
		double lat = 0, lon = 0, weight = 0;
		if (q.containsKey("MoreLBS")) {
			String[] parts = q.get("MoreLBS").split("@");
			for (String c : parts[parts.length - 1].split(";")) {
				String[] f = c.split(",");
				String[] cell = cell(f[0], f[1]);
				if (cell != null) {
					double w = Math.max(1, Double.parseDouble(f[2]));
					lat += w * Double.parseDouble(cell[2]);
					lon += w * Double.parseDouble(cell[3]);
					weight += w;
				}
			}
		} else {
			String[] cell = cell(q.get("LAC"), q.get("CELLID"));
			if (cell != null) {
				weight = 1;
				lat = Double.parseDouble(cell[2]);
				lon = Double.parseDouble(cell[3]);
			}
		}
		if (weight == 0)
			return "0,0,0,0,";
		return String.format(Locale.US, "%.6f,%.6f", lon / weight, lat / weight);
	}

	String[] cell(String lac, String cellId) {
		for (String[] c : data.cells)
			if (c[0].equals(lac) && c[1].equals(cellId))
				return c;
		return null;
	}

	public static void main(String[] args) throws Exception {
		LbsServer s = new LbsServer(PlatformData.load(), args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[lbs-server] 127.0.0.1:" + s.port());
	}
}
