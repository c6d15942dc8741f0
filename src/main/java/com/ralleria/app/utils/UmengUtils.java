/*
 * Reports a location event to Umeng analytics as a string map built from a tag, an optional
 * message and an optional location.
 */
package com.ralleria.app.utils;

import android.content.Context;

import com.selvivio.location.bean.MyLocation;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 友盟统计
 */
public class UmengUtils {

    private static final String EVENT_LOCATION = "event_location";

    /**
     * 上报位置信息事件
     */
    public static void sendLocationEvent(Context context, String tag, MyLocation location, String msg) {
        HashMap<String, String> m = new HashMap<>();
        // The result and location strings use this same millisecond timestamp.
        String time = String.valueOf(System.currentTimeMillis());
        m.put("tag", tag);
        if (StringUtils.isNotEmpty(msg)) {
            m.put("message", msg);
            StringBuffer sb = new StringBuffer(256);
            sb.append(tag);
            sb.append("_");
            sb.append(time);
            sb.append("_");
            sb.append(msg);
            // For example, tag "gps", time 1000 and msg "ok" give the result "gps_1000_ok".
            m.put("result", sb.toString());
        }
        if (location != null) {
            StringBuffer sb = new StringBuffer(256);
            sb.append(tag);
            sb.append("_");
            sb.append(time);
            sb.append("_");
            sb.append(String.valueOf(location.getmLatitude()));
            sb.append("_");
            sb.append(String.valueOf(location.getmLongitude()));
            // Gives tag_time_lat_lng, with _address added only when the address is non-empty.
            if (StringUtils.isNotEmpty(location.getmAddress())) {
                sb.append("_");
                sb.append(String.valueOf(location.getmAddress()));
            }
            m.put("location", sb.toString());
        }
        // The map always holds tag; message, result and location appear only when their inputs are
        // present.
        MobclickAgent.onEvent(context, EVENT_LOCATION, m);
    }

}
