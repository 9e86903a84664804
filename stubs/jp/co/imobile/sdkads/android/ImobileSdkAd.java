// Stand-in for the i-mobile ad SDK (an ad service, not rebuilt): it only keeps whether the ads
// were last started, stopped or released.
package jp.co.imobile.sdkads.android;

public class ImobileSdkAd {
    /**
     * The real SDK has no such field.
     */
    public static String state = "";

    public static void startAll() {
        state = "started";
    }

    public static void stopAll() {
        state = "stopped";
    }

    public static void activityDestory() {
        state = "released";
    }
}
