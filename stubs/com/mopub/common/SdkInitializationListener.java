// Stand-in for the MoPub ad SDK, which is not served: no ad network behind it.
package com.mopub.common;

public interface SdkInitializationListener {
    void onInitializationFinished();
}
