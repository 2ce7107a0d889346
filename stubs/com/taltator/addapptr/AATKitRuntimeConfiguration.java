// Stand-in for the ad SDK (AATKit): the settings that can change after init.
package com.taltator.addapptr;

public class AATKitRuntimeConfiguration {

  private boolean useGeoLocation;
  private boolean consentRequired;
  private AATKit.Consent simpleConsent;
  private ConsentImplementation detailedConsent;

  public void setUseGeoLocation(boolean useGeoLocation) {
    this.useGeoLocation = useGeoLocation;
  }

  public void setConsentRequired(boolean consentRequired) {
    this.consentRequired = consentRequired;
  }

  public void setSimpleConsent(AATKit.Consent simpleConsent) {
    this.simpleConsent = simpleConsent;
  }

  public void setDetailedConsent(ConsentImplementation detailedConsent) {
    this.detailedConsent = detailedConsent;
  }

  boolean isConsentRequired() {
    return consentRequired;
  }

  AATKit.Consent getSimpleConsent() {
    return simpleConsent;
  }

  ConsentImplementation getDetailedConsent() {
    return detailedConsent;
  }

  /** Takes over the runtime settings of another configuration. */
  void copyRuntimeFrom(AATKitRuntimeConfiguration other) {
    useGeoLocation = other.useGeoLocation;
    consentRequired = other.consentRequired;
    simpleConsent = other.simpleConsent;
    detailedConsent = other.detailedConsent;
  }

  @Override
  public String toString() {
    return "useGeoLocation=" + useGeoLocation + ", consentRequired=" + consentRequired
        + ", simpleConsent=" + simpleConsent + ", detailedConsent="
        + (detailedConsent == null ? null : detailedConsent.getClass().getSimpleName());
  }
}
