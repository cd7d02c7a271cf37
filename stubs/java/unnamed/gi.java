// Stand-in for ExoPlayer's class gi (unrecognised input format), as the SDK's code names it: not
// the real library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

import java.io.IOException;

/**
 * Thrown when no stream can be read from a source.
 */
public class gi extends IOException {

    public gi(String message, Throwable cause) {
        super(message, cause);
    }
}
