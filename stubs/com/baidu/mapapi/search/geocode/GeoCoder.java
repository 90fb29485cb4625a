// Stand-in for the Baidu search SDK (com.baidu.mapapi.search), which the registry here does not serve.
// reverseGeoCode answers, through the listener, with the nearest place of the table in
// stubs/places.txt (Baidu coordinates), or RESULT_NOT_FOUND when none lies within 5 km.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
	private static final double MAX_KM = 5;
	private static List<String[]> places;
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	/**
	 * This stub answers through the listener before returning, from a local table; the Baidu SDK
	 * searches over the network and calls the listener later.
	 */
	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (listener == null || option.location == null) {
			return false;
		}
		ReverseGeoCodeResult result = new ReverseGeoCodeResult();
		result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		double best = MAX_KM;
		for (String[] p : places()) {
			double km = distanceKm(option.location.latitude, option.location.longitude,
					Double.parseDouble(p[0]), Double.parseDouble(p[1]));
			if (km <= best) {
				best = km;
				ReverseGeoCodeResult.AddressComponent a = result.getAddressDetail();
				a.province = p[2];
				a.city = p[3];
				a.district = p[4];
				a.street = p[5];
				a.streetNumber = p[6];
				result.error = SearchResult.ERRORNO.NO_ERROR;
			}
		}
		listener.onGetReverseGeoCodeResult(result);
		return true;
	}

	public void destroy() {
		listener = null;
	}

	private static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double x = Math.toRadians(lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		double y = Math.toRadians(lat2 - lat1);
		return Math.sqrt(x * x + y * y) * 6371;
	}

	private static synchronized List<String[]> places() {
		if (places == null) {
			places = new ArrayList<String[]>();
			try {
				BufferedReader r = new BufferedReader(new InputStreamReader(
						GeoCoder.class.getResourceAsStream("/places.txt"), "UTF-8"));
				for (String line; (line = r.readLine()) != null;) {
					if (!line.trim().isEmpty() && !line.startsWith("#")) {
						places.add(line.split(",", -1));
					}
				}
				r.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return places;
	}
}
