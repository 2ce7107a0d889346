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
    private ShowFixture f;

    @Before
    public void setUp() throws Exception {
        f = new ShowFixture();
    }

    @After
    public void tearDown() {
        f.server.stop();
    }

    private static int imageWidth(RmInterstitial a) {
        return find(a, ImageView.class, null).getDrawable().getIntrinsicWidth();
    }

    @Test
    public void showsTheCachedImageAndReportsTheImpression() {
        assertEquals(20, imageWidth(f.show("image", INTERSTITIAL).get()));
        assertEquals(List.of("displayed"), f.told);
        assertTrue(f.saw("event impression interstitial image"));
    }

    @Test
    public void withNothingCachedTheActivityStaysEmptyAndBackLeavesIt() {
        RmInterstitial a = f.start("none", INTERSTITIAL).get();
        assertEquals(0, ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertEquals(List.of(), f.told);
    }

    @Test
    public void turningTheScreenSwapsTheImage() {
        ActivityController<RmInterstitial> c = f.show("image", INTERSTITIAL);
        RmInterstitial a = c.get();
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange(new Configuration(f.app.getResources().getConfiguration()));
        assertSame(a, c.get());
        assertEquals(30, imageWidth(a));
    }

    @Test
    public void closeAndBackLeaveTheAd() {
        RmInterstitial a = f.show("image", INTERSTITIAL).get();
        find(a, TextView.class, "Close").performClick();
        assertTrue(a.isFinishing());
        assertEquals(List.of("displayed", "dismissed"), f.told);
        RmInterstitial b = f.start("image", INTERSTITIAL).get();
        b.onBackPressed();
        assertTrue(b.isFinishing());
    }

    @Test
    public void aTapOpensTheServersClickUrlInTheBrowser() {
        ActivityController<RmInterstitial> c = f.show("image", INTERSTITIAL);
        find(c.get(), ImageView.class, null).performClick();
        assertTrue(await(() -> shadowOf(c.get()).peekNextStartedActivity() != null));
        assertEquals(f.server.getBaseUrl() + "/go", shadowOf(c.get()).getNextStartedActivity().getDataString());
        assertTrue(c.get().isFinishing());
        c.pause();
        assertEquals(List.of("displayed", "clicked", "dismissed"), f.told);
    }

    @Test
    public void inWebviewModeTheClickUrlOpensOverTheAdUntilItsPageClosesTheWindow() {
        RmInterstitial a = f.show("webview", INTERSTITIAL).get();
        find(a, ImageView.class, null).performClick();
        assertTrue(await(() -> find(a, ClickOverlayView.class, null) != null));
        WebView page = find(find(a, ClickOverlayView.class, null), WebView.class, null);
        assertEquals(f.server.getBaseUrl() + "/go", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebChromeClient().onCloseWindow(page);
        assertNull(find(a, ClickOverlayView.class, null));
    }
}
