package rm.com.android.sdk.ads.mraid;

/**
 * The calls into mraid.js (src/main/assets) that MraidBridge loads as javascript: URLs, after
 * replacing their %PLACEHOLDERS.
 */
public enum BridgeScript {
	AD_CLOSED("mraidBridge.closed();"),
	SIZE_CHANGED("mraidBridge.sizeChanged(%WIDTH,%HEIGHT,%LEFT_MARGIN,%TOP_MARGIN);"),
	STATE_CHANGED("mraidBridge.stateChanged('%STATE');"),
	ERROR("mraidBridge.error('%ERROR','%METHOD');"),
	ON_READY("mraidBridge.ready('%AD_UNIT','%STATE',%MAX_WIDTH,%MAX_HEIGHT,%WIDTH,%HEIGHT,%LEFT_MARGIN,%TOP_MARGIN);"),
	VISIBILITY_CHANGED("mraidBridge.viewableChanged(%IS_VIEWABLE);");

	private final String script;

	BridgeScript(String script) {
		this.script = script;
	}

	public String getScript() {
		return script;
	}
}
