package rm.com.android.sdk.ads.mraid;

import android.content.Context;

import java.util.Map;

public class CalendarEventHelper {

	public static void createEvent(Context context, Map<String, String> params) {
	}
}
