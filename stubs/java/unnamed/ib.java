// Stand-in for ExoPlayer's class ib (the HLS media source), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

import android.net.Uri;

/**
 * An HLS (.m3u8) source.
 */
public final class ib extends gb {

    private ib(Uri uri) {
        super(uri);
    }

    /**
     * Makes sources; the data source factories read nothing here (see {@link la}).
     */
    public static final class a {

        public a(la.a dataSourceFactory) {
        }

        public ib a(Uri uri) {
            return new ib(uri);
        }
    }
}
