/*
 * Checks the Remove Ads and Restore Purchases buttons against a purchase manager that either owns
 * the no-ads item or doesn't, and checks the save file those purchases write. The save file holds
 * Base64-encoded JSON, which the tests decode to inspect. A broken file is replaced by a fresh one
 * with default values.
 */
package com.melvevel.python;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.utils.Base64Coder;
import com.melvevel.python.lesson.LessonMapScreen;

import org.junit.Test;

public class PurchaseTest extends HeadlessGameTest {
    private final FileHandle saveFile = Gdx.files.local("bin/gameData.json");

    private void openInfoWindow() {
        // START opens the welcome lesson. Going back to the map then shows its menu button, which
        // opens the info window.
        click("START");
        game.setScreen(game.menuScreen);
        click("=");
    }

    private void storeOwnsNoAds() {
        ((PurchaseManagerGoogleBilling) MainGame.purchaseManager).addOwnedForTest("plc_no_ads");
    }

    @Test
    public void unpaidRemoveAdsChangesNothing() {
        openInfoWindow();
        click("Remove Ads");
        assertFalse(game.menuScreen.isReviewPassed());
        // Without the item owned, the tap grants nothing and the saved JSON holds no true value.
        assertFalse(Base64Coder.decodeString(saveFile.readString()).contains("true"));
    }

    @Test
    public void boughtNoAdsIsSavedAndReadBack() {
        storeOwnsNoAds();
        openInfoWindow();
        click("Remove Ads");
        assertTrue(game.menuScreen.isReviewPassed());
        // The saved JSON holds exactly the one field, set to true.
        assertEquals("{\"reviewPassed\":true}", Base64Coder.decodeString(saveFile.readString()));

        // A new LessonMapScreen reads the flag back from the file when it is shown, as it would on
        // a later start.
        LessonMapScreen nextStart = new LessonMapScreen(game);
        nextStart.show();
        assertTrue(nextStart.isReviewPassed());
        // Ad-free players get no Remove Ads button on the activities screen.
        game.showLessonList = false;
        game.setScreen(game.selectionScreen);
        assertNull(button("Remove Ads"));
    }

    @Test
    public void restorePurchasesMarksAnOwnerAdFree() {
        storeOwnsNoAds();
        openInfoWindow();
        // Restore Purchases marks a player who owns the item as ad-free, the same way buying it
        // does.
        click("Restore Purchases");
        assertTrue(game.menuScreen.isReviewPassed());
    }

    @Test
    public void brokenSaveFileIsRewritten() {
        saveFile.writeString("not base64 at all!", false);
        game.setScreen(game.menuScreen);
        // Content that cannot be decoded leaves the player not ad-free, and the file is written
        // again with defaults.
        assertFalse(game.menuScreen.isReviewPassed());
        // Json leaves out a field that keeps its default value.
        assertEquals("{}", Base64Coder.decodeString(saveFile.readString()));
    }
}
