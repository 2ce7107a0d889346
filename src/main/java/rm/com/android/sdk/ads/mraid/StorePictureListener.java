/*
 * Logs picture-saving failures and forwards them to the ad page as an MRAID error event tagged
 * with the command name.
 */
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
	public void onError(String msg) {
		AdLog.debug("storePicture.onError(): " + msg);
		MraidBridge.fireError(view, msg, command.toString());
	}
}
