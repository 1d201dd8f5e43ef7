/**
 * Records the rolls of one ten-pin bowling game and derives scorecard cells and running scores.
 * addRoll stores each roll twice: in order in rollsForScore for scoring, and by scorecard cell in
 * pinsPerRoll, where a strike leaves its frame's second cell empty. addRoll then advances the
 * frame counter through advanceOnStrike and advanceFrame and recomputes lastFrameBonus from
 * tenth-frame cells 18 to 20. scoreUpTo walks rollsForScore with the shared rollIndex cursor,
 * which the scoring helpers advance as a side effect, so their call order matters.
 */
public final class BowlingGame {
    /**
     * Scoring cursor into rollsForScore; scoreUpTo resets it to zero on each call.
     */
    private int rollIndex;
    boolean frameFinished;
    private int scoreRollCount = 0;
    /**
     * Indexed by scorecard cell: frame f uses cells 2f and 2f+1, and the tenth frame also uses
     * cell 20.
     */
    final int[] pinsPerRoll = new int[21];
    final int[] rollsForScore = new int[21];
    boolean lastFrameBonus;

    /**
     * Next scorecard cell; it is odd after a first-ball strike until advanceFrame skips the empty
     * cell.
     */
    int rollCount;
    int frame = 0;
    boolean firstRollOfFrame = true;

    /**
     * Value shown on the scorecard for a roll: 11 for a strike, 10 for a spare,
     * -1 for the empty cell after a strike, otherwise the pins knocked down.
     */
    public final int displayRoll(int rollIndex) {
        if (rollIndex == 20 && pinsPerRoll[18] == 10 && pinsPerRoll[19] < 10
                && pinsPerRoll[19] + pinsPerRoll[20] == 10) {
            return 10; // tenth-frame strike, then a spare with the two bonus balls
        }
        if (rollIndex % 2 == 0 && pinsPerRoll[rollIndex] == 10) { // first rolls
            return 11; // -> Strike
        } else {
            if (rollIndex % 2 == 1) { // second rolls
                if (rollIndex == 19 && pinsPerRoll[18] == 10) {
                    return pinsPerRoll[19] == 10 ? 11 : pinsPerRoll[19]; // strike special case
                } else {
                    // For example, cells 2 = 3 and 3 = 7 give 10 for cell 3.
                    if (rollIndex % 2 == 1 && pinsPerRoll[rollIndex - 1] < 10
                            && pinsPerRoll[rollIndex - 1] + pinsPerRoll[rollIndex] == 10) {
                        return 10; // -> Spare
                    } else {
                        if (pinsPerRoll[rollIndex - 1] == 10) {
                            // last frame X, else empty cell
                            return rollIndex == 19 ? (pinsPerRoll[19] == 10 ? 11 : pinsPerRoll[19]) : -1;
                        }
                    }
                }

            }
        }
        // Open-frame balls, and third balls that match no case above, show their raw pin counts.
        return pinsPerRoll[rollIndex];
    }

    public final void reset() {
        frame = rollCount = rollIndex = scoreRollCount = 0;
        firstRollOfFrame = true;
        // Clears every cell so that displayRoll and scoring, which read fixed tenth-frame cells,
        // see nothing from an earlier game.
        for (int i = 0; i < 21; i++)
            pinsPerRoll[i] = rollsForScore[i] = 0;
    }

    public final int currentScore() {
        // Scores only frames already advanced; a frame that is still waiting for its second ball
        // isn't counted.
        return scoreUpTo(frame);
    }

    public final void addRoll(final int pins) {
        System.out.println("add(" + pins + ")");
        rollsForScore[scoreRollCount++] = pins;
        pinsPerRoll[rollCount++] = pins;
        frameFinished = false;
        // A first-ball strike closes the frame at once, so the next ball is again a first ball.
        if (firstRollOfFrame) {
            if (!advanceOnStrike(pins)) {
                firstRollOfFrame = false;
            }
        } else {
            firstRollOfFrame = true;
            advanceFrame();
        }
        System.out.println(">>>>score=" + scoreUpTo(10) + "/" + rollCount);
        // Recomputed after every roll, so advanceFrame sees the value from the previous roll. For
        // example, strike, 4, 5 in the tenth frame gives true at rollCount 21, and an open 3, 4
        // gives true at rollCount 20.
        lastFrameBonus = pinsPerRoll[18] == 10 && pinsPerRoll[19] == 10 && pinsPerRoll[20] != 10 && rollCount == 21
                ? true
                : (pinsPerRoll[18] == 10 && pinsPerRoll[19] != 10 && rollCount == 21) ? true
                        : pinsPerRoll[18] == 10 && rollCount == 22 ? true
                                // spare with bonus roll, waiting for last roll
                                : (pinsPerRoll[18] != 10 && pinsPerRoll[18] + pinsPerRoll[19] == 10
                                        && pinsPerRoll[20] == 10) ? rollCount == 22 // waiting for last roll
                                                : (pinsPerRoll[18] != 10 && pinsPerRoll[18] + pinsPerRoll[19] == 10
                                                        && pinsPerRoll[20] != 10) ? rollCount == 21 // waiting for bonus roll
                                                                : pinsPerRoll[18] + pinsPerRoll[19] < 10
                                                                        && rollCount == 20;
    }

    private boolean advanceOnStrike(int pins) {
        // rollCount has already moved past this ball, so 19 means cell 18, the tenth frame's first
        // ball.
        if (pins == 10 && rollCount != 19) { // not an extra frame in the last frame
            advanceFrame();
            return true;
        }
        return false;
    }

    private void advanceFrame() {
        frame += frame > 9 ? 0 : 1;
        // A strike at cell 0 leaves rollCount at 1; bumping it to 2 leaves cell 1 at 0.
        if (rollCount % 2 == 1)
            rollCount++; // Strike skip second roll
        // in the last frame the frame is only marked finished once the bonus state is reached
        if (rollCount >= 20 && !lastFrameBonus)
            return;
        frameFinished = true;
    }

    public final int scoreUpTo(int frames) {
        int score = rollIndex = 0;
        // The loop variable shadows the field frame, which stays unchanged here.
        for (int frame = 0; frame < frames; frame++) {
            // isStrike and isSpare move the cursor only when they match, so frameTotal and
            // firstRoll then read the bonus balls. For example, 10, 3, 4 scores 17 for frame one
            // and leaves the cursor on the 3.
            score += (frame == 9 && pinsPerRoll[19] != 10)
                    ? ((rollCount == 21 || rollCount == 22) ? frameTotal() + pinsPerRoll[20] : frameTotal())
                    : (frame == 9 && pinsPerRoll[19] + pinsPerRoll[20] == 10) ? 10 + firstRoll()
                            : isStrike() ? 10 + frameTotal()
                                    : isSpare() ? 10 + firstRoll() : openFrameTotal();
        }
        return score;
    }

    private boolean isStrike() {
        if (rollsForScore[rollIndex] == 10) {
            rollIndex += 1;
            return true;
        }
        return false;
    }

    private boolean isSpare() {
        // The rollIndex 20 check keeps the read of rollIndex + 1 inside the 21-slot array.
        if (!(rollIndex == 20) && rollsForScore[rollIndex] + rollsForScore[rollIndex + 1] == 10) {
            rollIndex += 2;
            return true;
        }
        return false;
    }

    private int frameTotal() {
        return (rollsForScore[rollIndex] + rollsForScore[rollIndex + 1]);
    }

    private int firstRoll() {
        return (rollsForScore[rollIndex]);
    }

    private int openFrameTotal() {
        // The post-increments run left to right, adding rolls i and i+1 and leaving the cursor at
        // i+2.
        return ((rollIndex == 20) ? rollsForScore[rollIndex] : rollsForScore[rollIndex++] + rollsForScore[rollIndex++]);
    }
}
