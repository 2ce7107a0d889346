package rm.com.android.sdk.ads.mraid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rm.com.android.sdk.Rm.AdUnit.INTERSTITIAL;
import static rm.com.android.sdk.ShowFixture.await;
import static rm.com.android.sdk.ShowFixture.find;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.Scanner;

import rm.com.android.sdk.RmInterstitial;
import rm.com.android.sdk.ShowFixture;
import rm.com.android.sdk.core.util.UrlFileNames;

@RunWith(RobolectricTestRunner.class)
public class MraidBridgeTest {
    private ShowFixture fixture;
    private RmInterstitial activity;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        fixture = new ShowFixture();
        activity = fixture.show("html", INTERSTITIAL).get();
        web = find(activity, WebView.class, null);
    }

    @After
    public void tearDown() {
        fixture.server.stop();
    }

    private String send(String url) {
        // The boolean from shouldOverrideUrlLoading is ignored; only the side effects and the
        // reply loaded afterwards are checked.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    private Intent started() {
        // getNextStartedActivity consumes the intent, so each call returns the next one in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void theHtmlLoadsWithTheShippedScriptAndHearsReady() throws Exception {
        // The ad html is loaded with a base URL, prefixed by a script tag for the bundled mraid.js
        // asset.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(page.startsWith("<script src=\"file:///android_asset/mraid.js\">") && page.endsWith("<p>ad</p>"));
        // The \A delimiter makes Scanner return the whole asset as one token.
        String script = new Scanner(activity.getAssets().open("mraid.js")).useDelimiter("\\A").next();
        for (BridgeScript call : BridgeScript.values())
            assertTrue(script.contains(call.getScript().replaceAll("mraidBridge\\.(\\w+).*", "$1: function")));
        for (MraidCommand command : MraidCommand.values()) // MRAID has no shrink call
            assertTrue(command == MraidCommand.UNKNOWN || command == MraidCommand.SHRINK || script.contains("send('" + command.getName() + "'"));
        // Finishing the page load makes the bridge call ready with placement type interstitial and
        // state default.
        shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:mraidBridge.ready('interstitial','default',"));
        // fireReady writes its six numbers in order after the two strings.
        MraidBridge.fireReady(web, "interstitial", "default", 1, 2, 3, 4, 5, 6);
        assertEquals("javascript:mraidBridge.ready('interstitial','default',1,2,3,4,5,6);", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void theAdsCommands() {
        send("mraid://useCustomClose?shouldUseCustomClose=true");
        // Custom close keeps the Close control but makes it fully transparent.
        assertEquals(0f, find(activity, TextView.class, "Close").getAlpha(), 0f);
        send("mraid://setOrientationProperties?allowOrientationChange=false&forceOrientation=landscape");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        send("mraid://playVideo?videoUrl=http%3A%2F%2Fh%2Fv.mp4");
        Intent video = started();
        assertEquals("video/* http://h/v.mp4", video.getType() + " " + video.getDataString());
        // The calendar intent is ACTION_INSERT carrying title, location and begin and end times
        // taken from the query.
        send("mraid://createCalendarEvent?summary=Quiz%20night&location=Home&start=1000&end=2000");
        Intent event = started();
        assertEquals(Intent.ACTION_INSERT + " Quiz night Home 1000 2000", event.getAction() + " " + event.getStringExtra(CalendarContract.Events.TITLE)
                + " " + event.getStringExtra(CalendarContract.Events.EVENT_LOCATION) + " " + event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)
                + " " + event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        send("mraid://log?msg=hello_ad%20log");
        // Log messages go to the "MRAID Ad Log" tag with %20 decoded to a space.
        assertEquals("hello_ad log", ShadowLog.getLogsForTag("MRAID Ad Log").get(0).msg);
        // expand, resize and shrink all get the same error; the reply names the command without
        // its query, so "resize?width=9..." is reported as 'resize'.
        for (String command : new String[]{"expand", "resize?width=9&height=9&offsetX=0&offsetY=0", "shrink"})
            assertEquals("javascript:mraidBridge.error('The interstitial already fills the screen','" + command.replaceAll("\\?.*", "") + "');",
                    send("mraid://" + command));
        assertEquals("javascript:mraidBridge.error('Attempted  to call Open without URL','open');", send("mraid://open"));
        String answers = "https://quiz.example.org/answers?day=12&lang=en";
        // Uri.encode escapes the whole URL so its own query survives as one parameter and comes
        // back unchanged as the started intent's data.
        send("mraid://open?url=" + Uri.encode(answers));
        assertEquals(answers, started().getDataString());
        // close replies closed() and finishes the activity; by then open has counted as the click
        // and close as the dismissal.
        assertEquals("javascript:mraidBridge.closed();", send("mraid://close"));
        assertTrue(activity.isFinishing());
        assertEquals(List.of("displayed", "clicked", "dismissed"), fixture.told);
    }

    @Test
    public void anUnknownCommandAnswersAnError() {
        // A command name that MraidCommand does not know is echoed back in the error.
        assertEquals("javascript:mraidBridge.error('MRAID command unknown','dance');", send("mraid://dance"));
    }

    @Test
    public void storePictureAsksThenSavesTheImage() {
        String url = fixture.server.getBaseUrl() + "/media/p.png";
        // Without WRITE_EXTERNAL_STORAGE the command is refused at once with an error reply.
        assertEquals("javascript:mraidBridge.error('Store picture is not supported','storePicture');",
                send("mraid://storePicture?pictureUrl=" + Uri.encode(url)));
        shadowOf(fixture.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        send("mraid://storePicture?pictureUrl=" + Uri.encode(url));
        // With the permission the bridge asks first, and only the positive button starts the
        // download.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Download image to Picture gallery?", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The picture is saved asynchronously under files/ads with a name from UrlFileNames, hence
        // await.
        assertTrue(await(() -> new File(fixture.app.getFilesDir(), "ads/" + UrlFileNames.toFileName(url)).isFile()));
    }
}
