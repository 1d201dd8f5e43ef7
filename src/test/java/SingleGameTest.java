import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        assertEquals(GameConfig.defaultSizes[0], get(canvas, "stepSpeed"));
        pressUntil(RIGHT_SOFT, "state", 1);
        pressUntil(FIRE, "screen", 1);
        pressUntil(FIRE, "state", 2);
        assertEquals(GameConfig.defaultSizes[1], get(canvas, "stepSpeed"));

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
    }
}
