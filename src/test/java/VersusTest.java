import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** A versus game against the computer, played through the headless host with key presses. */
public class VersusTest {
    private GameMidlet midlet;
    private BowlingCanvas canvas;

    @Before
    public void start() throws Exception {
        midlet = Host.start(null);
        canvas = midlet.gameCanvas;
    }

    @After
    public void stop() throws Exception {
        Host.stop(midlet);
    }

    private BowlingGame board(String name) throws Exception {
        return (BowlingGame) Host.get(canvas, name);
    }

    @Test
    public void computerThrowsPlayerTwoAndTheWinnerPicksTheScoreScreen() throws Exception {
        Host.pressUntil(canvas, Host.DOWN, "selection", 1);
        Host.pressUntil(canvas, Host.FIRE, "screen", 2);
        // Advanced: the meters move faster, so the computer takes less time to aim
        Host.pressUntil(canvas, Host.UP, "selection", 0);
        Host.pressUntil(canvas, Host.FIRE, "state", 3);
        BowlingGame one = board("playerOneBoard");
        BowlingGame two = board("playerTwoBoard");
        Host.playToScoreScreen(canvas, 88, 0, (c, screen) -> {
            if (screen == 15 && !(Boolean) Host.get(c, "playerOneTurn") && two.rollCount >= 18) {
                // The computer's tenth frame goes X, then 7, then 2 of the 3 left: its ball is
                // sent into the gutter and the pins it is to knock are laid down as fallen.
                Host.set(c, "aimOffset", 0);
                Host.set(c, "angle", 40000);
                Ball[] pins = (Ball[]) Host.get(c, "pins");
                for (int i = two.rollCount == 18 ? 0 : two.rollCount == 19 ? 3 : 1; i < 10; i++) {
                    pins[i].frame = 9;
                }
            }
        });
        assertTrue(one.lastFrameBonus);
        assertTrue(two.lastFrameBonus);
        assertEquals(10, two.pinsPerRoll[18]);
        assertEquals(7, two.pinsPerRoll[19]);
        assertEquals(2, two.pinsPerRoll[20]);
        assertEquals(19, two.scoreUpTo(10) - two.scoreUpTo(9));
        assertEquals(one.currentScore() > two.currentScore() ? 1 : 2, Host.get(canvas, "selection"));
    }
}
