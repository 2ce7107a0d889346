package rm.com.android.sdk.ads.mraid;

/**
 * The commands that mraid.js sends as mraid://<name>?<params>.
 */
public enum MraidCommand {
	UNKNOWN("unknown"),
	CLOSE("close"),
	SHRINK("shrink"),
	RESIZE("resize"),
	EXPAND_WEBVIEW("expand"),
	USE_CUSTOM_CLOSE("useCustomClose"),
	OPEN("open"),
	SET_ORIENTATION_PROPERTIES("setOrientationProperties"),
	PLAY_VIDEO("playVideo"),
	STORE_PICTURE("storePicture"),
	CREATE_CALENDAR_EVENT("createCalendarEvent"),
	LOG("log");

	private final String name;

	MraidCommand(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * The command for a URL host; UNKNOWN for any other. Case is ignored, as URL hosts may come
	 * lower-cased.
	 */
	public static MraidCommand fromName(String name) {
		for (MraidCommand command : values())
			if (command != UNKNOWN && command.name.equalsIgnoreCase(name))
				return command;
		return UNKNOWN;
	}
}
