/*
 * Gives each u.a callback declared here an empty body, so an instance ignores every event it
 * receives and a subclass can override just the callbacks it needs, leaving the rest as no-ops.
 */
package unnamed;

import com.google.android.exoplayer2.source.TrackGroupArray;

public class DefaultPlayerListener implements u.a {

    @Override
    public void a(ac timeline, Object manifest, int reason) {

    }

    @Override
    public void a(TrackGroupArray trackGroups, kq trackSelections) {

    }

    @Override
    public void a(f error) {

    }

    @Override
    public void a(t playbackParameters) {

    }

    @Override
    public void a(boolean isLoading) {

    }

    @Override
    public void a(boolean playWhenReady, int playbackState) {

    }

    @Override
    public void a_(int reason) {

    }

    @Override
    public void b(int repeatMode) {

    }

    @Override
    public void e_() {

    }
}
