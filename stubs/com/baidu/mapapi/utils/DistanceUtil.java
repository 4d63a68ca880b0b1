// Stand-in for the outside Baidu map SDK: the real great-circle distance in metres between two
// points (haversine formula, mean Earth radius 6371000 m).
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public final class DistanceUtil {

    private static final double EARTH_RADIUS_M = 6371000.0;

    private DistanceUtil() {
    }

    public static double getDistance(LatLng from, LatLng to) {
        double lat1 = Math.toRadians(from.latitude);
        double lat2 = Math.toRadians(to.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(to.longitude - from.longitude);
        double sinLat = Math.sin(dLat / 2);
        double sinLng = Math.sin(dLng / 2);
        double a = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(Math.max(0.0, 1 - a)));
        return EARTH_RADIUS_M * c;
    }
}
