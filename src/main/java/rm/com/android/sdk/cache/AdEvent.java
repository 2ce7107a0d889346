package rm.com.android.sdk.cache;

/**
 * The operations a request tells the ad server about; getValue() is the name sent as "operation".
 */
public enum AdEvent {
    FETCH("fetch"),
    AD_RECEIVED("adReceived"),
    IMPRESSION("impression"),
    CLICK("click"),
    TIME("time"),
    ERROR("error");

    private final String value;

    AdEvent(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
