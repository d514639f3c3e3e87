// Stand-in for the Google Mobile Ads SDK, which no registry here serves. No ad network is reachable.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

	// The listener is never called: there is nothing to initialize against.
	public static void initialize(Context context, Object listener) {
	}
}
