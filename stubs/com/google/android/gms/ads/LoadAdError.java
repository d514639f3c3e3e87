// Stand-in for the Google Mobile Ads SDK, which no registry here serves. No ad network is reachable.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
