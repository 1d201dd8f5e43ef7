import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A versus game against the computer, played through the headless host with key presses. */
public class VersusTest extends Host {
    @Test
    public void computerThrowsPlayerTwoAndTheWinnerPicksTheScoreScreen() throws Exception {
        start(null);
        pressUntil(DOWN, "selection", 1);
        pressUntil(FIRE, "screen", 2);
        // Advanced: the meters move faster, so the computer takes less time to aim
        pressUntil(UP, "selection", 0);
        pressUntil(FIRE, "state", 3);
        BowlingGame one = (BowlingGame) get(canvas, "playerOneBoard");
        BowlingGame two = (BowlingGame) get(canvas, "playerTwoBoard");
        boolean[] spinOffCentre = {false};
        playToScoreScreen(88, 0, screen -> {
            // The computer's spin target is ballX shifted 1 or 2 px by three of its five table
            // entries (the angle target that follows lies far below ballX)
            int shift = (Integer) get(canvas, "target") - (Integer) get(canvas, "ballX");
            if (screen == 12 && !(Boolean) get(canvas, "playerOneTurn")
                    && shift != 0 && Math.abs(shift) <= 2) {
                spinOffCentre[0] = true;
            }
            if (screen == 15 && !(Boolean) get(canvas, "playerOneTurn") && two.rollCount >= 18) {
                // The computer's tenth frame goes X, then 7, then 2 of the 3 left: its ball is
                // sent into the gutter and the pins it is to knock are laid down as fallen.
                set(canvas, "aimOffset", 0);
                set(canvas, "lanePosition", 40000);
                Ball[] pins = (Ball[]) get(canvas, "pins");
                for (int i = two.rollCount == 18 ? 0 : two.rollCount == 19 ? 3 : 1; i < 10; i++) {
                    pins[i].frame = 9;
                }
            }
        });
        assertTrue(spinOffCentre[0]);
        assertTrue(one.lastFrameBonus);
        assertTrue(two.lastFrameBonus);
        assertEquals(10, two.pinsPerRoll[18]);
        assertEquals(7, two.pinsPerRoll[19]);
        assertEquals(2, two.pinsPerRoll[20]);
        assertEquals(19, two.scoreUpTo(10) - two.scoreUpTo(9));
        assertEquals(one.currentScore() > two.currentScore() ? 1 : 2, get(canvas, "selection"));
    }
}
