/*
 * Checks what PlayerStateManager allows in each PlayState and which state it remembers as the last
 * stable one.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welritor.vr.playermanager.player.PlayState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerStateManagerTest {

    private static String bit(boolean b) {
        return b ? "1" : "0";
    }

    @Test
    public void allowedMovesAndStableState() {
        PlayerStateManager m = new PlayerStateManager();
        StringBuilder table = new StringBuilder();
        for (PlayState s : PlayState.values()) {
            m.setState(s);
            // start, pause, stop, playing, playable, in playback
            table.append(s).append('=').append(bit(m.canStart())).append(bit(m.canPause()))
                    .append(bit(m.canStop())).append(bit(m.isPlaying())).append(bit(m.isPlayable()))
                    .append(bit(m.isInPlaybackState())).append(' ');
        }
        // Each code reads start, pause, stop, playing, playable, in playback: BUFFERING=111010
        // allows all three actions and is playable, but is neither playing nor in playback.
        assertEquals("UNPREPARED=000000 PREPARING=001001 BUFFERING=111010 PREPARED=101011 "
                + "PLAYING=011111 PAUSE=101011 COMPLETED=101000 ", table.toString());

        m.setState(PlayState.PLAYING);
        m.setState(PlayState.BUFFERING);
        // BUFFERING is not stable, so the state before it is kept.
        assertEquals(PlayState.PLAYING, m.getLastStableState());
        m.setState(PlayState.PAUSE);
        // The buffering flag outlasts the move to PAUSE; PREPARING clears it and is remembered as
        // PREPARED.
        assertTrue(m.isBuffering());
        assertEquals(PlayState.PAUSE, m.getLastStableState());
        m.setState(PlayState.PREPARING);
        assertFalse(m.isBuffering());
        assertEquals(PlayState.PREPARED, m.getLastStableState());
        m.setState(PlayState.UNPREPARED);
        assertEquals(PlayState.UNPREPARED, m.getLastStableState());
    }
}
