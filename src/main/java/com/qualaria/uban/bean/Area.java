/*
 * Loads the region hierarchy once from an asset into a static map keyed by id that keeps file
 * order, then answers child lookups and builds display names for a province and city pair. Every
 * public method goes through getAll, which needs MyApplication to exist. A line with fewer than
 * four comma fields is skipped.
 */
package com.qualaria.uban.bean;

import com.qualaria.uban.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 地区（国家、省、市、县），数据来自 assets/area.txt：每行 "id,parentId,type,name"，type 1 国家，2 省，3 市，4 县
 */
public class Area {
	public static final String AREA_FILE = "area.txt";

	/**
	 * Null until the first getAll; once set it is never reloaded, even if reading stopped early.
	 */
	private static Map<Integer, Area> sAreas;

	private int id;
	private int parentId;
	private int type;
	private String name;

	public int getId() {
		return id;
	}

	public int getParentId() {
		return parentId;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	/** 读入全部地区，只读一次；文件缺失时为空 */
	private static synchronized Map<Integer, Area> getAll() {
		if (sAreas == null) {
			Map<Integer, Area> areas = new LinkedHashMap<Integer, Area>();
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(
						MyApplication.getInstance().getAssets().open(AREA_FILE), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					// The limit of 4 keeps any further commas inside the name, e.g. "5,1,2,A,B"
					// gives the name "A,B".
					String[] parts = line.trim().split(",", 4);
					if (parts.length < 4) {
						continue;
					}
					Area area = new Area();
					// A non-numeric field throws NumberFormatException, which is not caught here,
					// so sAreas stays null and the next call tries again.
					area.id = Integer.parseInt(parts[0].trim());
					area.parentId = Integer.parseInt(parts[1].trim());
					area.type = Integer.parseInt(parts[2].trim());
					area.name = parts[3].trim();
					areas.put(area.id, area);
				}
			} catch (IOException e) {
				// On a read error the areas read so far are still cached below; a missing file
				// gives an empty map for good.
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			sAreas = areas;
		}
		return sAreas;
	}

	/** 某地区的下级地区，按文件中的顺序 */
	public static List<Area> getAreas(int parentId) {
		List<Area> result = new ArrayList<Area>();
		// Scans every area on each call; results keep file order because the map is a
		// LinkedHashMap.
		for (Area area : getAll().values()) {
			if (area.parentId == parentId) {
				result.add(area);
			}
		}
		return result;
	}

	private static String getName(int id) {
		Area area = getAll().get(id);
		// Unknown ids give an empty string, which the builders below treat as missing.
		return area == null ? "" : area.name;
	}

	/** "省-市"；市未知时只有省，省也未知时为空串 */
	public static String getProvinceCityString(int provinceId, int cityId) {
		String province = getName(provinceId);
		String city = getName(cityId);
		// E.g. an unknown province with a known city returns just the city name.
		if (province.length() == 0) {
			return city;
		}
		if (city.length() == 0) {
			return province;
		}
		return province + "-" + city;
	}

	/** 市名；市未知时为省名，都未知时为空串 */
	public static String getCityString(int provinceId, int cityId) {
		String city = getName(cityId);
		return city.length() > 0 ? city : getName(provinceId);
	}
}
