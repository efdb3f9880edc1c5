package jp.co.melneren.rent.app.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import app.api.ReserveApi;
import app.base.BaseActivity;
import app.net.ApiErrorHandler;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import java.util.concurrent.atomic.AtomicBoolean;
import jp.co.melneren.rent.app.android.LaunchScreen.AppDriver;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.logic.LoginBusiness;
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
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * Shared steps of the reservation tests, and the WebView's page loading, which Robolectric lacks: fetches the
 * stand-in's pages with the cookie jar of android.webkit.CookieManager (so the app's own cookie reads see what the site set) and hands each link the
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

    /** Logs the seed member in through the app's own login call. */
    static void logIn(Activity activity) throws Exception {
        LoginBusiness.login("member1", "Passw0rd1", (BaseActivity) activity, null);
        waitUntil(() -> ToyoRentaApplication.getPreference().getLoginId() != null);
    }

    /** Stores the seed guest's reservation on the device as the booking's completion does (G2950_ReserveWebView). */
    static void storeGuestReservation(Activity activity) throws Exception {
        storeGuestReservation(activity, "10000000003", "guest@example.com");
    }

    static void storeGuestReservation(Activity activity, String number, String email) throws Exception {
        AtomicBoolean saved = new AtomicBoolean();
        new ReserveApi().fetchReservationWithInfoAccept((BaseActivity) activity, null, email, number, null,
                true, new ApiErrorHandler((BaseActivity) activity) {
                    @Override
                    public void onResponse2(int statusCode, Object response) {
                        ReserveDatas data = (ReserveDatas) response;
                        data.reserveState = ReserveDatas.RESERVE_STATE_HISTORY;
                        data.saveResponse();
                        saved.set(true);
                    }
                });
        waitUntil(saved::get);
    }

    /** The reservation list, opened as the menu and my page open it. */
    static Activity openList(Activity from) throws Exception {
        return AppDriver.start(new Intent(from, G1100_ReserveCheckActivity.class));
    }

    /** The lookup by reservation number and e-mail address, filled in and sent. */
    static ActivityController<G1110_ReserveCheckOthersActivity> lookUp(String number, String email) throws Exception {
        Activity activity = AppDriver.launch();
        ActivityController<G1110_ReserveCheckOthersActivity> control = Robolectric.buildActivity(
                G1110_ReserveCheckOthersActivity.class, new Intent(activity, G1110_ReserveCheckOthersActivity.class)).setup();
        Activity others = control.get();
        ((EditText) others.findViewById(R.id.input_reserve_number).findViewById(R.id.editText)).setText(number);
        ((EditText) others.findViewById(R.id.input_email_address).findViewById(R.id.editText)).setText(email);
        View lookUpButton = others.findViewById(R.id.others_check_button_layout);
        assertEquals("予約を照会する\n", StoreScreens.texts(lookUpButton));
        lookUpButton.performClick();
        return control;
    }

    /** The logged-in member's page of their upcoming reservation, opened from the list's row. */
    static Activity openMemberReservationPage() throws Exception {
        Activity activity = AppDriver.launch();
        logIn(activity);
        Activity list = openList(activity);
        LinearLayout rows = list.findViewById(R.id.reserve_check_layout_Prepaid);
        waitUntil(() -> rows.getChildCount() > 0);
        waitUntilOpenable(list);
        rows.getChildAt(0).performClick();
        return AppDriver.start(shadowOf(list).getNextStartedActivity());
    }

    /**
     * The member's list draws a newly stored reservation's row before the details it fetches for it arrive, and
     * G1100 ignores a tap on the row until then: waits until every stored reservation has its details.
     */
    static void waitUntilOpenable(Activity list) throws InterruptedException {
        waitUntil(() -> SQLite.select().from(ReserveDatas.class).queryList().stream()
                .allMatch(reserve -> ReserveDatas.getUserData(list, reserve.reservationNo) != null));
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
