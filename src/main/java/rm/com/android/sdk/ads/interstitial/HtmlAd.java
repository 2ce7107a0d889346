package rm.com.android.sdk.ads.interstitial;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import rm.com.android.sdk.ad.model.InterstitialModel;
import rm.com.android.sdk.ads.mraid.MraidBridge;
import rm.com.android.sdk.ads.mraid.MraidListener;

/**
 * An html interstitial in a WebView with the shipped mraid.js; the page's mraid:// commands come
 * back here through MraidBridge.
 */
class HtmlAd extends ShownAd implements MraidListener {

    static final String MRAID_JS = "file:///android_asset/mraid.js";
    private static final String FILLS_SCREEN = "The interstitial already fills the screen";

    private final InterstitialModel model;
    private WebView webView;
    private TextView closeControl;

    HtmlAd(InterstitialAdPresenter presenter, InterstitialModel model) {
        super(presenter);
        this.model = model;
    }

    @Override
    void addViews(RelativeLayout root) {
        // JavaScript must be on for mraid.js and for the page's calls into it.
        webView = new WebView(presenter.activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // Viewable first, so that the ad's ready listener finds mraid.isViewable() true.
                MraidBridge.fireViewableChanged(view, true);
                int[] size = screenSize();
                // The dp width and height are passed twice, with offsets 0, 0, placement type
                // "interstitial" and state "default".
                MraidBridge.fireReady(view, "interstitial", "default", size[0], size[1], size[0], size[1], 0, 0);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("mraid:")) {
                    MraidBridge.handleCommand(view, url, HtmlAd.this);
                } else {
                    onOpen(url);
                }
                // Returning true for every URL keeps the WebView from navigating away from the ad
                // itself.
                return true;
            }
        });
        // The base URL gives the page the app's assets directory as its origin.
        webView.loadDataWithBaseURL("file:///android_asset/", MraidBridge.wrapPageHtml(model.getHtml(), MRAID_JS),
                "text/html", "UTF-8", null);
        root.addView(webView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        closeControl = presenter.closeControl(root, model.getCloseButton());
        // Reported under the model's fetch id, once the views are in place.
        presenter.displayed(model.getFetchId());
    }

    /**
     * The screen in density-independent pixels, as MRAID measures it.
     */
    private int[] screenSize() {
        DisplayMetrics metrics = presenter.activity.getResources().getDisplayMetrics();
        // Example: 1080 x 1920 pixels at density 3.0 gives 360 x 640.
        return new int[]{Math.round(metrics.widthPixels / metrics.density),
                Math.round(metrics.heightPixels / metrics.density)};
    }

    @Override
    void onConfigurationChanged() {
        int[] size = screenSize();
        // Only the new size is sent back to the page; the offsets stay 0, 0 because the ad fills
        // the screen.
        MraidBridge.fireSizeChanged(webView, size[0], size[1], 0, 0);
    }

    @Override
    void onClosing() {
        MraidBridge.fireAdClosed(webView);
    }

    @Override
    public void onClose() {
        presenter.close();
    }

    @Override
    public void onShrink() {
        // shrink, resize and expand all answer with the same message, each tagged with its own
        // command name.
        MraidBridge.fireError(webView, FILLS_SCREEN, "shrink");
    }

    @Override
    public void onResize(int width, int height, int offsetX, int offsetY, String customClosePosition, boolean allowOffscreen) {
        MraidBridge.fireError(webView, FILLS_SCREEN, "resize");
    }

    @Override
    public void onExpand(String url, boolean shouldUseCustomClose) {
        MraidBridge.fireError(webView, FILLS_SCREEN, "expand");
    }

    /**
     * The ad draws its own close: ours stays, invisible, to be tapped where the ad's is.
     */
    @Override
    public void onUseCustomClose(boolean shouldUseCustomClose) {
        closeControl.setAlpha(shouldUseCustomClose ? 0f : 1f);
    }

    @Override
    public void onOpen(String url) {
        // Both mraid open and a plain link end here, passed to presenter.open with the model's
        // click handler and fetch id.
        presenter.open(url, model.getClickHandler(), model.getFetchId());
    }

    @Override
    public void onSetOrientationProperties(boolean allowOrientationChange, int forceOrientation) {
        // When the page neither forces an orientation nor allows changes, the current orientation
        // is locked instead of left free. Otherwise the page's value goes straight to
        // setRequestedOrientation.
        if (forceOrientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED && !allowOrientationChange) {
            forceOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
        }
        presenter.activity.setRequestedOrientation(forceOrientation);
    }

    @Override
    public void onPlayVideo(String url) {
        presenter.activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"));
    }
}
