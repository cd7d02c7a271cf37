package com.welritor.vr.mediacommon;

import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.welritor.vr.common.L;
import com.welritor.vr.mediacommon.bean.VideoInfo;

import java.util.Locale;

/**
 * Tells sources apart by their scheme and host, and parses the JSON that describes a video.
 */
public class Utils {
    private static final String TAG = "Utils";

    public static boolean isHttpVideo(String path) {
        String scheme = getScheme(path);
        return "http".equals(scheme) || "https".equals(scheme);
    }

    public static boolean isRtspVideo(String path) {
        return "rtsp".equals(getScheme(path));
    }

    public static boolean isRtmpVideo(String path) {
        return "rtmp".equals(getScheme(path));
    }

    /**
     * An HTTP(S), RTSP or RTMP source.
     */
    public static boolean isNetWorkVideo(String path) {
        return isHttpVideo(path) || isRtspVideo(path) || isRtmpVideo(path);
    }

    /**
     * A URL whose host is this machine, as for the local proxy at 127.0.0.1.
     */
    public static boolean isLocalServer(String path) {
        String host = getHost(path);
        return "127.0.0.1".equals(host) || "localhost".equals(host);
    }

    /**
     * A network source on this machine or at a private address: 10.x.x.x, 172.16.x.x to
     * 172.31.x.x or 192.168.x.x. Host names other than localhost count as not local.
     */
    public static boolean isLocalNetworkVideo(String path) {
        if (!isNetWorkVideo(path)) {
            return false;
        }
        if (isLocalServer(path)) {
            return true;
        }
        String[] parts = String.valueOf(getHost(path)).split("\\.");
        if (parts.length != 4) {
            return false;
        }
        try {
            int first = Integer.parseInt(parts[0]);
            int second = Integer.parseInt(parts[1]);
            return first == 10
                    || (first == 172 && second >= 16 && second <= 31)
                    || (first == 192 && second == 168);
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * A network source that is not on the local network.
     */
    public static boolean isRemoteNetWorkVideo(String path) {
        return isNetWorkVideo(path) && !isLocalNetworkVideo(path);
    }

    /**
     * @return The video described by the JSON, or null for null or malformed JSON.
     */
    public static VideoInfo jsonToVideoInfo(String json) {
        try {
            return new Gson().fromJson(json, VideoInfo.class);
        } catch (JsonParseException e) {
            L.e(TAG, "jsonToVideoInfo failed: " + json, e);
            return null;
        }
    }

    /**
     * The scheme in lower case, or null for a plain path.
     */
    private static String getScheme(String path) {
        if (path == null) {
            return null;
        }
        int end = path.indexOf("://");
        return end > 0 ? path.substring(0, end).toLowerCase(Locale.ROOT) : null;
    }

    private static String getHost(String path) {
        if (getScheme(path) == null) {
            return null;
        }
        String host = Uri.parse(path).getHost();
        return host != null ? host.toLowerCase(Locale.ROOT) : null;
    }
}
