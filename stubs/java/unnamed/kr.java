// Stand-in for ExoPlayer's class kr (the track selector), as the SDK's code names it: not the real
// library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Selects tracks for renderers.
 */
public abstract class kr {

    public abstract ks a(x[] rendererCapabilities, TrackGroupArray trackGroups);
}
