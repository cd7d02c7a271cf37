/*
 * Static network helpers: a received-byte rate sampler based on TrafficStats and an
 * active-connection test through ConnectivityManager.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;

public class NetworkUtils {
    private static long prevRxBytes = -1;
    private static long prevTime = -1;
    private static long currentRxBytes = -1;
    private static long currentTime = -1;

    private static float netSpeed = -1;

    /**
     * Returns bytes per second since the previous call, as an integer string. On the first call,
     * or after a gap over 2000 ms, the baseline is reset to now, giving 0/0 = NaN, which casts to
     * "0". For example, 500,000 bytes in 500 ms gives "1000000".
     */
    public static String measureNetSpeed() {
        currentTime = System.currentTimeMillis();
        currentRxBytes = TrafficStats.getTotalRxBytes();
        if (prevTime == -1 || prevRxBytes == -1
                || Math.abs(currentTime - prevTime) > 2000) {
            prevTime = currentTime;
            prevRxBytes = currentRxBytes;
        }

        netSpeed = ((currentRxBytes - prevRxBytes) / ((currentTime - prevTime) / 1000f));
        prevRxBytes = currentRxBytes;
        prevTime = currentTime;

        return String.valueOf((int)netSpeed);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isConnected();
        }
        return false;
    }
}
