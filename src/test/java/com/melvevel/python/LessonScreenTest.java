/*
 * Drives the lesson screen through the welcome lesson, a multiple-choice lesson, a lesson finished
 * while a review is pending, and the toolbar menu. It checks the unlocked and completed levels
 * written to the preferences and the screen each path leads to. openLesson sets the lesson number
 * and the pending-review flag on the map before the lesson screen is shown.
 */
package com.melvevel.python;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;

public class LessonScreenTest extends HeadlessGameTest {
    private void openLesson(int lesson, boolean reviewWaiting) {
        // Both fields are set before setScreen, so they are already in place when the lesson
        // screen is shown.
        game.menuScreen.currentLesson = lesson;
        game.menuScreen.reviewWaiting = reviewWaiting;
        game.setScreen(game.lessonScreen);
    }

    @Test
    public void welcomeLessonStartUnlocksTheFirstLesson() {
        // On a first run START opens the welcome lesson. Its own START unlocks level 1 and returns
        // to the map.
        click("START");
        assertNotNull(find("Python is a programming language"));
        click("START");
        assertEquals(1, prefs().getInteger("unlockedLevel"));
        assertSame(game.menuScreen, game.getScreen());
    }

    @Test
    public void wrongLetterGreysOutAndRightLetterCompletesTheLesson() {
        openLesson(1, false);
        assertNotNull(find("Printing Text"));
        assertNotNull(find("SyntaxError"));
        Actor wrong = button("b");
        click(wrong);
        // A wrong choice fades its button to alpha 0.25, and the lesson stays open.
        assertEquals(0.25f, wrong.getColor().a, 0.001f);
        assertNull(find("Lesson Complete!"));

        click(button("a"));
        assertNotNull(find("Lesson Complete!"));
        // Finishing lesson 1 raises unlocked to 2 and completed to 1. The finish button opens its
        // activity, here Good Code / Bad Code.
        click(button("Good Code\nBad Code"));
        assertEquals(2, prefs().getInteger("unlockedLevel"));
        assertEquals(1, prefs().getInteger("completedLevel"));
        assertSame(game.gcbcScreen, game.getScreen());
    }

    @Test
    public void pendingReviewRecordsCompletionWithoutUnlocking() {
        storeProgress(3, 0);
        game.setScreen(game.menuScreen);
        // With a review pending, finishing lesson 3 records completed as 3 but leaves unlocked at
        // 3 instead of raising it.
        openLesson(3, true);
        // Tapping the right answer's text works like its letter.
        click("c)[] int");
        click(button("Fill in\nthe Blanks"));
        assertEquals(3, prefs().getInteger("unlockedLevel"));
        assertEquals(3, prefs().getInteger("completedLevel"));
        assertSame(game.blanksScreen, game.getScreen());
    }

    @Test
    public void toolbarMenuTogglesTheHelpPopupAndMainMenuLeaves() {
        openLesson(2, false);
        click("=");
        assertNotNull(find("Wrong answers will turn gray"));
        click("Back");
        assertNull(find("Wrong answers will turn gray"));
        click(button("b"));
        // After a tap on b, Main Menu returns to the map with unlocked level 3 stored.
        click("Main Menu");
        assertEquals(3, prefs().getInteger("unlockedLevel"));
        assertSame(game.menuScreen, game.getScreen());
    }
}
