/*
 * Checks GameMidlet.wrapText directly and the canvas's wrapped help lines after a start with a
 * Chinese locale.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.Test;

/** Text wrapping: at spaces for most languages, between characters for Chinese. */
public class GameMidletTest extends Host {
    @Test
    public void wordWrapBreaksAtTheSpaceBeforeTheWordThatOverflows() throws Exception {
        start(null);
        Font font = BowlingCanvas.fontLarge;
        // The width fits "aaa bbb" by one pixel, so the line breaks at the following space, which
        // stays at the start of " ccc"; the newline puts "dd" on its own line.
        assertArrayEquals(new String[] {"aaa bbb", " ccc", "dd"},
                GameMidlet.wrapText("aaa bbb ccc\ndd", font, font.stringWidth("aaa bbb") + 1));
    }

    @Test
    public void chineseHelpWrapsBetweenCharacters() throws Exception {
        start("zh-CN");
        assertWrapped(LocalText.helpTexts[0], canvas.helpLines);
        // The text yields more lines than its newline-separated parts, so some lines were broken
        // inside a part.
        assertTrue(canvas.helpLines.length > LocalText.helpTexts[0].split("\n").length);
    }
}
