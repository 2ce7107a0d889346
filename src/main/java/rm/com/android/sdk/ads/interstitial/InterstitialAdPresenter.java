package rm.com.android.sdk.ads.interstitial;

import android.app.Activity;
import android.view.View;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;

public class InterstitialAdPresenter {

    public InterstitialAdPresenter(Activity activity, String placementId, RmListener.Show listener, Rm.AdUnit adUnit) {
    }

    public View createView() {
        return null;
    }

    public void onBackPressed() {
    }

    public void onConfigurationChanged() {
    }

    public void onPause() {
    }
}
