/*
 * Saves an ad-supplied image. storePicture first checks write permission. With an Activity context
 * it asks the user in a dialog, and with any other context it starts the download at once on a new
 * thread. The dialog's OK button reaches downloadInBackground through SaveDialogClickListener, and
 * failures surface through ErrorCallback.
 */
package rm.com.android.sdk.ads.mraid;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;

import rm.com.android.sdk.cache.AdLog;

public class PictureSaver {

	/**
	 * A null callback is allowed, and each caller here skips it.
	 */
	interface ErrorCallback {
		void onError(String message);
	}

	private Context context;

	public PictureSaver(Context context) {
		this.context = context;
	}

	final void downloadInBackground(Context context, String imageUrl, ErrorCallback callback) {
		new Thread(new ImageDownloadTask(this, context, imageUrl,
				callback)).start();
	}

	/**
	 * The check goes through the application context and compares against PERMISSION_GRANTED for
	 * WRITE_EXTERNAL_STORAGE.
	 */
	private boolean hasStoragePermission(Context context) {
		return context
				.getApplicationContext()
				.checkCallingOrSelfPermission(
						"android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
	}

	private void showSaveDialog(Context context, String imageUrl,
			ErrorCallback callback) {

		// This path is taken only for an Activity context, which AlertDialog.Builder needs to show
		// a window.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		// Cancel, back or an outside tap closes the dialog with no listener, so the page gets no
		// event.
		builder.setTitle("Save Image")
				.setMessage("Download image to Picture gallery?")
				.setNegativeButton("Cancel", null)
				.setPositiveButton("Ok", 
						new SaveDialogClickListener(this, context, imageUrl, callback))
				.setCancelable(true).show();
	}

	void storePicture(String imageUrl, ErrorCallback callback) {
		
		if (!hasStoragePermission(context)) {
			if (callback != null)
				callback.onError("Store picture is not supported");
			return;
		}

		// An activity can show a confirmation dialog; otherwise download directly
		if (context instanceof Activity)
			showSaveDialog(context, imageUrl, callback);
		else {
			AdLog.debug("Downloading image " + imageUrl + "...");
			downloadInBackground(context, imageUrl, callback);
		}
	}
}
