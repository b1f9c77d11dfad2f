// Stand-in for the MoPub ad SDK, which is not served: no ad network behind it.
package com.mopub.common.logging;

public class MoPubLog {
    public enum LogLevel { INFO }
}
