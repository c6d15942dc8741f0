// Part of the stand-in for the Baidu map/search/location SDK (not served by any registry); NOT a
// class of that SDK. It is the stand-in's only source of place data: the device's configured
// position, read from JVM system properties
//   location.latitude   latitude in degrees (bd09ll), e.g. 22.5405
//   location.longitude  longitude in degrees (bd09ll), e.g. 113.9343
//   location.address    full address, e.g. 广东省深圳市南山区科技园科苑路15号 (optional)
// Province, city and district come from the address when it is written the usual Chinese way
// (…省/自治区, …市/州/盟, …区/县/市/旗); otherwise they are empty. No other place is known.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ConfiguredPlace {

    private static final Pattern ADDRESS = Pattern.compile(
            "^(.+?(?:省|自治区|特别行政区))?(.+?(?:市|自治州|地区|盟))?(.+?(?:区|县|市|旗))?");

    private ConfiguredPlace() {
    }

    /** The configured position, or null when latitude/longitude are unset or not numbers. */
    public static LatLng location() {
        try {
            String lat = System.getProperty("location.latitude");
            String lng = System.getProperty("location.longitude");
            if (lat == null || lng == null) {
                return null;
            }
            return new LatLng(Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** The configured address, "" when unset. */
    public static String address() {
        String a = System.getProperty("location.address");
        return a == null ? "" : a.trim();
    }

    /** [province, city, district] parsed from the address; a municipality is its own province. */
    public static String[] region() {
        String[] r = {"", "", ""};
        Matcher m = ADDRESS.matcher(address());
        if (m.find()) {
            for (int i = 0; i < 3; i++) {
                r[i] = m.group(i + 1) == null ? "" : m.group(i + 1);
            }
        }
        if (r[0].length() == 0) {
            r[0] = r[1];
        }
        return r;
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude), lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1, dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000d * Math.asin(Math.min(1d, Math.sqrt(h)));
    }

    /** True when the configured address contains the text (an empty text matches). */
    public static boolean addressMatches(String text) {
        return address().length() > 0 && (text == null || address().contains(text.trim()));
    }

    /** The configured place as a POI, or null when no position is configured. */
    public static PoiInfo asPoi() {
        LatLng p = location();
        if (p == null) {
            return null;
        }
        PoiInfo poi = new PoiInfo();
        poi.name = address().length() > 0 ? address() : p.latitude + "," + p.longitude;
        poi.address = address();
        poi.city = region()[1];
        poi.location = p;
        return poi;
    }
}
