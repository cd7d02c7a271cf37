// Stand-in for ExoPlayer's class fx (the empty sample stream), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

/**
 * A stream with no samples.
 */
public final class fx implements gf {
}
