/*
 * Checks the lesson map that game.menuScreen shows. START on a first run opens the welcome lesson,
 * and the grid opens only unlocked lessons. The review row opens the quiz only after its lessons
 * are completed, and the menu button opens an info window that Back closes. Progress goes into the
 * preferences before the map is shown again, which is how each test sets the levels the map reads.
 */
package com.melvevel.python;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.scenes.scene2d.Actor;

import org.junit.Test;

public class LessonMapScreenTest extends HeadlessGameTest {
    /** Stores progress and opens the map again, as a later start of the game would. */
    private void showMapWith(int unlockedLevel, int completedLevel) {
        storeProgress(unlockedLevel, completedLevel);
        game.setScreen(game.menuScreen);
        // START shows once per map; after it, the map opens on the grid.
        if (button("START") != null) click("START");
    }

    @Test
    public void firstRunStartOpensTheWelcomeLesson() {
        click("START");
        assertSame(game.lessonScreen, game.getScreen());
        assertEquals(0, game.menuScreen.currentLesson);
        assertNotNull(find("Welcome to Python"));
    }

    @Test
    public void gridOpensUnlockedLessonsOnly() {
        showMapWith(2, 1);
        // Shown again, the map still holds each title once.
        game.setScreen(game.menuScreen);
        assertSame(game.menuScreen, game.getScreen());
        // The welcome lesson has no grid entry, each title appears once, and a locked lesson reads
        // "Not Ready".
        assertNull(find("Welcome to Python"));
        assertNotNull(find("Printing Text"));
        assertNotNull(find("Not Ready"));

        // With level 2 unlocked, tapping Numbers and Types stays on the map, while Variables opens
        // as lesson 2.
        click("Numbers and Types");
        assertSame(game.menuScreen, game.getScreen());
        click("Variables");
        assertSame(game.lessonScreen, game.getScreen());
        assertEquals(2, game.menuScreen.currentLesson);
    }

    @Test
    public void reviewRowOpensTheQuizOnlyOnceItsLessonsArePassed() {
        showMapWith(3, 2);
        // With 3 unlocked but only 2 completed, REVIEW does nothing. With 3 completed it opens the
        // quiz with currentLesson set to 2.
        click("REVIEW");
        assertSame(game.menuScreen, game.getScreen());

        showMapWith(3, 3);
        click("REVIEW");
        assertSame(game.quizScreen, game.getScreen());
        assertEquals(2, game.menuScreen.currentLesson);
    }

    @Test
    public void menuButtonTogglesTheInfoWindowAndBackClosesIt() {
        showMapWith(1, 0);
        click("=");
        Actor privacy = find("Privacy Policy");
        assertNotNull(privacy);
        assertNotNull(find("Restore Purchases"));
        click("Back");
        // Back takes the info window off the stage, so its Privacy Policy actor no longer has a
        // stage.
        assertNull(privacy.getStage());
    }
}
