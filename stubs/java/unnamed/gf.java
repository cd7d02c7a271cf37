// Stand-in for ExoPlayer's class gf (the sample stream), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

/**
 * A stream of samples of one track.
 */
public interface gf {
}
