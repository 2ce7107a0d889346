// Stand-in for the Vungle ad network SDK's load callback.
package com.vungle.warren;

public interface LoadAdCallback {
  void onAdLoad(String placementId);

  void onError(String placementId, Throwable throwable);
}
