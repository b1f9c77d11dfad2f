// Stand-in for the MoPub ad SDK, which is not served: with no ad network behind it, no load fails.
package com.mopub.mobileads;

public enum MoPubErrorCode {
}
