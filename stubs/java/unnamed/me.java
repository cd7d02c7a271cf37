// Stand-in for ExoPlayer's class me (the least-recently-used cache evictor), as the SDK's code names
// it: not the real library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

/**
 * A cache's size limit. Nothing is written to a cache here, so nothing is evicted.
 */
public class me {

    public me(long maxBytes) {
    }
}
