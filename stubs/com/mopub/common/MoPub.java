// Stand-in for the MoPub ad SDK, which is not served: no ad network behind it.
package com.mopub.common;

import android.content.Context;

public class MoPub {
    /** There is no network to reach, so the SDK counts as initialized at once. */
    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        listener.onInitializationFinished();
    }
}
