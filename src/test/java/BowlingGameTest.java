/*
 * Checks BowlingGame's scoring and its score-card values by feeding pin counts one ball at a time
 * through roll, which copies the canvas's handling of the tenth frame. Each test bowls a whole or
 * part game and then reads scoreUpTo, currentScore, displayRoll and lastFrameBonus. Where a bonus
 * ball is due, lastFrameBonus is checked false before that ball and true after it. JUnit builds a
 * new instance for each test, so every test starts on an empty BowlingGame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Ten-pin scoring and the score card's marks, fed roll by roll as the canvas feeds them. */
public class BowlingGameTest {
    private final BowlingGame game = new BowlingGame();

    /**
     * The check runs after every ball, so it acts only on the ball that brings rollCount to 20;
     * for example, after nine open frames, roll(10, 7) clears the flag before the third ball.
     */
    private void roll(int... pins) {
        for (int p : pins) {
            game.addRoll(p);
            // the canvas keeps the tenth frame's leftover pins for the third ball after a strike
            // and a non-strike, and scores that ball as a second roll
            if (game.rollCount == 20 && game.pinsPerRoll[18] == 10 && game.pinsPerRoll[19] != 10) {
                game.firstRollOfFrame = false;
            }
        }
    }

    @Test
    public void perfectGameScoresThreeHundred() {
        // Eleven strikes leave the tenth frame one ball short; the twelfth ball completes it,
        // giving 10 frames × 30 = 300.
        roll(10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10);
        assertFalse(game.lastFrameBonus);
        roll(10);
        assertTrue(game.lastFrameBonus);
        assertEquals(300, game.scoreUpTo(10));
        // A strike shows as 11; the unused second slot of frame one shows -1, and all three
        // tenth-frame slots show 11.
        assertEquals(11, game.displayRoll(0));
        assertEquals(-1, game.displayRoll(1));
        assertEquals(11, game.displayRoll(18));
        assertEquals(11, game.displayRoll(19));
        assertEquals(11, game.displayRoll(20));
    }

    @Test
    public void sparesAddTheNextBall() {
        // Each frame is 5 + 5 plus the next ball's 5, so 15 × 10 = 150; the spare's second ball
        // shows as 10.
        roll(5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5);
        assertFalse(game.lastFrameBonus);
        roll(5);
        assertTrue(game.lastFrameBonus);
        assertEquals(150, game.scoreUpTo(10));
        assertEquals(5, game.displayRoll(0));
        assertEquals(10, game.displayRoll(1));
    }

    @Test
    public void openFramesEndAfterTwentyBalls() {
        // Each frame scores 3 + 4 = 7, so ten frames make 70. No bonus is due, so the game is over
        // after twenty balls and the unused third slot shows 0.
        for (int frame = 0; frame < 10; frame++) {
            roll(3, 4);
        }
        assertTrue(game.lastFrameBonus);
        assertEquals(70, game.scoreUpTo(10));
        assertEquals(7, game.scoreUpTo(1));
        assertEquals(0, game.displayRoll(20));
    }

    @Test
    public void strikeAddsTheNextTwoBalls() {
        // The strike scores 10 + 3 + 4 = 17 and the open frame adds 7, making 24. The strike fills
        // indexes 0 and 1, so the 3 sits at index 2.
        roll(10, 3, 4);
        assertEquals(17, game.scoreUpTo(1));
        assertEquals(24, game.scoreUpTo(2));
        assertEquals(24, game.currentScore());
        assertEquals(3, game.displayRoll(2));
    }

    @Test
    public void tenthFrameStrikeThenOpenGetsAThirdBall() {
        for (int frame = 0; frame < 9; frame++) {
            roll(0, 0);
        }
        // Rolls 18 and 19 are 10 and 7, so roll clears firstRollOfFrame before the 2. The tenth
        // frame scores 10 + 7 + 2 = 19, and the 7 and 2 show as plain counts.
        roll(10, 7);
        assertFalse(game.lastFrameBonus);
        roll(2);
        assertTrue(game.lastFrameBonus);
        assertEquals(19, game.scoreUpTo(10));
        assertEquals(11, game.displayRoll(18));
        assertEquals(7, game.displayRoll(19));
        assertEquals(2, game.displayRoll(20));
    }

    @Test
    public void tenthFrameSpareGetsOneBonusBall() {
        for (int frame = 0; frame < 9; frame++) {
            roll(0, 0);
        }
        // The tenth frame starts on 6, so roll leaves it alone; the spare plus a bonus 10 makes
        // 20, and the spare's second ball shows 10.
        roll(6, 4);
        assertFalse(game.lastFrameBonus);
        roll(10);
        assertTrue(game.lastFrameBonus);
        assertEquals(20, game.scoreUpTo(10));
        assertEquals(10, game.displayRoll(19));
    }
}
