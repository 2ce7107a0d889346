/*
 * Drives RmInterstitial through Robolectric on ads served by ShowFixture's AdServer, checking what
 * the activity shows, which Show callbacks reach the fixture's told list and what the server logs.
 * Each test builds a fresh fixture, so the cached files and the registered listener come from its
 * constructor. show caches the placement's ad and then starts the activity, while start alone
 * opens the activity with whatever is already cached.
 */
package rm.com.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static rm.com.android.sdk.Rm.AdUnit.INTERSTITIAL;
import static rm.com.android.sdk.ShowFixture.await;
import static rm.com.android.sdk.ShowFixture.find;

import android.content.res.Configuration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import rm.com.android.sdk.banner.click.ClickOverlayView;

@RunWith(RobolectricTestRunner.class)
public class RmInterstitialTest {
    /**
     * Rebuilt before every test, so told starts empty and no cached ad carries over.
     */
    private ShowFixture fixture;

    @Before
    public void setUp() throws Exception {
        fixture = new ShowFixture();
    }

    @After
    public void tearDown() {
        // Stops the server this test's fixture started, so it does not outlive the test.
        fixture.server.stop();
    }

    /**
     * Reads the intrinsic width of the first ImageView's drawable, which tells the two pictures
     * apart: the portrait file is 20 pixels wide and the landscape file 30.
     */
    private static int imageWidth(RmInterstitial activity) {
        return find(activity, ImageView.class, null).getDrawable().getIntrinsicWidth();
    }

    @Test
    public void showsTheCachedImageAndReportsTheImpression() {
        // The default portrait qualifiers pick the 20-pixel-wide portrait image.
        assertEquals(20, imageWidth(fixture.show("image", INTERSTITIAL).get()));
        assertEquals(List.of("displayed"), fixture.told);
        assertTrue(fixture.saw("event impression interstitial image"));
    }

    @Test
    public void withNothingCachedTheActivityStaysEmptyAndBackLeavesIt() {
        // start without cache means nothing was downloaded for this placement, so the content view
        // has no children.
        RmInterstitial activity = fixture.start("none", INTERSTITIAL).get();
        assertEquals(0, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // With nothing shown, neither displayed nor dismissed is reported.
        assertEquals(List.of(), fixture.told);
    }

    @Test
    public void turningTheScreenSwapsTheImage() {
        ActivityController<RmInterstitial> controller = fixture.show("image", INTERSTITIAL);
        RmInterstitial activity = controller.get();
        // After switching to landscape and delivering the change, the activity must be the same
        // instance (assertSame) and must load the 30-pixel-wide landscape image.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(fixture.app.getResources().getConfiguration()));
        assertSame(activity, controller.get());
        assertEquals(30, imageWidth(activity));
    }

    @Test
    public void closeAndBackLeaveTheAd() {
        RmInterstitial activity = fixture.show("image", INTERSTITIAL).get();
        find(activity, TextView.class, "Close").performClick();
        assertTrue(activity.isFinishing());
        assertEquals(List.of("displayed", "dismissed"), fixture.told);
        // A second activity for the same placement, started without caching again, must also be
        // closed by back.
        RmInterstitial reopened = fixture.start("image", INTERSTITIAL).get();
        reopened.onBackPressed();
        assertTrue(reopened.isFinishing());
    }

    @Test
    public void aTapOpensTheServersClickUrlInTheBrowser() {
        ActivityController<RmInterstitial> controller = fixture.show("image", INTERSTITIAL);
        find(controller.get(), ImageView.class, null).performClick();
        // The click is handled asynchronously, so await idles the main looper until a started
        // activity appears.
        assertTrue(await(() -> shadowOf(controller.get()).peekNextStartedActivity() != null));
        // The browser intent carries the ad's clickUrl, written as {base}/go in the fixture and
        // expected back with the server's base URL in place of {base}.
        assertEquals(fixture.server.getBaseUrl() + "/go", shadowOf(controller.get()).getNextStartedActivity().getDataString());
        assertTrue(controller.get().isFinishing());
        // dismissed is expected only after the finishing activity is paused, so the test pauses
        // before reading told.
        controller.pause();
        assertEquals(List.of("displayed", "clicked", "dismissed"), fixture.told);
    }

    @Test
    public void inWebviewModeTheClickUrlOpensOverTheAdUntilItsPageClosesTheWindow() {
        // The "webview" placement carries clickHandler webview, so a tap opens the click URL in a
        // ClickOverlayView over the ad instead of starting a browser.
        RmInterstitial activity = fixture.show("webview", INTERSTITIAL).get();
        find(activity, ImageView.class, null).performClick();
        assertTrue(await(() -> find(activity, ClickOverlayView.class, null) != null));
        WebView page = find(find(activity, ClickOverlayView.class, null), WebView.class, null);
        assertEquals(fixture.server.getBaseUrl() + "/go", shadowOf(page).getLastLoadedUrl());
        // Simulates the page closing its window through the chrome client; the overlay must then
        // be removed and its WebView paused.
        shadowOf(page).getWebChromeClient().onCloseWindow(page);
        assertNull(find(activity, ClickOverlayView.class, null));
        assertTrue(shadowOf(page).wasOnPauseCalled());
    }
}
