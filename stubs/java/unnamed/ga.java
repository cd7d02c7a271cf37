// Stand-in for ExoPlayer's class ga (the media period), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * A period of a source. Nothing is loaded here: it has no track groups, is buffered to its end and
 * gives each selected track an empty stream.
 */
public class ga {

    /**
     * Returns the buffered position, {@link Long#MIN_VALUE} for the end.
     */
    public long d() {
        return Long.MIN_VALUE;
    }

    /**
     * Returns the next load position, {@link Long#MIN_VALUE} when nothing is left to load.
     */
    public long e() {
        return Long.MIN_VALUE;
    }

    public TrackGroupArray b() {
        return TrackGroupArray.EMPTY;
    }

    /**
     * Continues loading: nothing to load.
     */
    public void a(long positionUs) {
    }

    /**
     * Discards the buffer up to a position: nothing is buffered.
     */
    public void c(long positionUs) {
    }

    /**
     * Applies a track selection: drops the streams that may not be kept and makes an empty stream
     * for each selected track without one.
     *
     * @return the position, unchanged.
     */
    public long a(kp[] selections, boolean[] mayRetainStreamFlags, gf[] streams,
                  boolean[] streamResetFlags, long positionUs) {
        for (int i = 0; i < selections.length; i++) {
            if (selections[i] == null || !mayRetainStreamFlags[i]) {
                streams[i] = null;
            }
            if (selections[i] != null && streams[i] == null) {
                streams[i] = new fx();
                streamResetFlags[i] = true;
            }
        }
        return positionUs;
    }
}
