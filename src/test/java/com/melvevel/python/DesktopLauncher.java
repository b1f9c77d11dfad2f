package com.melvevel.python;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.badlogic.gdx.utils.Timer;
import com.melvevel.python.highlight.LineProcessor;

/**
 * Example: plays the game in a desktop window, doing the Android launcher's part. There is no ad
 * network on a desktop, so no ad is ever ready or shown, and the machine counts as online. The
 * optional argument is a number of seconds after which the window closes by itself.
 */
public class DesktopLauncher implements LineProcessor {
    @Override
    public boolean isAdReady() {
        return false;
    }

    @Override
    public void showAd() {
    }

    @Override
    public boolean isOnline() {
        return true;
    }

    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Python");
        config.setWindowedMode(640, 720);
        config.disableAudio(true);
        MainGame.purchaseManager = new PurchaseManagerGoogleBilling(null);
        new Lwjgl3Application(new MainGame(new DesktopLauncher()) {
            @Override
            public void create() {
                super.create();
                if (args.length > 0) {
                    Timer.schedule(new Timer.Task() {
                        @Override
                        public void run() {
                            Gdx.app.exit();
                        }
                    }, Float.parseFloat(args[0]));
                }
            }
        }, config);
    }
}
