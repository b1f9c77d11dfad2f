/*
 * Wraps a MoPub interstitial behind AdController. The constructor creates the ad and a listener
 * that reloads it after each dismissal; load successes and failures are only printed. isAdReady
 * queues a load and a readiness check on the UI thread and returns the cached flag. showAd, also
 * on the UI thread, shows a ready ad or otherwise requests a load. destroy releases the
 * interstitial.
 */
package com.melvevel.python;

import android.widget.RelativeLayout;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;

public class InterstitialAds implements AdController {
    /**
     * Written only inside the UI-thread runnable and read by isAdReady; it starts false, so the
     * first isAdReady call returns false.
     */
    private boolean adReady;

    AndroidLauncher activity;
    public MoPubInterstitial interstitial;

    public InterstitialAds(AndroidLauncher activity) {
        this.activity = activity;
        // Created but not loaded here; the first load comes from isAdReady or showAd.
        interstitial = new MoPubInterstitial(activity, "YOUR_MOPUB_AD_UNIT_ID");
        interstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial interstitial) {
                System.out.println("MOPUB AD LOADED");
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
                // No retry happens here; the next isAdReady or showAd call requests another load.
                System.out.println("MOBPUB AD LOAD ERROR = "+errorCode);
            }

            @Override
            public void onInterstitialShown(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial interstitial) {

            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial interstitial) {
                // Loading again after each dismissal lets a later readiness check find a fresh ad.
                InterstitialAds.this.interstitial.load();
            }
        });


    }

    @Override
    public boolean isAdReady() {
        System.out.println("Checking if interstitialReady");
        // The check runs on the UI thread; the value returned is the one from the previous check
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each check requests a load first and then records isReady, so the flag reflects
                // whatever state the ad is in right after that request.
                InterstitialAds.this.loadAd();
                if(interstitial.isReady()) {
                    adReady = true;
                } else {
                    adReady = false;
                }
            }
        }
        );
        return adReady;
    }

    @Override
    public void showAd() {
            activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (interstitial.isReady()) {
                                                System.out.println("MOPUB AD PLAYING!!");
                                                interstitial.show();
                                            } else {
                                                // When no ad is ready, the call requests one
                                                // instead, so a later showAd can display it.
                                                interstitial.load();
                                            }
                                        }
                                    }
            );
    }

    public void loadAd() {
        interstitial.load();
        System.out.println("MOPUB AD LOADING!!");
    }

    @Override
    public void destroy() {
        // After this the interstitial should not be loaded or shown again.
        interstitial.destroy();
    }


    // Interstitials need no layout
    @Override
    public void attachLayout(RelativeLayout rootLayout) {

    }
}
