// Stand-in for ExoPlayer's class hd (the DASH chunk source), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

/**
 * Holds the DASH chunk source factory.
 */
public final class hd {

    /**
     * Makes chunk sources; the data source factory reads nothing here (see {@link la}).
     */
    public static final class a {

        public a(la.a dataSourceFactory) {
        }
    }
}
