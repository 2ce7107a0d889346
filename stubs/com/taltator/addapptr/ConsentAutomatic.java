// Stand-in for the ad SDK (AATKit): detailed consent that the SDK reads from the consent a CMP stored on the device.
package com.taltator.addapptr;

public class ConsentAutomatic extends ConsentImplementation {
}
