// Stand-in for ExoPlayer's class TrackGroupArray: not the real library, a plain replacement with no
// decoding, so the SDK's code can run here.
package com.google.android.exoplayer2.source;

/**
 * The track groups of a period. The stand-in periods have none.
 */
public final class TrackGroupArray {
    /** No track groups. */
    public static final TrackGroupArray EMPTY = new TrackGroupArray();

    private TrackGroupArray() {
    }
}
