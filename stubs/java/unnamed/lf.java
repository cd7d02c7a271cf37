// Stand-in for ExoPlayer's class lf (the bandwidth meter), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

/**
 * Measures bandwidth. Nothing is downloaded here, so nothing is measured.
 */
public final class lf {
}
