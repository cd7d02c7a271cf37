// Stand-in for ExoPlayer's class kp (the track selection), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

/**
 * A selected track.
 */
public interface kp {

    void a(float playbackSpeed);

    /**
     * Enables the selection.
     */
    void d();

    /**
     * Disables the selection.
     */
    void e();
}
