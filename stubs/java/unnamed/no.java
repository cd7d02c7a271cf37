// Stand-in for ExoPlayer's class no (the video listener), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

/**
 * Video events, called on the looper of the thread that made the player.
 */
public interface no {

    /**
     * The video size is known.
     */
    void a(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    /**
     * The first frame is shown.
     */
    void a();
}
