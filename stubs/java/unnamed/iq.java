// Stand-in for ExoPlayer's class iq (the SmoothStreaming media source), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

import android.net.Uri;

/**
 * A SmoothStreaming (.ism) source.
 */
public final class iq extends gb {

    private iq(Uri uri) {
        super(uri);
    }

    /**
     * Makes sources; the data source factories read nothing here (see {@link la}).
     */
    public static final class a {

        public a(in.a chunkSourceFactory, la.a manifestDataSourceFactory) {
        }

        public iq a(Uri uri) {
            return new iq(uri);
        }
    }
}
