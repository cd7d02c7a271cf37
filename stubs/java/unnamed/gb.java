// Stand-in for ExoPlayer's class gb (the media source), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

import android.net.Uri;

/**
 * A media source: keeps the Uri that the player reads.
 */
public class gb {
    /** The stream, read by {@link ab}. */
    final Uri uri;

    protected gb(Uri uri) {
        this.uri = uri;
    }

    /**
     * Makes a period of the source.
     */
    public ga a(gb.a id, ku allocator) {
        return new ga();
    }

    /**
     * Releases a period made by {@link #a(gb.a, ku)}.
     */
    public void a(ga mediaPeriod) {
    }

    /**
     * Identifies a period of a source.
     */
    public static final class a {
    }
}
