// Stand-in for ExoPlayer's class lu (the cache data source), as the SDK's code names it: not the
// real library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

/**
 * A data source reading through a cache from an upstream source. It reads nothing here (see
 * {@link la}).
 */
public class lu implements la {

    public lu(mf cache, la upstream, int flags) {
    }
}
