package jp.co.melneren.rent.app.android.ui.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jp.co.melneren.rent.app.android.R;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * Plays the part of the WebView's page loading, which Robolectric lacks: fetches the stand-in's pages with the cookie
 * jar of android.webkit.CookieManager (so the app's own cookie reads see what the site set) and hands each link the
 * page follows to the app's WebViewClient first, as the WebView does.
 */
final class ReservationPages {

    /** Records what the app posts into its WebView (Robolectric's WebView drops postUrl). */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
            pushEntryToHistory(url);
        }
    }

    private ReservationPages() {
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webView);
    }

    /** Loads what the app last posted into the activity's WebView and returns the page. */
    static String loadPosted(Activity activity) throws IOException {
        PostingWebView shadow = Shadow.extract(webView(activity));
        return fetch(shadow.postedUrl, shadow.postedData);
    }

    /** A link or redirect on the page: the app's client decides; if it lets the WebView load it, it is loaded. */
    static String follow(Activity activity, String url) throws IOException {
        WebView view = webView(activity);
        if (shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(url))) {
            return null;
        }
        shadowOf(view).pushEntryToHistory(url);
        return fetch(url, null);
    }

    /** Submits the page's only form as the WebView would (form posts do not pass the client). */
    static String submitForm(Activity activity, String page) throws IOException {
        Matcher m = Pattern.compile("<form[^>]*action=\"([^\"]+)\"").matcher(page);
        if (!m.find()) {
            throw new AssertionError("no form on " + page);
        }
        String url = m.group(1).replace("&amp;", "&");
        StringBuilder body = new StringBuilder();
        Matcher h = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\">").matcher(page);
        while (h.find()) {
            body.append(body.length() == 0 ? "" : "&").append(Uri.encode(h.group(1))).append('=').append(Uri.encode(h.group(2)));
        }
        shadowOf(webView(activity)).pushEntryToHistory(url);
        return fetch(url, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The address of the link on the page whose label is the given text. */
    static String link(String page, String label) {
        Matcher m = Pattern.compile("<a href=\"([^\"]+)\">" + Pattern.quote(label) + "</a>").matcher(page);
        if (!m.find()) {
            throw new AssertionError("no link " + label + " on " + page);
        }
        return m.group(1).replace("&amp;", "&");
    }

    /** The page the current one moves on to by itself (script or refresh). */
    static String next(String page) {
        Matcher m = Pattern.compile("location.href=\"([^\"]+)\"").matcher(page);
        if (!m.find()) {
            throw new AssertionError("page does not move on: " + page);
        }
        return m.group(1).replace("&amp;", "&");
    }

    static String fetch(String url, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            c.setRequestProperty("Cookie", cookies);
        }
        if (body != null) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int status = c.getResponseCode();
        for (Map.Entry<String, List<String>> e : c.getHeaderFields().entrySet()) {
            if ("Set-Cookie".equalsIgnoreCase(e.getKey())) {
                for (String value : e.getValue()) {
                    CookieManager.getInstance().setCookie(url, value);
                }
            }
        }
        try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds (background API calls post their results to it). */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
