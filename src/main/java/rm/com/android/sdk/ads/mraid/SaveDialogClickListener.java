/*
 * Listener for the save dialog's OK button. When pressed, it starts the background image download
 * with the saver, context, URL and callback captured when the dialog was built.
 */
package rm.com.android.sdk.ads.mraid;

import android.content.Context;
import android.content.DialogInterface;

class SaveDialogClickListener implements DialogInterface.OnClickListener {
	
	final PictureSaver saver;
	final Context context;
	final String imageUrl;
	final PictureSaver.ErrorCallback callback;

	SaveDialogClickListener(PictureSaver saver, Context context, String imageUrl, PictureSaver.ErrorCallback callback) {
		this.saver = saver;
		this.context = context;
		this.imageUrl = imageUrl;
		this.callback = callback;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The listener is attached only to the positive button, so which is not checked.
		saver.downloadInBackground(context, imageUrl, callback);
	}
}
