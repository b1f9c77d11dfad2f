/*
 * Plays ten Good Code / Bad Code snippets with level 2 unlocked, judging each snippet by whether
 * its correction in the data file is empty, and gets only the fourth one wrong. It checks that all
 * ten snippets are distinct and checks the score, the penalty and the Remove Ads offer. The review
 * of the one mistake is shown after one ad, and Try Again returns to the activities view.
 */
package com.melvevel.python;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class GoodCodeBadCodeScreenTest extends HeadlessGameTest {
    private static final String SNIPPETS = "text/goodCodeBadCode.xml";

    @Test
    public void tenSnippetsAreJudgedAgainstTheirCorrectionAndMistakesReviewed() {
        storeProgress(2, 1);
        openActivity("Good Code / Bad Code");
        assertSame(game.gcbcScreen, game.getScreen());

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            String num = shownQuestion(SNIPPETS);
            shown.add(num);
            // An empty correction marks a snippet as good code.
            boolean good = data(SNIPPETS, num, "correction").isEmpty();
            // "l" says good code, "L" bad code; the fourth snippet is judged wrongly.
            click(button(good == (i != 3) ? "l" : "L"));
        }
        // All ten snippets are distinct, so a round never repeats one.
        assertEquals(10, shown.stream().distinct().count());
        // One miss out of ten gives 9/10 and a 30-second penalty. The player is not ad-free, so
        // Remove Ads is offered.
        assertNotNull(find("Score: 9/10"));
        assertNotNull(find("+ 30 seconds penalty"));
        assertNotNull(button("Remove Ads"));

        // With an ad reported ready, Review Mistakes shows exactly one ad before the review opens.
        platform.ready = true;
        click("Review Mistakes");
        assertEquals(1, platform.adsShown);
        String correction = data(SNIPPETS, shown.get(3), "correction");
        // A good snippet judged as bad shows "This code is correct." in place of its empty
        // correction.
        assertNotNull(find(correction.isEmpty() ? "This code is correct." : correction));
        click("Previous");
        click("Next");
        assertNotNull(find("Continue"));
        // Try Again leaves showLessonList false, so the selection screen opens on its activities
        // view.
        click("Try Again");
        assertFalse(game.showLessonList);
        assertSame(game.selectionScreen, game.getScreen());
    }
}
