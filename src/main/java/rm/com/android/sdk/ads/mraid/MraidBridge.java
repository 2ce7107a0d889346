package rm.com.android.sdk.ads.mraid;

import android.content.pm.ActivityInfo;
import android.net.UrlQuerySanitizer;
import android.net.UrlQuerySanitizer.ParameterValuePair;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rm.com.android.sdk.cache.AdLog;
import rm.com.android.sdk.cache.DebugLog;
import rm.com.android.sdk.cache.SdkUtils;

public class MraidBridge {
	
	/**
	 * The MRAID script tag, a zero body margin and an initial-scale=1 viewport are prepended to
	 * the ad markup; mraidJsUrl is inserted verbatim inside double quotes.
	 */
	public static String wrapPageHtml(String html, String mraidJsUrl) {		
		return "<script src=\"" + mraidJsUrl + "\"></script>" +
			   " <style> body { margin : 0px; } </style>" +
			   "<meta name=\"viewport\" content=\"initial-scale=1\">" +
			   html;
	}

	/**
	 * No names are registered, so every parameter is accepted, and each value keeps any character
	 * except NUL. A repeated name yields several pairs, in URL order.
	 */
	private static List<ParameterValuePair> parseQueryParams(String url) {
		UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
		sanitizer.setAllowUnregisteredParamaters(true);
		sanitizer.setUnregisteredParameterValueSanitizer(UrlQuerySanitizer.getAllButNulLegal());
		sanitizer.parseUrl(url);

		return sanitizer.getParameterList();
	}

	public static void fireAdClosed(WebView view) {
		view.loadUrl("javascript:" + BridgeScript.AD_CLOSED.getScript());
	}

	public static void fireSizeChanged(WebView view, int width, int height, int leftMargin, int topMargin) {
		
		// Each placeholder is replaced literally, so width 320 turns %WIDTH into 320.
		String script = "javascript:" + BridgeScript.SIZE_CHANGED.getScript();
		script = script.replace("%WIDTH", String.valueOf(width));
		script = script.replace("%HEIGHT", String.valueOf(height));
		script = script.replace("%LEFT_MARGIN", String.valueOf(leftMargin));
		script = script.replace("%TOP_MARGIN", String.valueOf(topMargin));

		view.loadUrl(script);
	}

	public static void fireStateChanged(WebView view, String state) {
		String script = "javascript:" + BridgeScript.STATE_CHANGED.getScript();
		script = script.replace("%STATE", state);

		view.loadUrl(script);
	}

	public static void fireError(WebView view, String error, String action) {
		String script = "javascript:" + BridgeScript.ERROR.getScript();
		// Both values are escaped because they can come from the ad's URL or an exception message.
		script = script.replace("%ERROR", escapeJsString(error));
		script = script.replace("%METHOD", escapeJsString(action));

		view.loadUrl(script);
	}

	private static String escapeJsString(String value) {
		if (value == null)
			return null;
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == ' ' || c == '-' || c == '_' || c == '.' || c == ',' || c == ':')
				sb.append(c);
			else
				sb.append(String.format("\\u%04x", (int) c));
		}
		return sb.toString();
	}

	public static void fireReady(WebView view, String placementType, String state,
			int maxWidth, int maxHeight, int width, int height, int leftMargin, int topMargin) {
		
		String script = "javascript:" + BridgeScript.ON_READY.getScript();
		
		script = script.replace("%AD_UNIT", placementType);
		script = script.replace("%MAX_WIDTH", String.valueOf(maxWidth));
		script = script.replace("%MAX_HEIGHT", String.valueOf(maxHeight));
		script = script.replace("%WIDTH", String.valueOf(width));
		script = script.replace("%HEIGHT", String.valueOf(height));
		script = script.replace("%LEFT_MARGIN", String.valueOf(leftMargin));
		script = script.replace("%TOP_MARGIN", String.valueOf(topMargin));
		// state is a String, so String.valueOf(Object) is used, and a null state becomes the text
		// null.
		script = script.replace("%STATE", String.valueOf(state));
		
		DebugLog.log("fireReadyEvent - " + script);
		
		view.loadUrl(script);
	}

	public static void handleCommand(WebView adView, String url, MraidListener mraidListener) {		
		URI uri;
		try {
			// A URL that java.net.URI rejects is reported to the page with the raw URL as the
			// action.
			uri = new URI(url);
		} catch (URISyntaxException e) {
			AdLog.error("Invalid MRAID URL: " + url);
			fireError(adView, "MRAID command url invalid", url);
			return;
		}

		// Only mraid:// URLs carry bridge commands
		if (!"mraid".equals(uri.getScheme()))
			return;

		String host = uri.getHost();
		MraidCommand command = MraidCommand.fromName(host);
		
		if (command == MraidCommand.UNKNOWN) {
			DebugLog.log("unkown command - " + host);
			fireError(adView, "MRAID command unknown", host);
			return;
		}

		// The map is a HashMap, so for a repeated name the later value wins.
		Map<String, String> params = new HashMap<String, String>();
		
		for (ParameterValuePair pair : parseQueryParams(url))
			params.put(pair.mParameter, pair.mValue);
			
		// Any exception from the handler, including the missing-parameter ones below, becomes an
		// error event named after the command.
		try {
			executeCommand(adView, command, params, mraidListener);
		} catch (Exception ex) {
			fireError(adView, ex.getMessage(), command.toString());
		}
	}

	private static void executeCommand(WebView adView, MraidCommand command,
			Map<String, String> uriParams, MraidListener mraidListener) throws Exception {		
		DebugLog.log("RUN - " + command.getName());
		
		switch (command) {
		case CLOSE:
			mraidListener.onClose();
			break;

		case SHRINK:
			mraidListener.onShrink();
			break;

		case RESIZE:
			// A null from parseIntOrNull for any of the four values aborts the resize with an
			// exception, which handleCommand reports.
			Integer width = SdkUtils.parseIntOrNull(uriParams.get("width"));
			Integer height = SdkUtils.parseIntOrNull(uriParams.get("height"));
			Integer offsetX = SdkUtils.parseIntOrNull(uriParams.get("offsetX"));
			Integer offsetY = SdkUtils.parseIntOrNull(uriParams.get("offsetY"));
			if (width == null || height == null || offsetX == null
					|| offsetY == null)
				throw new Exception(
						"Attempted  to call Resize without all required parameters");

			// customClosePosition falls back to top-right when the ad omits it.
			String customClosePosition = uriParams.get("customClosePosition");
			if (customClosePosition == null)
				customClosePosition = "top-right";

			boolean allowOffscreen = SdkUtils.parseBoolean(uriParams.get("allowOffscreen"), true);
			mraidListener.onResize(width, height, offsetX, offsetY,customClosePosition, allowOffscreen);
			break;

		case EXPAND_WEBVIEW:
			String expandUrl = uriParams.get("url");
			boolean shouldUseCustomClose = SdkUtils.parseBoolean(uriParams.get("shouldUseCustomClose"), false);
			mraidListener.onExpand(expandUrl, shouldUseCustomClose);
			break;

		case USE_CUSTOM_CLOSE:
			boolean useCustomClose = SdkUtils.parseBoolean(uriParams.get("shouldUseCustomClose"), false);
			mraidListener.onUseCustomClose(useCustomClose);
			break;

		case OPEN:
			String openUrl = uriParams.get("url");
			// Open is refused for a null or empty url.
			if (TextUtils.isEmpty(openUrl))
				throw new Exception("Attempted  to call Open without URL");

			mraidListener.onOpen(openUrl);
			break;

		case SET_ORIENTATION_PROPERTIES:
			boolean allowOrientationChange = SdkUtils.parseBoolean(uriParams.get("allowOrientationChange"), false);
			
			// Only portrait and landscape are recognised. Any other value, or none, maps to
			// SCREEN_ORIENTATION_UNSPECIFIED.
			int forceOrientation = parseOrientation(uriParams.get("forceOrientation"));
			mraidListener.onSetOrientationProperties(allowOrientationChange, forceOrientation);
			break;

		case PLAY_VIDEO:
			mraidListener.onPlayVideo(uriParams.get("videoUrl"));
			break;

		case STORE_PICTURE:
			String storeUrl = uriParams.get("pictureUrl");
			// Saving finishes later, so its failures reach the page through StorePictureListener
			// and not through the catch in handleCommand.
			new PictureSaver(adView.getContext()).storePicture(storeUrl, new StorePictureListener(adView, command));
			break;

		case CREATE_CALENDAR_EVENT:
			// The raw parameter map is passed through, and anything the helper throws is reported
			// like the other commands.
			CalendarEventHelper.createEvent(adView.getContext(), uriParams);
			break;

		case LOG:			
			Log.w("MRAID Ad Log", uriParams.get("msg"));
			break;
						
		// handleCommand returns before dispatch for UNKNOWN, so this branch throws only if that
		// check is bypassed.
		case UNKNOWN:
			throw new Exception("Unspecified MRAID Javascript command");
		}
	}

	public static void fireViewableChanged(WebView adView, boolean isViewable) {
		String script = "javascript:" + BridgeScript.VISIBILITY_CHANGED.getScript();
		script = script.replace("%IS_VIEWABLE", Boolean.toString(isViewable));

		adView.loadUrl(script);
	}

	private static int parseOrientation(String orientation) {
		
		if ("portrait".equals(orientation))
			return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		else if ("landscape".equals(orientation))
			return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		else
			return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
	}
}
