// Stand-in for the ad SDK (AATKit): placement kinds. The order is the one that AATKitActivity's size codes 0..6 index;
// code 4 has no name there and stands for a banner of no fixed size.
package com.taltator.addapptr;

public enum PlacementSize {
  Banner320x53, Banner768x90, Banner300x250, Fullscreen, BannerOther, NativeAd, MultiSizeBanner;

  boolean hasView() {
    return this == Banner320x53 || this == Banner768x90 || this == Banner300x250 || this == BannerOther;
  }
}
