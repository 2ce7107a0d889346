// Stand-in for the Vungle ad network SDK's init callback.
package com.vungle.warren;

public interface InitCallback {
  void onSuccess();

  void onAutoCacheAdAvailable(String placementId);

  void onError(Throwable throwable);
}
