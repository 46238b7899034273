// Stand-in for Google Mobile Ads' LoadAdError: why an ad did not load (the stand-in never fails).
package com.google.android.gms.ads;

public class LoadAdError {
}
