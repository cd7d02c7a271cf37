// Stand-in for ExoPlayer's class t (the playback parameters), as the SDK's code names it: not the
// real library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

/**
 * Playback parameters. Only named by the listener callback {@link u.a#a(t)}.
 */
public class t {
}
