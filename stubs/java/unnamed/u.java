// Stand-in for ExoPlayer's class u (the player interface), as the SDK's code names it: not the
// real library, a plain replacement with no decoding, so the SDK's code can run here.
package unnamed;

import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Holds the player's event listener.
 */
public interface u {

    /**
     * Player events, called on the looper of the thread that made the player.
     */
    interface a {

        void a(ac timeline, Object manifest, int reason);

        void a(TrackGroupArray trackGroups, kq trackSelections);

        /**
         * The player failed; see {@link f#a()} for the source error.
         */
        void a(f error);

        void a(t playbackParameters);

        void a(boolean isLoading);

        /**
         * @param playbackState 1 idle, 2 buffering, 3 ready, 4 ended.
         */
        void a(boolean playWhenReady, int playbackState);

        void a_(int reason);

        void b(int repeatMode);

        void e_();
    }
}
