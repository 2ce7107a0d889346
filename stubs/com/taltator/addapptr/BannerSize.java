// Stand-in for the ad SDK (AATKit): the banner size an adapter is loaded with (fullscreen adapters are given none).
package com.taltator.addapptr;

public final class BannerSize {
  private BannerSize() {
  }
}
