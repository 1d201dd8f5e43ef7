/*
 * Checks, through Host, that the locale chooses the language index, the resource folder and the
 * texts shown. It also checks that the title menu is current and playing clip 0, and that the
 * host's pause and resume stop and restart that clip.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The start through the headless host, the language choice, and the host's pause and resume. */
public class StartTest extends Host {
    @Test
    public void listedLocalePicksItsFolderAndTextsAndTheTitleMenuPlaysClipZero() throws Exception {
        // es-ES maps to index 3, so resources load from /res/3/ and the help lines and level names
        // come from the index-3 texts.
        start("es-ES");
        assertEquals(3, GameMidlet.languageIndex);
        assertEquals("/res/3/", GameConfig.basePath);
        assertTrue(LocalText.helpTexts[3].startsWith(canvas.helpLines[0]));
        assertEquals(LocalText.levelNames[3], canvas.subMenuLabels[0]);
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());
        assertEquals(1, get(canvas, "state"));
        assertEquals(0, get(canvas, "screen"));
        // After the start, the canvas shows the title menu (state 1, screen 0) with clip 0
        // playing.
        assertEquals(0, playing(canvas.sound));
    }

    @Test
    public void unknownLocaleFallsBackToEnglish() throws Exception {
        // "en" has no entry of its own, so it falls back to index 2, the same as an unset locale.
        start("en");
        assertEquals(2, GameMidlet.languageIndex);
        assertEquals("/res/2/", GameConfig.basePath);
        assertTrue(LocalText.helpTexts[2].startsWith(canvas.helpLines[0]));
    }

    @Test
    public void hostPauseStopsTheClipAndResumePlaysItAgain() throws Exception {
        start(null);
        assertEquals(0, playing(canvas.sound));
        // pauseApp sets paused and stops the clip; startApp clears paused and plays clip 0 again.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        assertTrue(canvas.paused);
        assertEquals(-1, playing(canvas.sound));
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertFalse(canvas.paused);
        assertEquals(0, playing(canvas.sound));
    }
}
