package unnamed;

import com.welritor.vr.common.L;
import com.welritor.vr.playermanager.player.PlayState;

/**
 * {@link PlayState} manager of common media player.
 */
public class PlayerStateManager {
    /**
     * Setting the same state again only logs; lastStableState and bufferState keep their values.
     */
    private PlayState state = PlayState.UNPREPARED;   // Current state of player

    private PlayState lastStableState = PlayState.UNPREPARED; // Last state of player that device could play(not a buffering state).
    private PlayState bufferState = PlayState.UNPREPARED; // Current state of buffering .

    public PlayState getState() {
        return this.state;
    }

    /**
     * Update player state.
     *
     * @param state the {@link PlayState} to set.
     */
    public void setState(PlayState state) {
        if (this.state != state) {
            this.state = state;
            // PLAYING, PAUSE and UNPREPARED are recorded as they are. BUFFERING keeps the previous
            // stable state. Every other state (PREPARED, PREPARING, COMPLETED and the rest) is
            // recorded as PREPARED.
            switch (this.state) {
                case PLAYING:
                case PAUSE:
                case UNPREPARED:
                    lastStableState = this.state;
                    break;
                case BUFFERING:
                    break;
                default:
                    lastStableState = PlayState.PREPARED;
                    break;
            }

            // bufferState is raised on BUFFERING, survives PLAYING and PAUSE, and is reset by any
            // other state.
            switch (this.state) {
                case PLAYING:
                case PAUSE:
                    break;
                case BUFFERING:
                    bufferState = PlayState.BUFFERING;
                    break;
                default:
                    bufferState = PlayState.UNPREPARED;
                    break;
            }
            L.d("PlayerStateManager", "update player state : " + this.state);
        } else {
            L.d("PlayerStateManager", "current player state already is " + this.state);
        }
    }

    public PlayState getLastStableState() {
        return lastStableState;
    }



    /**
     * Check that player state does it allow start.
     *
     * @return true is player state allow start play, otherwise false.
     */
    public boolean canStart() {
        // BUFFERING allows both start and pause, so either call may be accepted while buffering.
        boolean canStart = state == PlayState.PREPARED
                || state == PlayState.PAUSE
                || state == PlayState.COMPLETED
                || state == PlayState.BUFFERING;
        if (!canStart) {
            L.w("PlayerStateManager", "BasePlayer state is " + state + ", it doesn't allow start play.");
        }
        return canStart;
    }

    /**
     * Check that player state does it allow pause.
     *
     * @return true is player state allow pause, otherwise false.
     */
    public boolean canPause() {
        boolean canPause = state == PlayState.PLAYING
                || state == PlayState.BUFFERING;
        if (!canPause) {
            L.w("PlayerStateManager", "BasePlayer state is " + state + ", it doesn't allow pause.");
        }
        return canPause;
    }

    /**
     * Check that player state does it allow stop.
     *
     * @return true is player state allow stop, otherwise false.
     */
    public boolean canStop() {
        // UNPREPARED and any state not listed here refuse stop.
        boolean canStop = state == PlayState.PLAYING
                || state == PlayState.PREPARED
                || state == PlayState.PREPARING
                || state == PlayState.PAUSE
                || state == PlayState.BUFFERING
                || state == PlayState.COMPLETED;
        if (!canStop) {
            L.w("PlayerStateManager", "BasePlayer state is " + state + ", it doesn't allow stop.");
        }
        return canStop;
    }

    /**
     * Check that current player state is playing or not.
     *
     * @return true is player is in playing, otherwise false.
     */
    public boolean isPlaying() {
        return state == PlayState.PLAYING;
    }

    /**
     * Check that current player resource is playable or not.
     *
     * @return true is player resource is playable, otherwise false.
     */
    public boolean isPlayable() {
        return state == PlayState.PREPARED
                || state == PlayState.PLAYING
                || state == PlayState.BUFFERING
                || state == PlayState.PAUSE;
    }

    /**
     * Check that current player state is in playback state or not.
     *
     * @return true is player is in playback state, otherwise false.
     */
    public boolean isInPlaybackState() {
        // Unlike isPlayable, this includes PREPARING and excludes BUFFERING.
        return state == PlayState.PREPARED
                || state == PlayState.PREPARING
                || state == PlayState.PLAYING
                || state == PlayState.PAUSE;
    }

    /**
     * Stays true after BUFFERING moves to PLAYING or PAUSE, until some other state resets
     * bufferState.
     */
    public boolean isBuffering() {
      return bufferState == PlayState.BUFFERING || state == PlayState.BUFFERING;
    }
}
