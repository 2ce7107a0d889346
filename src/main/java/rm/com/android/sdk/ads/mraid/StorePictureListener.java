package rm.com.android.sdk.ads.mraid;

import android.webkit.WebView;

import rm.com.android.sdk.cache.AdLog;

final class StorePictureListener implements PictureSaver.ErrorCallback {
	final WebView view;
	final MraidCommand command;

	StorePictureListener(WebView view, MraidCommand command) {
		this.view = view;
		this.command = command;
	}

	@Override
	public void onError(final String msg) {
		AdLog.debug("storePicture.onError(): " + msg);
		// A failed download calls back on its own thread; the WebView takes calls on its own only.
		view.post(new Runnable() {
			public void run() {
				MraidBridge.fireError(view, msg, command.toString());
			}
		});
	}
}
