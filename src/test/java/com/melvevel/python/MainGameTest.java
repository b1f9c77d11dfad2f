/*
 * Checks that the splash screen loads every queued asset before the map opens, and that disposing
 * the game uninstalls the purchase manager and unloads all assets.
 */
package com.melvevel.python;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Texture;

import org.junit.Test;

public class MainGameTest extends HeadlessGameTest {
    @Test
    public void splashLoadsEveryQueuedAssetThenOpensTheLessonMap() {
        // startGame() ran MainGame.create() and rendered the splash until it moved on.
        assertSame(game.menuScreen, game.getScreen());
        // update() returns true only when the load queue is empty, so nothing was left unloaded.
        assertTrue(game.assetManager.update());
        assertTrue(game.assetManager.isLoaded("ui/skin-composer-ui.atlas"));
        assertTrue(game.assetManager.isLoaded("img/pythonLogo128bw.png", Texture.class));
        assertNotNull(find("START"));
    }

    @Test
    public void disposeReleasesScreensAssetsAndThePurchaseManager() {
        MainGame disposed = game;
        // game is set to null so that stopGame does not dispose it a second time.
        game = null;
        disposed.dispose();
        assertFalse(MainGame.purchaseManager.installed());
        assertEquals(0, disposed.assetManager.getLoadedAssets());
    }
}
