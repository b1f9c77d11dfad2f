/*
 * Android activity that hosts the libGDX game inside a RelativeLayout and sets up the MoPub SDK,
 * an interstitial ad controller, a rating prompt and Google billing. MainGame receives this
 * activity as its LineProcessor platform and calls back into isAdReady, showAd and isOnline. The
 * two ad methods forward to the static adController built in onCreate, and onDestroy releases that
 * controller before the activity goes away.
 */
package com.melvevel.python;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.melvevel.python.highlight.LineProcessor;

import hotchemi.android.rate.AppRate;

public class AndroidLauncher extends AndroidApplication implements LineProcessor {
    private RelativeLayout rootLayout;
    /**
     * Static, so it is shared by every instance of this activity; each onCreate replaces it with a
     * new controller.
     */
    private static AdController adController;

    @Override
    public boolean isAdReady() {
        if (adController.isAdReady()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void showAd() {
        // Shows only when the controller reports ready; otherwise the call does nothing here.
        if(adController.isAdReady()) {
            adController.showAd();
        }
    }

    @Override
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) this.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Online means an active network entry exists; a null entry means there is no default
        // network.
        if (networkInfo != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootLayout = new RelativeLayout(this);

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

        // With these sensors switched off, the backend registers no listeners for them.
        config.useRotationVectorSensor=false;
        config.useAccelerometer = false;
        config.useCompass = false;

        MainGame game = new MainGame(this);
        // initializeForView builds the GL view; the game's create runs later, once the surface
        // exists, not during this call.
        View gameView = initializeForView(game, config);
        rootLayout.addView(gameView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        SdkConfiguration sdkConfiguration = new SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID")
                .withLogLevel(MoPubLog.LogLevel.INFO)
                .build();
        // The listener only logs when initialization finishes, and nothing below waits for it.
        MoPub.initializeSdk(this,sdkConfiguration, new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                Log.d("Mopub","SDK initialized");
            }
        });

        // adController is static and assigned only here, so isAdReady and showAd must not run
        // before onCreate.
        adController = new InterstitialAds(this);

        // Attached before setContentView so that any ad views sit in the layout when it is shown;
        // for interstitials this call does nothing.
        adController.attachLayout(rootLayout);
        setContentView(rootLayout);

        AppRate appRate = AppRate.with(this);
        // Zero install days and three launches make the prompt eligible from the third launch,
        // whatever the install age; monitor counts the current launch.
        appRate.setInstallDays(0);
        appRate.setLaunchTimes(3);
        appRate.setRemindInterval(1);
        appRate.monitor();

        // Shows the dialog only when the conditions set above are met; otherwise it does nothing.
        AppRate.showRateDialogIfMeetsConditions(this);

        // Assigned after the game object exists; MainGame.dispose skips it while it is null.
        MainGame.purchaseManager = new PurchaseManagerGoogleBilling(this);
    }

    @Override
    protected void onDestroy() {
        // Releases the interstitial while the activity is still valid, before super tears it down.
        adController.destroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
