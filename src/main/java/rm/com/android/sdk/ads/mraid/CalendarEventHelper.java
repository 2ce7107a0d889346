package rm.com.android.sdk.ads.mraid;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.Map;

/**
 * Turns an MRAID createCalendarEvent into the calendar app's insert screen, where the user saves
 * or drops the event. mraid.js sends start and end as milliseconds since the epoch.
 */
public class CalendarEventHelper {

	public static void createEvent(Context context, Map<String, String> params) {
		String summary = params.get("summary");
		String description = params.get("description");
		Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
		intent.putExtra(CalendarContract.Events.TITLE, TextUtils.isEmpty(summary) ? description : summary);
		intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
		intent.putExtra(CalendarContract.Events.EVENT_LOCATION, params.get("location"));
		putTime(intent, CalendarContract.EXTRA_EVENT_BEGIN_TIME, params.get("start"));
		putTime(intent, CalendarContract.EXTRA_EVENT_END_TIME, params.get("end"));
		context.startActivity(intent);
	}

	private static void putTime(Intent intent, String extra, String millis) {
		if (!TextUtils.isEmpty(millis))
			intent.putExtra(extra, Long.parseLong(millis));
	}
}
