/*
 * Runnable that downloads and caches one image through ImageDownloader, meant to run off the UI
 * thread; PictureSaver starts it on a new Thread, and any CacheException is passed as text to the
 * optional error callback.
 */
package rm.com.android.sdk.ads.mraid;

import android.content.Context;

import rm.com.android.sdk.cache.error.CacheException;
import rm.com.android.sdk.a.images.ImageDownloader;

class ImageDownloadTask implements Runnable {
	
	final PictureSaver saver;
	final Context context;
	final String imageUrl;
	final PictureSaver.ErrorCallback callback;

	ImageDownloadTask(PictureSaver saver, Context context, String imageUrl, PictureSaver.ErrorCallback callback) {
		this.saver = saver;
		this.context = context;
		this.imageUrl = imageUrl;
		this.callback = callback;
	}

	@Override
	public void run() {
		try {
			new ImageDownloader(context).fetchAndCache(imageUrl, true);
		} catch (CacheException e) {
			// Only CacheException is caught here. The callback may be null, and then the failure
			// is only printed.
			e.printStackTrace();
			if (callback != null)
				callback.onError(e.toString());
		}
	}
}
