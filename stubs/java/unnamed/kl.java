// Stand-in for ExoPlayer's class kl (the adaptive track selection), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

/**
 * Holds the adaptive track selection factory.
 */
public final class kl {

    /**
     * Makes adaptive track selections from a bandwidth meter; nothing adapts here.
     */
    public static final class a {

        public a(lf bandwidthMeter) {
        }
    }
}
