// Stand-in for the ad SDK (AATKit): answers adapters from the consent the SDK was configured with.
package com.taltator.addapptr;

public final class ConsentHelper {

  private ConsentHelper() {
  }

  public static boolean isConsentRequired() {
    AATKitRuntimeConfiguration config = AATKit.getConfiguration();
    return config != null && config.isConsentRequired();
  }

  /**
   * The detailed consent's answer where it has one, else the simple consent, else UNKNOWN.
   */
  public static AATKit.Consent getConsentForNetwork(AdNetwork network) {
    AATKitRuntimeConfiguration config = AATKit.getConfiguration();
    if (config == null) {
      return AATKit.Consent.UNKNOWN;
    }
    if (config.getDetailedConsent() != null) {
      AATKit.Consent detailed = config.getDetailedConsent().getConsentForNetwork(network);
      if (detailed != null) {
        return detailed;
      }
    }
    return config.getSimpleConsent() != null ? config.getSimpleConsent() : AATKit.Consent.UNKNOWN;
  }
}
