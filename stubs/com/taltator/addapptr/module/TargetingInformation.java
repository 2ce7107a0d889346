// Stand-in for the ad SDK (AATKit): the targeting an adapter is loaded with (the Vungle adapter reads none of it).
package com.taltator.addapptr.module;

public final class TargetingInformation {
}
