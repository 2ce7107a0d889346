/*
 * Robolectric tests of how ClickOverlayView treats the URLs its WebView meets and how it reacts to
 * load errors. handle() feeds a URL to handleUrl with the test activity. A true result means the
 * overlay dealt with the URL itself, either by starting an activity or by loading another page.
 * False leaves the URL to the WebView. opened() reads the intent that was started, page() reads
 * the URL that the overlay's WebView last loaded, and request() fakes a WebResourceRequest for the
 * error callbacks.
 */
package rm.com.android.sdk.banner.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;

import rm.com.android.sdk.Rm;
import rm.com.android.sdk.ShowFixture;

@RunWith(RobolectricTestRunner.class)
public class ClickOverlayViewTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets a fresh activity and
     * overlay, and no started intent or loaded page carries over.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final ClickOverlayView overlay = new ClickOverlayView(activity, "z", null, null, Rm.AdUnit.BANNER);

    private boolean handle(String url) {
        return overlay.handleUrl(url, activity, "z", Rm.AdUnit.BANNER);
    }

    private String opened() {
        // getNextStartedActivity removes the intent it returns, so each call here checks the next
        // activity started since the last call.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    private String page() {
        // ShowFixture.find locates the overlay's WebView; the last loaded URL stays null until the
        // overlay itself loads something into it.
        return shadowOf(ShowFixture.find(overlay, WebView.class, null)).getLastLoadedUrl();
    }

    private static WebResourceRequest request(boolean forMainFrame) {
        // Every method called on this proxy answers with the same boxed flag, so isForMainFrame()
        // reports forMainFrame.
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, arguments) -> forMainFrame);
    }

    @Test
    public void eachSchemeOfAUrlInTheOverlay() {
        // Plain web schemes give false, so the overlay's own WebView keeps loading them.
        assertFalse(handle("http://h/a"));
        assertFalse(handle("https://h/a"));
        assertTrue(handle("market://details?id=p"));
        assertEquals("market://details?id=p", opened());
        assertTrue(handle("intent://x#Intent;scheme=foo;end"));
        assertEquals("foo://x", opened());
        assertTrue(handle("tel:123"));
        assertEquals("tel:123", opened());
    }

    @Test
    public void withNoAppForTheSchemeTheOverlayFallsBack() {
        // With activity checking on, Robolectric refuses to start an intent that no installed
        // activity resolves, so every scheme below has no app to handle it.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(handle("intent://x#Intent;scheme=foo;package=p;end"));
        // Only the prefix is checked, because the overlay adds more query parameters after id=p.
        assertTrue(page().startsWith("http://play.google.com/store/apps/details?id=p&"));
        assertTrue(handle("intent://x#Intent;scheme=foo;S.browser_fallback_url=http%3A%2F%2Fh%2Ff;end"));
        assertEquals("http://h/f", page());
        assertTrue(handle("intent:#Intent;package=q;end"));
        assertTrue(page().startsWith("http://play.google.com/store/apps/details?id=q&"));
        // A market link keeps its whole query and is rewritten to the http Play Store details
        // page.
        assertTrue(handle("market://details?id=org.example.puzzle&referrer=rm"));
        assertEquals("http://play.google.com/store/apps/details?id=org.example.puzzle&referrer=rm", page());
        // For tel there is no fallback page, so handleUrl gives false.
        assertFalse(handle("tel:123"));
    }

    @Test
    public void onlyAFailingMainPageClosesTheOverlay() {
        WebView webView = ShowFixture.find(overlay, WebView.class, null);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onReceivedHttpError(webView, request(false), null);
        client.onReceivedError(webView, request(false), null);
        // Errors for subframe requests load nothing, so the WebView's last URL is still null.
        assertNull(page());
        client.onReceivedHttpError(webView, request(true), null);
        // An HTTP error on the main frame makes the overlay load about:blank.
        assertEquals("about:blank", page());
    }
}
