// Stand-in for the StartApp ads SDK, which no registry here serves. It shows nothing.
package com.startapp.sdk.adsbase;

import android.content.Context;

public final class StartAppAd {

	public static void showAd(Context context) {
	}

	public static void onBackPressed(Context context) {
	}
}
