// Part of the stand-in for the Baidu map/search/location SDK (not served by any registry); NOT a
// class of that SDK. It is the stand-in's source of place data: first the device's configured
// position, read from JVM system properties
//   location.latitude   latitude in degrees (bd09ll), e.g. 22.5405
//   location.longitude  longitude in degrees (bd09ll), e.g. 113.9343
//   location.address    full address, e.g. 广东省深圳市南山区科技园科苑路15号 (optional)
// Province, city and district come from the address when it is written the usual Chinese way
// (…省/自治区, …市/州/盟, …区/县/市/旗); otherwise they are empty.
// The only other places known are those of the server's records: its clients saved with
// coordinates, read from the app's server (JVM property api.url) as the user signed in to the app.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.ralleria.app.AppContext;
import com.ralleria.app.bean.Token;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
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

    /** One known place, with its [province, city, district]. */
    public static final class Place {
        public final PoiInfo poi;
        public final String[] region;

        Place(PoiInfo poi, String[] region) {
            this.poi = poi;
            this.region = region;
        }

        /** True when the name or the address holds the text (an empty text matches). */
        public boolean matches(String text) {
            String t = text == null ? "" : text.trim();
            return t.length() == 0 || poi.name.contains(t) || poi.address.contains(t);
        }

        /** True when the place lies in the city ("深圳市" or "深圳"); an empty city matches. */
        public boolean inCity(String city) {
            String c = city == null ? "" : city.trim().replace("市", "");
            return c.length() == 0 || region[0].contains(c) || region[1].contains(c) || poi.address.contains(c);
        }
    }

    /**
     * Every known place: the configured one first (when it has an address), then those of the
     * server's records (read from the server on the calling thread).
     */
    public static List<Place> places() {
        List<Place> all = new ArrayList<>();
        PoiInfo own = asPoi();
        if (own != null && address().length() > 0) {
            all.add(new Place(own, region()));
        }
        all.addAll(records());
        return all;
    }

    /** The clients of the server with a position; none without a server, a signed-in user or an answer. */
    private static List<Place> records() {
        List<Place> out = new ArrayList<>();
        String base = System.getProperty("api.url");
        Token token = AppContext.instance() == null ? null : AppContext.instance().getToken();
        if (base == null || token == null || token.username == null || token.digest == null) {
            return out;
        }
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(base + "/us/app/client!getList.action?pageIndex=0&u="
                    + URLEncoder.encode(token.username, "UTF-8") + "&digest=" + URLEncoder.encode(token.digest, "UTF-8")).openConnection();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = c.getInputStream()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            JSONObject data = new JSONObject(body.toString("UTF-8")).optJSONObject("data");
            JSONArray rows = data == null ? null : data.optJSONArray("dataRows");
            for (int i = 0; rows != null && i < rows.length(); i++) {
                JSONObject r = rows.getJSONObject(i);
                double lat = r.optDouble("latitude", 0), lng = r.optDouble("longitude", 0);
                if (lat == 0 && lng == 0) {
                    continue;
                }
                PoiInfo poi = new PoiInfo();
                poi.name = r.optString("name");
                poi.address = r.optString("fullAddress").length() > 0 ? r.optString("fullAddress") : r.optString("address");
                poi.city = r.optString("city");
                poi.location = new LatLng(lat, lng);
                out.add(new Place(poi, new String[]{r.optString("province"), poi.city, r.optString("county")}));
            }
        } catch (Exception e) {
            // the server cannot be read: only the configured place is known
        }
        return out;
    }
}
