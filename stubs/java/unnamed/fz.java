// Stand-in for ExoPlayer's class fz (the extractor media source), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

import android.net.Uri;

/**
 * A source of a plain media file.
 */
public final class fz extends gb {

    private fz(Uri uri) {
        super(uri);
    }

    /**
     * Makes sources; the data source factories read nothing here (see {@link la}).
     */
    public static final class a {

        public a(la.a dataSourceFactory) {
        }

        public fz a(Uri uri) {
            return new fz(uri);
        }
    }
}
