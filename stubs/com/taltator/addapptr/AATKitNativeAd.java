// Stand-in for the ad SDK (AATKit): a loaded native ad (the stand-in has no ads, so none exists).
package com.taltator.addapptr;

public interface AATKitNativeAd {
}
