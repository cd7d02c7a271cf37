// Stand-in for ExoPlayer's class p (the media period info), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

/**
 * Where a period sits: its id {@link #a}, start {@link #b}, end {@link #c} ({@link Long#MIN_VALUE}
 * when not clipped) and duration {@link #e}, in microseconds.
 */
public final class p {
    public final gb.a a;
    public final long b;
    public final long c;
    public final long e;

    public p(gb.a id, long startPositionUs, long endPositionUs, long durationUs) {
        a = id;
        b = startPositionUs;
        c = endPositionUs;
        e = durationUs;
    }

    /**
     * Returns a copy with another start position.
     */
    public p a(long startPositionUs) {
        return new p(a, startPositionUs, c, e);
    }
}
