// Stand-in for the ad SDK (AATKit): the settings it is initialized with.
package com.taltator.addapptr;

import android.app.Application;

public class AATKitConfiguration extends AATKitRuntimeConfiguration {

  private final Application application;
  private AATKit.Delegate delegate;
  private String alternativeBundleId;
  private String initialRules;
  private boolean shouldCacheRules = true;
  private boolean shouldReportUsingAlternativeBundleId;
  private boolean useDebugShake = true;
  private int testModeAccountId;

  public AATKitConfiguration(Application application) {
    this.application = application;
  }

  public void setDelegate(AATKit.Delegate delegate) {
    this.delegate = delegate;
  }

  public void setAlternativeBundleId(String alternativeBundleId) {
    this.alternativeBundleId = alternativeBundleId;
  }

  public void setInitialRules(String initialRules) {
    this.initialRules = initialRules;
  }

  public void setShouldCacheRules(boolean shouldCacheRules) {
    this.shouldCacheRules = shouldCacheRules;
  }

  public void setShouldReportUsingAlternativeBundleId(boolean shouldReportUsingAlternativeBundleId) {
    this.shouldReportUsingAlternativeBundleId = shouldReportUsingAlternativeBundleId;
  }

  public void setUseDebugShake(boolean useDebugShake) {
    this.useDebugShake = useDebugShake;
  }

  public void setTestModeAccountId(int testModeAccountId) {
    this.testModeAccountId = testModeAccountId;
  }

  Application getApplication() {
    return application;
  }

  AATKit.Delegate getDelegate() {
    return delegate;
  }

  boolean isUseDebugShake() {
    return useDebugShake;
  }

  @Override
  public String toString() {
    return "alternativeBundleId=" + alternativeBundleId + ", initialRules=" + initialRules
        + ", shouldCacheRules=" + shouldCacheRules + ", shouldReportUsingAlternativeBundleId="
        + shouldReportUsingAlternativeBundleId + ", useDebugShake=" + useDebugShake
        + ", testModeAccountId=" + testModeAccountId + ", " + super.toString();
  }
}
