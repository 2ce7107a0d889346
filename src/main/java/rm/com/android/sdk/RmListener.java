package rm.com.android.sdk;

/**
 * What the SDK tells the app about an ad: whether caching it worked, and what happened while it was shown.
 */
public interface RmListener {

    interface Cache {
        void onRmAdReceived();

        void onRmAdNotReceived(String reason);
    }

    interface Show {
        void onRmAdDisplayed();

        void onRmAdClicked();

        void onRmAdDismissed();

        void onRmRewardedVideoCompleted();
    }
}
