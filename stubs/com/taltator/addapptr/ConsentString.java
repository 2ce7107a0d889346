// Stand-in for the ad SDK (AATKit): detailed consent given as a consent string.
package com.taltator.addapptr;

public class ConsentString extends ConsentImplementation {

  private final String consentString;

  public ConsentString(String consentString) {
    this.consentString = consentString;
  }
}
