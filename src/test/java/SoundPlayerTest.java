/*
 * Drives SoundPlayer's play, preload and stop, and calls playerUpdate directly with player events,
 * using the MIDI players of a freshly started MIDlet. At the start the title menu is already
 * playing clip 0 with loopCount -1, meaning it repeats without end. For a finite clip, each
 * STOPPED or END_OF_MEDIA event takes one loop off loopCount. Reaching zero clears currentIndex to
 * -1 and closes that player. After stop(), a STOPPED event leaves the count unchanged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Before;
import org.junit.Test;

/** SoundPlayer's loop counting in playerUpdate, on the host's MIDI players. */
public class SoundPlayerTest extends Host {
    private SoundPlayer sound;

    @Before
    public void startWithTheHostsLocale() throws Exception {
        start(null);
        sound = canvas.sound;
    }

    /**
     * Reads the players slot for a clip by reflection, because the array is not otherwise visible.
     */
    private Player player(int clip) throws Exception {
        return ((Player[]) get(sound, "players"))[clip];
    }

    @Test
    public void aOneLoopClipEndsByItselfAndIsClosed() throws Exception {
        // Plays clip 2 once; when it ends, loopCount drops to 0, currentIndex returns to -1 and
        // the player is closed.
        assertTrue(sound.play(2, 1, false));
        Player player = player(2);
        waitFor(() -> sound.currentIndex == -1);
        assertEquals(0, sound.loopCount);
        assertEquals(Player.CLOSED, player.getState());
    }

    @Test
    public void playingAPreloadedClipClosesThePreloadedPlayer() throws Exception {
        // as the canvas does for the strike clip: preloaded while the ball rolls, played on a strike
        sound.preload(1);
        Player preloaded = player(1);
        // preload leaves the player PREFETCHED; playing that clip then leaves this player object
        // CLOSED.
        assertEquals(Player.PREFETCHED, preloaded.getState());
        assertTrue(sound.play(1, 1, false));
        assertEquals(Player.CLOSED, preloaded.getState());
    }

    @Test
    public void stopAndEndEachCostALoopUnlessEndlessOrSuppressed() throws Exception {
        Player menu = player(0);
        // On the endless clip, END_OF_MEDIA leaves loopCount at -1 and the player running.
        sound.playerUpdate(menu, PlayerListener.END_OF_MEDIA, null);
        assertEquals(-1, sound.loopCount);
        assertEquals(Player.STARTED, menu.getState());

        // Two loops: STOPPED takes it to 1 with clip 3 still current, and END_OF_MEDIA takes it to
        // 0, which ends and closes the clip.
        assertTrue(sound.play(3, 2, false));
        Player player = player(3);
        sound.playerUpdate(player, PlayerListener.STOPPED, null);
        assertEquals(1, sound.loopCount);
        assertEquals(3, sound.currentIndex);
        sound.playerUpdate(player, PlayerListener.END_OF_MEDIA, null);
        assertEquals(0, sound.loopCount);
        assertEquals(-1, sound.currentIndex);
        assertEquals(Player.CLOSED, player.getState());

        assertTrue(sound.play(4, 3, false));
        player = player(4);
        // After stop(), the STOPPED event is not counted, so all 3 loops remain.
        sound.stop();
        sound.playerUpdate(player, PlayerListener.STOPPED, null);
        assertEquals(3, sound.loopCount);
    }
}
