/*
 * Provides shared setup and a scripted browser for the booking tests. ready and draft give a
 * synced app and a ReserveDatas that is also stored as the application's current booking, and
 * openReservePage starts G2950_ReserveWebView with that draft. The PostingWebView shadow records
 * what the app hands to postUrl. Browser replays that post with HttpURLConnection and shares
 * cookies through the CookieManager, so later requests carry the same session. Browser keeps the
 * last response body in page, which link, scriptTarget and submit parse, so a load must come
 * before any of them. idle, waitFor and nextScreen step the main looper and read the
 * started-activity queue.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jp.co.melneren.rent.app.android.LaunchScreen.AppDriver;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/**
 * Shared steps of the booking tests: a synced app, the booking G2150's bar hands on, and a stand-in for the
 * WebView, which loads nothing on this host: {@link Browser} sends what the app posts to the stand-in's pages, keeps
 * their cookies in the CookieManager, and offers each navigation a page makes to the app's WebViewClient first.
 */
public final class BookingScreens {

    private BookingScreens() {
    }

    /** Synced masters, past the first-run screens. */
    static void ready() throws Exception {
        // Each getNextStartedActivity call removes one intent from the shadow's queue. The empty
        // loop therefore drains every screen the launch asked for, and later reads see only what
        // the test itself triggers.
        Activity first = AppDriver.launch();
        while (shadowOf(first).getNextStartedActivity() != null) {
            // Screens the launch asked for are not this test's.
        }
        // Marks the first run as done, so later launches skip the first-run screens.
        ToyoRentaApplication.getPreference().setFirstLaunch(false);
    }

    /** The booking G2150_206X_BarView.goToReserveConfirm hands on: 新宿駅前店, class S, the given car, 3 days ahead. */
    static ReserveDatas draft(String carCode) {
        ReserveDatas r = new ReserveDatas();
        // Pickup and return are set to the same store, looked up with the codes 1301 and 13.
        Stores store = new Stores().getStore("1301", "13");
        r.setStartStoresData(store);
        r.setReturnStoresData(store);
        r.initConditionsFromSettings();
        // Start is three days after the device's current date at 10:00, and return is one day
        // later at the same time. Seconds and milliseconds keep the current clock's values, since
        // only hour and minute are set. Run at 15:42 on day D, this gives D+3 10:00 and D+4 10:00.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 3);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);
        r.setStartDateTime(start.getTime());
        start.add(Calendar.DAY_OF_MONTH, 1);
        r.setReturnDateTime(start.getTime());
        r.setClasses(MasterDataSync.findClassByCode("S"));
        // Every class S car whose carCode matches is set in turn, so the last match wins. With no
        // match, setCars is not called here.
        for (Object car : MasterDataSync.loadCarsByClass("S", r.welcabType)) {
            if (carCode.equals(((Cars) car).carCode)) {
                r.setCars((Cars) car);
            }
        }
        r.carCount = 1;
        r.responsibility = ToyoRentaApplication.getPreference().getHokenSetting();
        // The draft is stored on the application as well as returned, so screens that read the
        // current booking from there see this draft.
        ToyoRentaApplication.getInstance().setReserveDatas(r);
        return r;
    }

    static void idle() {
        // Advances the main looper by 100 ms of virtual time and runs any tasks due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Runs the looper until the condition holds (background API calls answer on other threads). */
    static void waitFor(java.util.function.BooleanSupplier done) throws Exception {
        // Runs up to 200 rounds of 100 ms looper time plus a 50 ms real sleep, about 10 s of wall
        // time. The real sleep gives background threads time to post their answers. The condition
        // is checked once more in the assertion, so a result that lands on the last round still
        // passes.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The next screen the activity started, past the system's permission request. */
    static ShadowActivity.IntentForResult nextScreen(Activity activity) {
        // Intents without a component, such as the permission request, are skipped. Returns null
        // when the queue runs out.
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        while (next != null && next.intent.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivityForResult();
        }
        return next;
    }

    /** Keeps what the app posts, which the host's WebView drops. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        /**
         * Last values passed to postUrl. Each call overwrites them, and they stay null until the
         * app posts.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    /**
     * Drives one WebView by hand: it fetches pages over HTTP, keeps the last body in page, and
     * routes navigations through the app's WebViewClient.
     */
    static final class Browser {
        final WebView view;
        /**
         * Body of the last response. find, and through it link, scriptTarget and submit, parse
         * this, so one of the load methods must run first.
         */
        String page;

        Browser(Activity activity) {
            view = activity.findViewById(R.id.webView);
        }

        PostingWebView shadow() {
            // Works only when PostingWebView is the registered WebView shadow, as
            // BookingSecureTest sets with @Config.
            return Shadow.extract(view);
        }

        /** Loads the page the app last posted to. */
        String loadPosted() throws Exception {
            // Replays the recorded post: the posted bytes are read as US-ASCII text and sent as
            // the request body. Calling this before the app has posted fails on the null fields.
            return load(shadow().postedUrl, new String(shadow().postedData, StandardCharsets.US_ASCII));
        }

        /** A navigation the page makes: the app's client may take it over; otherwise it loads. */
        boolean navigate(String url, String body) throws Exception {
            // Asks the app's client first, with a main-frame GET request. If the client returns
            // true, the app has handled the URL: nothing is fetched, page keeps the previous body,
            // and this method returns false.
            if (shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(url))) {
                return false;
            }
            load(url, body);
            return true;
        }

        String load(String url, String body) throws Exception {
            // Lets the shadow record the URL as the WebView's last load before the real fetch.
            view.loadUrl(url);
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Sends any cookies that earlier responses stored for this URL, which keeps a server
            // session across pages.
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                c.setRequestProperty("Cookie", cookie);
            }
            if (body != null) {
                // Enabling output makes HttpURLConnection send a POST. Without a body the request
                // stays a GET.
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request, so headers and body are read only after it.
            int status = c.getResponseCode();
            // The status line appears under a null key, which equalsIgnoreCase rejects. Every
            // Set-Cookie value is stored for this URL before the body is read.
            for (Map.Entry<String, List<String>> header : c.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    for (String s : header.getValue()) {
                        CookieManager.getInstance().setCookie(url, s);
                    }
                }
            }
            // Responses with status 400 and up are read from the error stream, so failing pages
            // still land in page for the assertions.
            try (InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream()) {
                page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            return page;
        }

        String link(String label) {
            // The label is quoted so characters such as parentheses match literally. Returns the
            // href of the first anchor whose text is exactly that label.
            return find("<a href=\"([^\"]+)\">" + Pattern.quote(label) + "</a>");
        }

        String scriptTarget() {
            // Returns the target of the first inline location.href assignment in the page.
            return find("location\\.href=\"([^\"]+)\"");
        }

        private String find(String regex) {
            Matcher m = Pattern.compile(regex).matcher(page);
            // The page is used as the failure message, so a missing match shows what was loaded.
            assertTrue(page, m.find());
            // Only &amp; is unescaped. For example, a matched href of a?x=1&amp;y=2 gives
            // a?x=1&y=2.
            return m.group(1).replace("&amp;", "&");
        }

        /** Submits the form with the given button: its own inputs plus the values typed. */
        boolean submit(String button, Map<String, String> typed) throws Exception {
            // Forms are tried in page order, and the first one whose markup holds a button with
            // exactly that text is submitted. Only forms written as method="post" followed by
            // action="..." are seen.
            Matcher form = Pattern.compile("<form method=\"post\" action=\"([^\"]+)\">(.*?)</form>", Pattern.DOTALL).matcher(page);
            while (form.find()) {
                if (!form.group(2).contains(">" + button + "</button>")) {
                    continue;
                }
                Map<String, String> values = new LinkedHashMap<>();
                // Collects every name/value pair written in that order, hidden inputs included. A
                // repeated name replaces the earlier value but keeps its first position.
                Matcher input = Pattern.compile("name=\"([^\"]+)\" value=\"([^\"]*)\"").matcher(form.group(2));
                while (input.find()) {
                    values.put(input.group(1), input.group(2));
                }
                // Typed values override form values with the same name, and new names go last. For
                // example, form inputs a=1 and b=2 with typed b=x and c=y post a=1&b=x&c=y.
                values.putAll(typed);
                StringBuilder body = new StringBuilder();
                for (Map.Entry<String, String> e : values.entrySet()) {
                    body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
                }
                // The form's action goes through navigate, so the app's client can still take it
                // over.
                return navigate(form.group(1), body.toString());
            }
            throw new AssertionError("no form " + button + " in " + page);
        }

        static WebResourceRequest request(String url) {
            // Describes a user-started, top-level GET with no redirect and no headers, which is
            // how shouldOverrideUrlLoading sees a tapped link.
            return new WebResourceRequest() {
                @Override public Uri getUrl() { return Uri.parse(url); }
                @Override public boolean isForMainFrame() { return true; }
                @Override public boolean isRedirect() { return false; }
                @Override public boolean hasGesture() { return true; }
                @Override public String getMethod() { return "GET"; }
                @Override public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
            };
        }
    }

    static ActivityController<G2950_ReserveWebView> openReservePage(ReserveDatas draft) {
        // Passes the draft under RESERVE_DATA. setup runs the activity through create, start and
        // resume, so it is on screen when this returns.
        Intent intent = new Intent(ToyoRentaApplication.getContext(), G2950_ReserveWebView.class);
        intent.putExtra("RESERVE_DATA", draft);
        return Robolectric.buildActivity(G2950_ReserveWebView.class, intent).setup();
    }
}
