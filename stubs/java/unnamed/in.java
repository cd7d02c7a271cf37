// Stand-in for ExoPlayer's class in (the SmoothStreaming chunk source), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

/**
 * Holds the SmoothStreaming chunk source factory.
 */
public final class in {

    /**
     * Makes chunk sources; the data source factory reads nothing here (see {@link la}).
     */
    public static final class a {

        public a(la.a dataSourceFactory) {
        }
    }
}
