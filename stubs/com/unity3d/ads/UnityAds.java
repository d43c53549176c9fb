// Stand-in for the Unity Ads SDK: no network, no ad screen. State is process-wide (static), so
// initialize() from one screen counts for the others. After initialize() every placement is
// ready; show() calls the listener at once, on the caller's thread: onUnityAdsStart, then
// onUnityAdsFinish with COMPLETED. It starts no activity, so the pause and resume a real ad
// causes do not happen here (a test drives them itself). Before initialize() nothing is ready
// and show() does nothing.
package com.unity3d.ads;

import android.app.Activity;

public final class UnityAds {

    public enum FinishState {
        ERROR,
        SKIPPED,
        COMPLETED
    }

    public enum UnityAdsError {
        NOT_INITIALIZED,
        INTERNAL_ERROR
    }

    private static boolean initialized = false;
    private static IUnityAdsListener listener;

    private UnityAds() {
    }

    // The last listener given is the one called, as with a single process-wide SDK.
    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        initialized = true;
        listener = adsListener;
    }

    public static boolean isReady(String placementId) {
        return initialized;
    }

    public static void show(Activity activity, String placementId) {
        if (!initialized || listener == null) {
            return;
        }
        listener.onUnityAdsStart(placementId);
        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
    }
}
