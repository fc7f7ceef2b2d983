// Stand-in helper of the Baidu search and location stand-ins: the place list /places.txt
// (name|city|address|lat|lng) and the look-ups made on it.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Places {

	private static List<PoiInfo> places;

	private Places() {
	}

	public static synchronized List<PoiInfo> all() {
		if (places == null) {
			InputStream in = Places.class.getResourceAsStream("/places.txt");
			if (in == null)
				throw new IllegalStateException("places.txt not on the class path");
			List<PoiInfo> list = new ArrayList<PoiInfo>();
			try {
				BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#"))
						continue;
					String[] f = line.split("\\|");
					list.add(new PoiInfo(f[0], f[1], f[2], new LatLng(
							Double.parseDouble(f[3]), Double.parseDouble(f[4]))));
				}
				reader.close();
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
			places = list;
		}
		return places;
	}

	/** True if the place lies in the city ("上海" and "上海市" alike); a null city matches all. */
	public static boolean inCity(PoiInfo place, String city) {
		return city == null || place.city.startsWith(city) || city.startsWith(place.city);
	}

	/** Places of the city whose name or address contains the keyword. */
	public static List<PoiInfo> search(String city, String keyword) {
		List<PoiInfo> found = new ArrayList<PoiInfo>();
		if (keyword == null || keyword.length() == 0)
			return found;
		for (PoiInfo p : all()) {
			if (inCity(p, city) && (p.name.contains(keyword) || p.address.contains(keyword)))
				found.add(p);
		}
		return found;
	}

	/** Cities other than the given one with places matching the keyword, and how many each. */
	public static List<CityInfo> otherCities(String city, String keyword) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (PoiInfo p : search(null, keyword)) {
			if (!inCity(p, city))
				counts.put(p.city, counts.containsKey(p.city) ? counts.get(p.city) + 1 : 1);
		}
		List<CityInfo> cities = new ArrayList<CityInfo>();
		for (Map.Entry<String, Integer> e : counts.entrySet())
			cities.add(new CityInfo(e.getKey(), e.getValue()));
		return cities;
	}

	/**
	 * The place of the city named by the text: exact name or address first, else the place whose
	 * name or address the text contains (or is contained in), the longest such match winning.
	 */
	public static PoiInfo lookup(String city, String text) {
		if (text == null)
			return null;
		text = text.trim();
		if (text.length() < 2)
			return null;
		PoiInfo best = null;
		int bestLength = 0;
		for (PoiInfo p : all()) {
			if (!inCity(p, city))
				continue;
			if (p.name.equals(text) || p.address.equals(text))
				return p;
			int length = Math.max(matchLength(text, p.name), matchLength(text, p.address));
			if (length > bestLength) {
				best = p;
				bestLength = length;
			}
		}
		return best;
	}

	private static int matchLength(String text, String s) {
		if (text.contains(s))
			return s.length();
		if (s.contains(text))
			return text.length();
		return 0;
	}

	/** The place nearest to the point, or null if the list is empty. */
	public static PoiInfo nearest(LatLng point) {
		PoiInfo best = null;
		double bestDistance = Double.MAX_VALUE;
		for (PoiInfo p : all()) {
			double d = distance(point, p.location);
			if (d < bestDistance) {
				best = p;
				bestDistance = d;
			}
		}
		return best;
	}

	/** Great-circle distance in metres. */
	public static double distance(LatLng a, LatLng b) {
		double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
		double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
