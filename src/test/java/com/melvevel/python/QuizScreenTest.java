/*
 * Runs the level 2 review quiz with lessons 1 to 3 completed, seeding MathUtils.random so the
 * question draw can be repeated. Each answer comes from the quiz data file, and appending a digit
 * makes an answer wrong. The tests cover passing with three right answers and failing with one
 * right answer, reviewing the mistakes after an ad or after a no-internet notice, and an ad-free
 * player reviewing straight away.
 */
package com.melvevel.python;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class QuizScreenTest extends HeadlessGameTest {
    private static final String QUIZ = "text/quiz.xml";
    /**
     * The nums of the questions in the order they were shown. The mistake reviews are checked
     * against its indices.
     */
    private final List<String> asked = new ArrayList<>();

    /** Lessons 1 to 3 are done, so the first review row opens the level 2 review. */
    @Before
    public void openReview() {
        storeProgress(3, 3);
        game.setScreen(game.menuScreen);
        click("START");
        // With this seed the shuffle puts question 6, which has two answer lines, first in the
        // level's pool twice.
        MathUtils.random.setSeed(5);
        click("REVIEW");
        assertSame(game.quizScreen, game.getScreen());
    }

    private void answer(boolean right) {
        String num = shownQuestion(QUIZ);
        asked.add(num);
        String line = data(QUIZ, num, "answer");
        // Appending "0" turns a right line number into a wrong one, for example "4" into "40".
        textField().setText(right ? line : line + "0");
        click(button("SUBMIT"));
    }

    @Test
    public void rightLineNumbersPassTheReviewAndUnlockTheNextLessons() {
        answer(true);
        answer(true);
        String num = shownQuestion(QUIZ);
        textField().setText(data(QUIZ, num, "answer"));
        // The third answer is submitted with Enter instead of SUBMIT, using press's one-frame key.
        press(Input.Keys.ENTER);
        asked.add(num);

        assertEquals(3, asked.stream().distinct().count());
        // Two come from the review's own level 2, which holds questions 3 to 6.
        assertTrue(asked.stream().filter(n -> Integer.parseInt(n) >= 3).count() >= 2);
        assertNotNull(find("You have passed!"));
        assertNotNull(find("Score: 3/3"));
        // Passing with 3/3 raises unlocked from 3 to 4.
        assertEquals(4, prefs().getInteger("unlockedLevel"));
        click("Continue");
        assertSame(game.menuScreen, game.getScreen());
    }

    @Test
    public void oneRightFailsAndMistakesAreReviewedAfterAnAdWhenOnline() {
        answer(true);
        answer(false);
        answer(false);
        assertNotNull(find("You did not pass the review"));
        assertNotNull(find("+ 60 seconds penalty"));
        // One right out of three fails the review, two mistakes add 60 seconds, and unlocked stays
        // at 3.
        assertEquals(3, prefs().getInteger("unlockedLevel"));

        platform.online = false;
        // Offline and not ad-free, the review refuses with a no-internet notice, and Back returns
        // to the results.
        click("Review Mistakes");
        assertNotNull(find("No internet connection"));
        click("Back");
        assertNotNull(find("Review Mistakes"));

        platform.online = true;
        platform.ready = true;
        // Online with an ad ready, one ad plays, and then the two mistakes come back in the order
        // they were asked.
        click("Review Mistakes");
        assertEquals(1, platform.adsShown);
        assertNotNull(find(data(QUIZ, asked.get(1), "explanation")));
        click("Next");
        assertNotNull(find(data(QUIZ, asked.get(2), "explanation")));
        click("Previous");
        assertNotNull(find(data(QUIZ, asked.get(1), "explanation")));
        click("Next");
        // From the last mistake, Next reaches the end of the review, where Continue returns to the
        // map.
        click("Next");
        click("Continue");
        assertSame(game.menuScreen, game.getScreen());
    }

    @Test
    public void adFreePlayerReviewsMistakesStraightAway() {
        game.menuScreen.markReviewPassed();
        answer(false);
        answer(true);
        answer(true);
        // An ad-free player sees no Remove Ads button and can open the review offline with no ad
        // shown. The review starts at the first mistake.
        assertNull(button("Remove Ads"));
        platform.online = false;
        click("Review Mistakes");
        assertEquals(0, platform.adsShown);
        assertNotNull(find(data(QUIZ, asked.get(0), "explanation")));
    }
}
