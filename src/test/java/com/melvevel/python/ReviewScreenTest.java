/*
 * Drives the game headlessly from its menu: before each test, progress (3, 1) is stored and START
 * is clicked, then each test clicks labels and checks which screen is current. One test checks
 * lesson label colours and the menu's lesson and review state after a lesson is chosen; the other
 * checks the activities view and how it opens the Good Code / Bad Code screen.
 */
package com.melvevel.python;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import org.junit.Before;
import org.junit.Test;

public class ReviewScreenTest extends HeadlessGameTest {
    @Before
    public void openMap() {
        storeProgress(3, 1);
        game.setScreen(game.menuScreen);
        click("START");
    }

    @Test
    public void lessonListOpensUnlockedLessons() {
        click("B");
        click(button("B"));
        assertSame(game.selectionScreen, game.getScreen());
        // Shown twice, the list still holds each title once.
        assertNull(find("Welcome to Python"));
        assertEquals(Color.GREEN, button("Printing Text").getLabel().getColor());
        // A label at 0.33 alpha marks a lesson that is not open, so clicking it at the next step
        // keeps the selection screen.
        assertEquals(0.33f, button("Not Ready").getLabel().getColor().a, 0.001f);

        click("Not Ready");
        assertSame(game.selectionScreen, game.getScreen());
        // The third lesson is followed by a review, so finishing it waits for that review.
        click("Numbers and Types");
        assertSame(game.lessonScreen, game.getScreen());
        assertEquals(3, game.menuScreen.currentLesson);
        assertTrue(game.menuScreen.reviewWaiting);
    }

    @Test
    public void activitiesViewOffersBothActivitiesAndRemoveAds() {
        click("V");
        assertSame(game.selectionScreen, game.getScreen());
        assertNotNull(find(actor -> actor instanceof Image));
        assertNotNull(button("Remove Ads"));
        click("Good Code / Bad Code");
        assertSame(game.gcbcScreen, game.getScreen());
    }
}
