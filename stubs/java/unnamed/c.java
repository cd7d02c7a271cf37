// Stand-in for ExoPlayer's class c (the load control), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

/**
 * Decides how much to buffer. Nothing is buffered here, so its settings have no effect.
 */
public class c {

    private c() {
    }

    /**
     * Builds a {@link c}.
     */
    public static final class a {

        public a a(ku allocator) {
            return this;
        }

        public a a(int targetBufferBytes) {
            return this;
        }

        public a a(boolean prioritizeTimeOverSizeThresholds) {
            return this;
        }

        public a a(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                   int bufferForPlaybackAfterRebufferMs) {
            return this;
        }

        public c a() {
            return new c();
        }
    }
}
