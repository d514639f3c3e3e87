// Stand-in for the Unity Ads SDK, which no registry here serves. No ad network is reachable.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

public final class UnityAds {

	public enum UnityAdsInitializationError {
		INTERNAL_ERROR
	}

	public enum UnityAdsLoadError {
		NO_FILL
	}

	public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
		listener.onInitializationFailed(UnityAdsInitializationError.INTERNAL_ERROR, "no ad network is reachable");
	}

	public static void load(String placementId, IUnityAdsLoadListener listener) {
		listener.onUnityAdsFailedToLoad(placementId, UnityAdsLoadError.NO_FILL, "no ad network is reachable");
	}

	// Never reached: no ad ever loads. The listener is not called.
	public static void show(Activity activity, String placementId, UnityAdsShowOptions options, Object listener) {
	}
}
