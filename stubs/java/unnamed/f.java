// Stand-in for ExoPlayer's class f (the playback error), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

import java.io.IOException;

/**
 * A playback error. Its cause is the error that stopped the player.
 */
public class f extends Exception {

    public f(Throwable cause) {
        super(cause);
    }

    /**
     * Returns the source error (the cause when it is an {@link IOException}), or null when none.
     */
    public IOException a() {
        return getCause() instanceof IOException ? (IOException) getCause() : null;
    }
}
