/*
 * Drives the title menu with key presses through Host; each test starts a new MIDlet with the
 * locale left unset. The tests cover wrapping of the selection, the screen each entry opens, the
 * music toggle with its saved flag, help scrolling, and exit. Exit must close the record store,
 * release the sound players and clear GameMidlet.instance.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Before;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** The title menu's entries, driven by key presses through the headless host. */
public class MenuTest extends Host {
    @Before
    public void startWithTheHostsLocale() throws Exception {
        start(null);
    }

    @Test
    public void upAndDownWrapAndTheRightSoftKeyLeavesOntoTheOpeningEntry() throws Exception {
        // UP from entry 0 wraps to 5 and DOWN from 5 wraps to 0, so there are six entries.
        pressUntil(UP, "selection", 5);
        pressUntil(DOWN, "selection", 0);
        // Entries 0, 1, 2 and 4 open screens 1, 2, 10 and 3; entry 3 is the music switch and entry
        // 5 exits, so both are tested on their own.
        int[] entries = {0, 1, 2, 4};
        int[] screens = {1, 2, 10, 3};
        for (int i = 0; i < entries.length; i++) {
            while ((Integer) get(canvas, "selection") != entries[i]) {
                // Waits for each single step, so a press the canvas has not yet handled is not
                // counted twice.
                pressUntil(DOWN, "selection", (Integer) get(canvas, "selection") + 1);
            }
            pressUntil(FIRE, "screen", screens[i]);
            // The right soft key returns to screen 0 with the selection still on the entry just
            // left.
            pressUntil(RIGHT_SOFT, "screen", 0);
            assertEquals(entries[i], get(canvas, "selection"));
        }
    }

    @Test
    public void musicEntrySwitchesSoundOffAndOnAndSavesTheFlag() throws Exception {
        // Entry 3 is reached by going up from 0 through 5 and 4.
        pressUntil(UP, "selection", 5);
        pressUntil(UP, "selection", 4);
        pressUntil(UP, "selection", 3);
        assertTrue(canvas.sound.isEnabled());
        press(FIRE);
        // Sound off is seen as flag 0 in the store and no clip playing; turning it back on saves 1
        // and starts clip 0 again.
        waitFor(() -> saved()[0] == 0 && playing(canvas.sound) == -1);
        assertFalse(canvas.sound.isEnabled());
        press(FIRE);
        waitFor(() -> saved()[0] == 1 && playing(canvas.sound) == 0);
        assertTrue(canvas.sound.isEnabled());
    }

    @Test
    public void helpIsWrappedToTheScreenAndScrolls() throws Exception {
        pressUntil(UP, "selection", 5);
        pressUntil(UP, "selection", 4);
        // Entry 4 opens the help screen; the text checked is helpTexts[2], the language used when
        // the locale is unset.
        pressUntil(FIRE, "screen", 3);
        assertWrapped(LocalText.helpTexts[2], canvas.helpLines);
        // selection is the index of the top visible line, so last is the offset at which the final
        // line comes into view.
        int last = canvas.helpLines.length - (Integer) get(canvas, "maxVisibleLines");
        assertTrue(last > 0);
        for (int line = 1; line <= last; line++) {
            pressUntil(DOWN, "selection", line);
        }
        // A DOWN press at the bottom must not move past last; the UP press landing on last - 1
        // proves it stayed put.
        press(DOWN);
        pressUntil(UP, "selection", last - 1);
        assertEquals(3, get(canvas, "screen"));
    }

    @Test
    public void exitClosesTheStoreReleasesTheSoundAndTellsTheHost() throws Exception {
        // The store is taken before exit, since the test needs it afterwards to show it was
        // closed.
        RecordStore store = (RecordStore) get(midlet, "recordStore");
        pressUntil(UP, "selection", 5);
        press(FIRE);
        waitFor(() -> GameMidlet.instance == null);
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertFalse(canvas.sound.active);
        assertNull(get(canvas.sound, "players"));
        // Any call on a closed RecordStore throws RecordStoreNotOpenException, so reaching fail
        // means the store stayed open.
        try {
            store.getNumRecords();
            fail("record store still open");
        } catch (RecordStoreNotOpenException expected) {
        }
    }
}
