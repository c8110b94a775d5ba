/*
 * Computes the great-circle distance in metres between two longitude/latitude points with the
 * haversine formula on a sphere of radius EARTH_RADIUS_M.
 */
package com.zallavia.client.utils;

/**
 * 根据两点经度纬度计算两点距离
 */
public class GeoDistance {

	private static final double EARTH_RADIUS_M = 6378137.0D;// 单位米
	double refLongitude = 108.9D;
	double refLatitude = 34.1D;
	double pointLongitude = 115.464806D;
	double pointLatitude = 38.873891D;

	// 返回以米为单位的距离，整数除法会舍去小数部分
	public static double haversineDistance(double longitude1, double latitude1,
			double longitude2, double latitude2) {
		double radLat1 = toRadians(latitude1);
		double radLat2 = toRadians(latitude2);
		double a = radLat1 - radLat2;
		double b = toRadians(longitude1) - toRadians(longitude2);

		double s = Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2.0D), 2.0D)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2.0D), 2.0D)));
		// s is half the central angle in radians, so doubling it and multiplying by the radius
		// gives the arc length.
		s = s * 2.0D * EARTH_RADIUS_M;
		// Example: 1234.56789 m times 10000 rounds to 12345679, and dividing by 10000L gives 1234,
		// so the result is whole metres returned as a double.
		s = Math.round(s * 10000.0D) / 10000L;
		return s;
	}

	private static double toRadians(double d) {
		return d * 3.141592653589793D / 180.0D;
	}
}
