// Stand-in data for the vehicle platform's servers (data server, center platform, base-station
// lookup), which can't be had here: the one small data set in stubs/platform-data.txt, read by
// all three stand-ins. Not part of the app.
package platform;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class PlatformData {
	/** 每行按逗号分开的字段，按行首的种类保存 */
	public final List<String[]> users = new ArrayList<String[]>();
	public final List<String[]> vehUsers = new ArrayList<String[]>();
	public final List<String[]> teams = new ArrayList<String[]>();
	public final List<String[]> vehicles = new ArrayList<String[]>();
	public final List<String[]> points = new ArrayList<String[]>();
	public final List<String[]> reports = new ArrayList<String[]>();
	public final List<String[]> cells = new ArrayList<String[]>();

	public static PlatformData load() {
		PlatformData d = new PlatformData();
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(
					PlatformData.class.getResourceAsStream("/platform-data.txt"), "UTF-8"));
			for (String line; (line = r.readLine()) != null;) {
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				String[] f = line.split(",", -1);
				String[] row = new String[f.length - 1];
				System.arraycopy(f, 1, row, 0, row.length);
				if (f[0].equals("user"))
					d.users.add(row);
				else if (f[0].equals("vehuser"))
					d.vehUsers.add(row);
				else if (f[0].equals("team"))
					d.teams.add(row);
				else if (f[0].equals("veh"))
					d.vehicles.add(row);
				else if (f[0].equals("point"))
					d.points.add(row);
				else if (f[0].equals("report"))
					d.reports.add(row);
				else if (f[0].equals("cell"))
					d.cells.add(row);
			}
			r.close();
		} catch (Exception e) {
			throw new IllegalStateException("platform-data.txt", e);
		}
		return d;
	}

	/** 第col列等于value的第一行，没有为null */
	public static String[] find(List<String[]> rows, int col, String value) {
		for (String[] row : rows)
			if (row[col].equals(value))
				return row;
		return null;
	}

	/** 用户的车辆（车辆所在车队属于该用户） */
	public List<String[]> vehiclesOfUser(String userId) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] v : vehicles) {
			String[] team = find(teams, 0, v[1]);
			if (team != null && team[8].equals(userId))
				list.add(v);
		}
		return list;
	}

	/** 车辆的轨迹点，按时间顺序 */
	public List<String[]> pointsOf(String vehId) {
		List<String[]> list = new ArrayList<String[]>();
		for (String[] p : points)
			if (p[0].equals(vehId))
				list.add(p);
		return list;
	}
}
