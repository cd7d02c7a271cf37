// Stand-in for ExoPlayer's class ni (the utilities), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import java.util.Locale;

/**
 * User agent and content type.
 */
public final class ni {

    private ni() {
    }

    /**
     * Returns a user agent: the name, the app's version name and the Android release.
     */
    public static String a(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        return applicationName + "/" + versionName + " (Linux; Android " + Build.VERSION.RELEASE + ")";
    }

    /**
     * Returns the content type by the Uri's last path segment, ignoring case: 0 DASH (.mpd),
     * 1 SmoothStreaming (.ism), 2 HLS (.m3u8), 3 other.
     */
    public static int b(Uri uri) {
        String name = uri.getLastPathSegment();
        if (name == null) {
            return 3;
        }
        name = name.toLowerCase(Locale.ROOT);
        if (name.endsWith(".mpd")) {
            return 0;
        } else if (name.endsWith(".ism")) {
            return 1;
        } else if (name.endsWith(".m3u8")) {
            return 2;
        }
        return 3;
    }
}
