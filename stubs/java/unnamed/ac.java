// Stand-in for ExoPlayer's class ac (the timeline), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

/**
 * A timeline. Only named by the listener callback {@link u.a#a(ac, Object, int)}.
 */
public class ac {
}
