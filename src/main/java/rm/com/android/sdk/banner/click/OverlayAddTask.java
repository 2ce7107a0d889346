/*
 * Runnable that ClickHandler.showOverlay posts to the main looper. It builds a ClickOverlayView
 * for the click URL and adds it over the host activity's content, filling its full width and
 * height. Building the view inside run keeps WebView creation on the UI thread rather than on the
 * click worker thread.
 */
package rm.com.android.sdk.banner.click;

import android.widget.RelativeLayout;

import rm.com.android.sdk.Rm.AdUnit;
import rm.com.android.sdk.banner.click.ClickOverlayView.CloseCallback;

class OverlayAddTask implements Runnable {
    final ClickHandler owner;
    final String placementId;
    final String url;
    final CloseCallback closeCallback;
    final AdUnit unit;

    OverlayAddTask(ClickHandler clickHandler, String placementId, String url, CloseCallback closeCallback, AdUnit unit) {
        this.owner = clickHandler;
        this.placementId = placementId;
        this.url = url;
        this.closeCallback = closeCallback;
        this.unit = unit;
    }

    public void run() {
        this.owner.hostActivity.addContentView(new ClickOverlayView(this.owner.hostActivity, this.placementId, this.url, this.closeCallback, this.unit),
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }
}
