package rm.com.android.sdk.ads.interstitial;

import android.widget.RelativeLayout;

/**
 * One kind of ad shown by InterstitialAdPresenter.
 */
abstract class ShownAd {

    final InterstitialAdPresenter presenter;

    ShownAd(InterstitialAdPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Adds the ad's views to the full-screen root and reports the impression.
     */
    abstract void addViews(RelativeLayout root);

    void onConfigurationChanged() {
    }

    void onPause() {
    }

    void onResume() {
    }

    /**
     * Whether back may close the ad now.
     */
    boolean canClose() {
        return true;
    }

    /**
     * Called as the ad closes, before the activity finishes.
     */
    void onClosing() {
    }
}
