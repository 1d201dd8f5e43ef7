/*
 * Checks the five-entry high-score table in midlet.highScores and in record 1 of the store, once
 * through a played single game and once through direct calls to addHighScore. The first test also
 * restarts the MIDlet to show the table is read back from the store.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The high-score table in record store "High Score". */
public class HighScoreTest extends Host {
    @Test
    public void finishedGameEntersTheTableInOrderAndALaterStartReadsItBack() throws Exception {
        start(null);
        // A new in-memory store holds sound on (1) and the default scores 100 to 20.
        assertArrayEquals(new int[] {1, 100, 80, 60, 40, 20}, saved());
        pressUntil(FIRE, "screen", 1);
        pressUntil(FIRE, "state", 2);
        playToScoreScreen(88, 0, null);
        int score = ((BowlingGame) get(canvas, "playerOneBoard")).currentScore();
        assertTrue(score > 20 && score < 300);

        // Builds the expected table: the new score moves up while it is strictly higher than the
        // entry above. For example, 90 gives 100, 90, 80, 60, 40, 20, and the sixth entry is then
        // dropped.
        int[] table = {100, 80, 60, 40, 20, score};
        for (int i = table.length - 1; i > 0 && table[i] > table[i - 1]; i--) {
            table[i] = table[i - 1];
            table[i - 1] = score;
        }
        int[] expected = {table[0], table[1], table[2], table[3], table[4]};
        assertArrayEquals(expected, midlet.highScores);
        assertArrayEquals(new int[] {1, table[0], table[1], table[2], table[3], table[4]}, saved());
        pressUntil(FIRE, "state", 1);
        assertEquals(10, get(canvas, "screen"));

        // restart keeps the record store, so the same table must come back.
        restart();
        assertArrayEquals(expected, midlet.highScores);
    }

    @Test
    public void equalScoreGoesBelowAndOneNoHigherThanTheLastLeavesTableAndStore() throws Exception {
        start(null);
        // A score equal to an entry goes below it: 80 lands after the existing 80, and 20 drops
        // off.
        assertTrue(midlet.addHighScore(true, 80));
        assertArrayEquals(new int[] {100, 80, 80, 60, 40}, midlet.highScores);
        // A score of 40 only equals the last entry, so it returns false and leaves both the table
        // and the saved flag unchanged.
        assertFalse(midlet.addHighScore(false, 40));
        assertArrayEquals(new int[] {100, 80, 80, 60, 40}, midlet.highScores);
        assertArrayEquals(new int[] {1, 100, 80, 80, 60, 40}, saved());
        // The boolean is saved as the sound flag: false writes 0. The score 250 goes to the top,
        // and 40 drops off.
        assertTrue(midlet.addHighScore(false, 250));
        assertArrayEquals(new int[] {0, 250, 100, 80, 80, 60}, saved());
    }
}
