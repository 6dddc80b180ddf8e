/*
 * Converts a level to a build-time percentage of 100 minus 2.5 per level, truncated (level 3 gives
 * 92), and parses city JSON into CityInfo.
 */
package com.renlalia.client;

public class Cities {
	public static int getBuildTimePercent(int level) {
		int d = (int) (100.0f - 2.5f * level);
		return d;
	}

	public static CityInfo parseCityInfo(String jsonText) {
		CityInfo cityInfo = (CityInfo) JsonParseUtil.parse(jsonText,
				CityInfo.class);
		return cityInfo;
	}

	public static int GetBuildTimePercent(int level) {
		return (int) (100.0f - 2.5f * level);
	}
}
