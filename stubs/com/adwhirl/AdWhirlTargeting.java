// Stand-in for the AdWhirl SDK's targeting settings (an ad service, not rebuilt here):
// it only keeps the values the plug-in sets. Never shipped in the plug-in's jar.
package com.adwhirl;

public class AdWhirlTargeting {
    public enum AdSize { SMALL_BANNER, MEDIUM_BANNER, LARGE_BANNER }

    private static boolean testMode;
    private static AdSize adSize;

    public static void setTestMode(boolean testMode) { AdWhirlTargeting.testMode = testMode; }
    public static boolean getTestMode() { return testMode; }
    public static void setAdSize(AdSize adSize) { AdWhirlTargeting.adSize = adSize; }
    public static AdSize getAdSize() { return adSize; }
}
