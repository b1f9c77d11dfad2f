/*
 * Plays a round of ten Fill in the Blanks questions with level 2 unlocked and level 1 completed,
 * reading each correct answer from the blanks data file. It then checks the score, the time
 * penalty and a review that walks through the two mistakes in order. Because the player is marked
 * ad-free first, the review opens with no ad even while offline.
 */
package com.melvevel.python;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BlanksScreenTest extends HeadlessGameTest {
    private static final String TASKS = "text/blanks.xml";

    @Test
    public void typedAnswersScoreAndMistakesAreReviewed() {
        storeProgress(2, 1);
        openActivity("Fill in the Blanks");
        assertSame(game.blanksScreen, game.getScreen());

        List<String> mistakes = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            String num = shownQuestion(TASKS);
            String second = data(TASKS, num, "answer2");
            // A question that has an answer2 entry is answered with it; otherwise the first answer
            // is typed.
            String typed = second != null ? second : data(TASKS, num, "answer");
            if (i == 0 || i == 1) {
                // The first is left empty, the second gets a wrong answer.
                typed = i == 0 ? "" : typed + "x";
                mistakes.add(num);
            }
            textField().setText(typed);
            click(button("SUBMIT"));
        }
        // Two misses out of ten give 8/10 and a 60-second penalty, that is 30 seconds per mistake,
        // the same rate as one miss costing 30 in the Good Code / Bad Code test.
        assertNotNull(find("Score: 8/10"));
        assertNotNull(find("+ 60 seconds penalty"));

        // Once the player is ad-free, Review Mistakes opens even offline and shows no ad, so
        // adsShown stays at 0.
        game.menuScreen.markReviewPassed();
        platform.online = false;
        click("Review Mistakes");
        assertEquals(0, platform.adsShown);
        // Mistakes come back in the order they were made: the empty answer first, then the wrong
        // one.
        assertNotNull(find(data(TASKS, mistakes.get(0), "task")));
        click("Next");
        assertNotNull(find(data(TASKS, mistakes.get(1), "task")));
        click("Next");
        click("Continue");
        assertSame(game.menuScreen, game.getScreen());
    }
}
