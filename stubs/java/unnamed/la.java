// Stand-in for ExoPlayer's class la (the data source), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

/**
 * A data source. Nothing reads through it here: the player reads a stream's description with
 * android.media.MediaMetadataRetriever.
 */
public interface la {

    /**
     * Makes data sources.
     */
    interface a {

        la a();
    }
}
