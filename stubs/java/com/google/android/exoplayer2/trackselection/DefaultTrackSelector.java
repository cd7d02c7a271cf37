// Stand-in for ExoPlayer's class DefaultTrackSelector: not the real library, a plain replacement
// with no decoding, so the SDK's code can run here.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.source.TrackGroupArray;

import unnamed.kl;
import unnamed.kp;
import unnamed.kq;
import unnamed.kr;
import unnamed.ks;
import unnamed.x;

/**
 * Selects no track, as the stand-in periods offer none; renderers of track type 5 (none) are
 * enabled without one.
 */
public class DefaultTrackSelector extends kr {

    public DefaultTrackSelector(kl.a trackSelectionFactory) {
    }

    @Override
    public ks a(x[] rendererCapabilities, TrackGroupArray trackGroups) {
        boolean[] enabled = new boolean[rendererCapabilities.length];
        for (int i = 0; i < rendererCapabilities.length; i++) {
            enabled[i] = rendererCapabilities[i].a() == 5;
        }
        return new ks(enabled, new kq(new kp[rendererCapabilities.length]));
    }
}
