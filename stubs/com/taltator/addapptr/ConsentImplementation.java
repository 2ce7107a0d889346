// Stand-in for the ad SDK (AATKit): the common type of the detailed consent kinds a configuration takes.
package com.taltator.addapptr;

public abstract class ConsentImplementation {

  /** The consent this kind gives for a network, or null where it tells nothing. */
  AATKit.Consent getConsentForNetwork(AdNetwork network) {
    return null;
  }
}
