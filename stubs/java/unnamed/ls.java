// Stand-in for ExoPlayer's class ls (the cache), as the SDK's code names it: not the real library,
// a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

import java.io.IOException;

/**
 * A cache; holds its error {@link a}.
 */
public interface ls {

    /**
     * A cache error.
     */
    class a extends IOException {

        public a(String message) {
            super(message);
        }
    }
}
