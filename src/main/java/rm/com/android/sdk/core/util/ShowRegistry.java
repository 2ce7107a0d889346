package rm.com.android.sdk.core.util;

import java.util.HashMap;
import java.util.Map;

import rm.com.android.sdk.RmListener;

/**
 * Holds the Show listener for each placement id, for RmInterstitial to look up: the caller that
 * starts RmInterstitial registers its listener here first.
 */
public class ShowRegistry {

    private static final ShowRegistry instance = new ShowRegistry();

    private final Map<String, RmListener.Show> listeners = new HashMap<>();

    public static ShowRegistry getInstance() {
        return instance;
    }

    public synchronized void register(String placementId, RmListener.Show listener) {
        listeners.put(placementId, listener);
    }

    public synchronized RmListener.Show get(String placementId) {
        return listeners.get(placementId);
    }
}
