package rm.com.android.sdk.ads.interstitial;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.RmListener;
import rm.com.android.sdk.a.cache.report.ReportSender;
import rm.com.android.sdk.a.images.ImageDownloader;
import rm.com.android.sdk.ad.model.InterstitialModel;
import rm.com.android.sdk.ad.model.VideoMessageModel;
import rm.com.android.sdk.ad.model.VideoModel;
import rm.com.android.sdk.ad.service.AdCacheManager;
import rm.com.android.sdk.banner.click.ClickHandler;
import rm.com.android.sdk.cache.AdEvent;

/**
 * Shows in RmInterstitial the ad that was cached for a placement: an image, html (MRAID) or video
 * interstitial, or a rewarded video. It reports the impression, clicks through ClickHandler, closes
 * the activity, and tells the Show listener what happened.
 */
public class InterstitialAdPresenter {

    final Activity activity;
    final String placementId;
    final Rm.AdUnit adUnit;
    private final RmListener.Show listener;
    private final ImageDownloader images;
    private ShownAd ad;
    private boolean dismissed;

    public InterstitialAdPresenter(Activity activity, String placementId, RmListener.Show listener, Rm.AdUnit adUnit) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
        this.adUnit = adUnit;
        this.images = new ImageDownloader(activity);
    }

    /**
     * The ad's view, or null when nothing is cached for the placement.
     */
    public View createView() {
        ad = findAd();
        if (ad == null) {
            return null;
        }
        RelativeLayout root = new RelativeLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        ad.addViews(root);
        return root;
    }

    private ShownAd findAd() {
        AdCacheManager cache = AdCacheManager.getInstance();
        if (adUnit == Rm.AdUnit.REWARDED_VIDEO) {
            VideoMessageModel rewarded = cache.getRewardedVideo(placementId);
            return rewarded == null ? null
                    : new VideoAd(this, rewarded, rewarded.getPreRollMessage(), rewarded.getPostRollMessage());
        }
        InterstitialModel interstitial = cache.getInterstitial(placementId);
        if (interstitial != null) {
            return interstitial.getHtml() != null ? new HtmlAd(this, interstitial) : new ImageAd(this, interstitial);
        }
        VideoModel video = cache.getVideo(placementId);
        return video == null ? null : new VideoAd(this, video, null, null);
    }

    public void onBackPressed() {
        if (ad == null || ad.canClose()) {
            close();
        }
    }

    public void onConfigurationChanged() {
        if (ad != null) {
            ad.onConfigurationChanged();
        }
    }

    public void onPause() {
        if (ad != null) {
            ad.onPause();
            // Left by a click-through or any other finish: the ad is gone.
            if (activity.isFinishing()) {
                dismissed();
            }
        }
    }

    public void onResume() {
        if (ad != null) {
            ad.onResume();
        }
    }

    void close() {
        if (ad != null) {
            ad.onClosing();
            dismissed();
        }
        activity.finish();
    }

    void displayed(String fetchId) {
        new ReportSender().reportEvent(activity, adUnit, placementId, fetchId, AdEvent.IMPRESSION);
        if (listener != null) {
            listener.onRmAdDisplayed();
        }
    }

    /**
     * A tap on the ad: the server gives the click URL, opened the ad's way ("webview" or the
     * browser).
     */
    void click(String clickHandler, String fetchId) {
        new ClickHandler(activity, clickHandler).click(adUnit, placementId, fetchId);
        clicked();
    }

    /**
     * A URL that the ad opens itself (mraid.open or a link): counted as a click and opened the
     * ad's way.
     */
    void open(String url, String clickHandler, String fetchId) {
        new ReportSender().reportEvent(activity, adUnit, placementId, fetchId, AdEvent.CLICK);
        new ClickHandler(activity, clickHandler).handleClick(activity, url, placementId, adUnit, fetchId);
        clicked();
    }

    private void clicked() {
        if (listener != null) {
            listener.onRmAdClicked();
        }
    }

    void rewardedVideoCompleted() {
        if (listener != null) {
            listener.onRmRewardedVideoCompleted();
        }
    }

    private void dismissed() {
        if (!dismissed && listener != null) {
            listener.onRmAdDismissed();
        }
        dismissed = true;
    }

    boolean isLandscape() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * The cached image for the current orientation, else the other one (an ad may have one only).
     */
    Bitmap imageFor(String portrait, String landscape) {
        Bitmap bitmap = cachedImage(isLandscape() ? landscape : portrait);
        return bitmap != null ? bitmap : cachedImage(isLandscape() ? portrait : landscape);
    }

    private Bitmap cachedImage(String url) {
        return TextUtils.isEmpty(url) ? null : images.getBitmap(url);
    }

    String cachedFile(String url) {
        return images.findCachedFile(url);
    }

    /**
     * A control of the ad: its image when cached, else a plain button with a word (also its
     * content description).
     */
    TextView control(RelativeLayout root, String imageUrl, String word, int rule1, int rule2, View.OnClickListener onClick) {
        TextView control = new TextView(activity);
        look(control, imageUrl, word);
        control.setOnClickListener(onClick);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(rule1);
        params.addRule(rule2);
        int margin = dp(8);
        params.setMargins(margin, margin, margin, margin);
        root.addView(control, params);
        return control;
    }

    TextView closeControl(RelativeLayout root, String imageUrl) {
        return control(root, imageUrl, "Close", RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                    }
                });
    }

    void look(TextView control, String imageUrl, String word) {
        control.setContentDescription(word);
        Bitmap bitmap = cachedImage(imageUrl);
        if (bitmap != null) {
            control.setText("");
            control.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
        } else {
            control.setText(word);
            control.setTextColor(Color.WHITE);
            control.setBackgroundColor(Color.DKGRAY);
            control.setPadding(dp(12), dp(8), dp(12), dp(8));
        }
    }

    int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }
}
