// Stand-in for ExoPlayer's class x (the renderer capabilities), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

/**
 * What a renderer plays.
 */
public interface x {

    /**
     * Returns the renderer's track type; 5 is none.
     */
    int a();
}
