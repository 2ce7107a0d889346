package rm.com.android.sdk.banner.click;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Closes the click overlay when its page closes its window (window.close()).
 */
class ClickWebChromeClient extends WebChromeClient {
    final ClickOverlayView owner;

    ClickWebChromeClient(ClickOverlayView clickOverlayView) {
        this.owner = clickOverlayView;
    }

    @Override
    public void onCloseWindow(WebView window) {
        super.onCloseWindow(window);
        this.owner.close();
    }
}
