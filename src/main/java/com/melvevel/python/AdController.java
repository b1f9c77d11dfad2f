/*
 * Ad operations the launcher delegates to: readiness check, display, layout attachment and
 * release.
 */
package com.melvevel.python;

import android.widget.RelativeLayout;

public interface AdController {
    public boolean isAdReady();
    public void showAd();
    public void attachLayout(RelativeLayout rootLayout);
    public void destroy();
}
