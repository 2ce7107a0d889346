// Stand-in for the ad SDK (AATKit): the data of a VAST ad (the stand-in has no ads, so none is made).
package com.taltator.addapptr.ad;

public final class VASTAdData {
  private VASTAdData() {
  }
}
