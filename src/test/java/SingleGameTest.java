import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

/** A single game and the in-game keys, played through the headless host with key presses. */
public class SingleGameTest extends Host {
    @Before
    public void startWithTheHostsLocale() throws Exception {
        start(null);
    }

    @Test
    public void singleGameSetsTheStepPlaysTenFramesAndReturnsToTheMenu() throws Exception {
        pressUntil(FIRE, "screen", 1);
        pressUntil(UP, "selection", 0);
        pressUntil(FIRE, "state", 2);
        assertEquals(GameConfig.levelSpeeds[0], get(canvas, "stepSpeed"));
        pressUntil(RIGHT_SOFT, "state", 1);
        pressUntil(FIRE, "screen", 1);
        pressUntil(FIRE, "state", 2);
        assertEquals(GameConfig.levelSpeeds[1], get(canvas, "stepSpeed"));

        BowlingGame board = (BowlingGame) get(canvas, "playerOneBoard");
        waitFor(() -> (Integer) get(canvas, "screen") == 11);
        throwBall(88, 0);
        waitFor(() -> board.rollCount == 1);
        int knocked = board.pinsPerRoll[0];
        assertTrue(knocked > 0);
        assertEquals(knocked, board.displayRoll(0));

        // every later ball spins into the gutter, so the score stays below the table's last entry
        playToScoreScreen(88, -16, null);
        assertTrue(board.lastFrameBonus);
        assertEquals(knocked, board.currentScore());
        assertEquals(0, get(canvas, "selection"));
        pressUntil(FIRE, "state", 1);
        assertEquals(0, get(canvas, "screen"));
        assertArrayEquals(new int[] {100, 80, 60, 40, 20}, midlet.highScores);
    }

    @Test
    public void softKeysToggleTheScoreCardAndLeaveTheGame() throws Exception {
        pressUntil(FIRE, "screen", 1);
        pressUntil(FIRE, "state", 2);
        waitFor(() -> (Integer) get(canvas, "screen") == 11);
        assertFalse((Boolean) get(canvas, "showScores"));
        pressUntil(LEFT_SOFT, "showScores", true);
        pressUntil(LEFT_SOFT, "showScores", false);
        pressUntil(RIGHT_SOFT, "state", 1);
        assertEquals(0, get(canvas, "screen"));

        // Pressed while the game's images load, the key leaves onto the menu as well. The canvas
        // draws through a Graphics that draws nothing until the loading text comes; then the
        // screen's own is put back and the key pressed, and loading goes on once the host has
        // handed the key over.
        Graphics screenGraphics = (Graphics) get(canvas, "graphics");
        set(canvas, "graphics", new Graphics() {
            public void setClip(int x, int y, int width, int height) {}
            public void setColor(int rgb) {}
            public void setFont(Font font) {}
            public void fillRect(int x, int y, int width, int height) {}
            public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {}
            public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {}
            public void drawImage(Image image, int x, int y, int anchor) {}
            public void drawString(String text, int x, int y, int anchor) {
                if (text.equals(LocalText.loadingTexts[GameMidlet.languageIndex])) {
                    try {
                        set(canvas, "graphics", screenGraphics);
                        pressUntil(RIGHT_SOFT, "state", -2147483647);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        });
        pressUntil(FIRE, "screen", 1);
        press(FIRE);
        waitFor(() -> get(canvas, "graphics") == screenGraphics && (Integer) get(canvas, "state") > 0);
        assertEquals(1, get(canvas, "state"));
    }

    @Test
    public void aFallingPinKnocksTheStandingPinItLandsOn() throws Exception {
        pressUntil(FIRE, "screen", 1);
        pressUntil(FIRE, "state", 2);
        waitFor(() -> (Integer) get(canvas, "screen") == 11);
        throwBall(88, 0);
        // The ball is sent into the gutter, and pin 2 is set falling with the collision rectangle
        // of its lower half on pin 1, which has the lower index.
        set(canvas, "lanePosition", 40000);
        Ball[] pins = (Ball[]) get(canvas, "pins");
        pins[2].posX = pins[1].posX;
        pins[2].posY = pins[1].posY - Ball.sprites[1].getHeight() / 2;
        pins[2].frame = 1;
        BowlingGame board = (BowlingGame) get(canvas, "playerOneBoard");
        waitFor(() -> board.rollCount == 1);
        assertFalse(((boolean[]) get(canvas, "pinsUpPlayerOne"))[1]);
    }
}
