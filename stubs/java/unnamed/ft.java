// Stand-in for ExoPlayer's class ft (the clipping media period), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * A period clipped to a start and end, reading through the period {@link #a} it wraps.
 */
public final class ft extends ga {
    public final ga a;

    public ft(ga mediaPeriod, boolean enableInitialDiscontinuity, long startUs, long endUs) {
        a = mediaPeriod;
    }

    @Override
    public long d() {
        return a.d();
    }

    @Override
    public long e() {
        return a.e();
    }

    @Override
    public TrackGroupArray b() {
        return a.b();
    }

    @Override
    public void a(long positionUs) {
        a.a(positionUs);
    }

    @Override
    public void c(long positionUs) {
        a.c(positionUs);
    }

    @Override
    public long a(kp[] selections, boolean[] mayRetainStreamFlags, gf[] streams,
                  boolean[] streamResetFlags, long positionUs) {
        return a.a(selections, mayRetainStreamFlags, streams, streamResetFlags, positionUs);
    }
}
