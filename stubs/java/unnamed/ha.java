// Stand-in for ExoPlayer's class ha (the DASH media source), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

import android.net.Uri;

/**
 * A DASH (.mpd) source.
 */
public final class ha extends gb {

    private ha(Uri uri) {
        super(uri);
    }

    /**
     * Makes sources; the data source factories read nothing here (see {@link la}).
     */
    public static final class c {

        public c(hd.a chunkSourceFactory, la.a manifestDataSourceFactory) {
        }

        public ha a(Uri uri) {
            return new ha(uri);
        }
    }
}
