// Stand-in for ExoPlayer's class ll (the HTTP data source), as the SDK's code names it: not the
// real library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

import java.io.IOException;

/**
 * Holds the HTTP error {@link e}.
 */
public interface ll {

    /**
     * An HTTP response with a bad status code.
     */
    class e extends IOException {

        public e(String message) {
            super(message);
        }
    }
}
