/*
 * Callbacks through which parsed MRAID ad commands reach the view showing the ad. The view carries
 * out each one: closing, shrinking, resizing, expanding, custom close, opening, orientation and
 * video.
 */
package rm.com.android.sdk.ads.mraid;

/**
 * What MraidBridge.handleCommand asks of the view that shows the ad.
 */
public interface MraidListener {
	void onClose();

	void onShrink();

	void onResize(int width, int height, int offsetX, int offsetY, String customClosePosition, boolean allowOffscreen);

	void onExpand(String url, boolean shouldUseCustomClose);

	void onUseCustomClose(boolean shouldUseCustomClose);

	void onOpen(String url);

	void onSetOrientationProperties(boolean allowOrientationChange, int forceOrientation);

	void onPlayVideo(String url);
}
