/*
 * Robolectric tests for my page, login and re-login, logout, One ID linking and the member web
 * pages. Shared helpers open a launched app's logged-out my page, log in through its cells and
 * button, open the logged-in my page, build a plain top-level WebResourceRequest, and look up a
 * dialog fragment by tag. CheckinTest and other test classes reuse them. Web-page tests either
 * read what a screen's WebView posted from the ReservationPages.PostingWebView shadow, or offer an
 * address to the screen's WebViewClient and check what the app stored or returned. Every test runs
 * against the backend and resets it afterwards, so a stored login or a changed token never carries
 * over.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import app.api.AuthApi;
import app.base.BaseActivity;
import app.dialog.ApiErrorDialog;
import app.net.JsonResponseHandler;
import app.util.AppUtils;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jp.co.melneren.rent.app.android.LaunchScreen.AppDriver;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.views.ItemListCellEdit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import standin.backend.StandInBackend;

/** My page, login, re-login, logout, One ID linking and the member web pages. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {

    @After
    public void tearDown() {
        // Resets the backend after every test so a session or token set by one test does not carry
        // into the next.
        StandInBackend.reset();
    }

    /** Synced app on the logged-out my page (the tab the bottom bar opens without a login). */
    static Activity myPage() throws Exception {
        // Launches the app so that startup, including the sync, has run before my page opens.
        AppDriver.launch();
        return AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), G1050_MyPageActivity.class));
    }

    static Activity login(Activity myPage, String loginId, String password) throws Exception {
        ((ItemListCellEdit) myPage.findViewById(R.id.username)).setInputText(loginId);
        ((ItemListCellEdit) myPage.findViewById(R.id.password)).setInputText(password);
        // Pressing the login button starts the server call; the result is only known after follow
        // waits below.
        myPage.findViewById(R.id.loginActionButton).performClick();
        // Up to 10 seconds for the login call; returns the screen shown next, or my page itself
        // when the login is refused.
        return AppDriver.follow(myPage, 10_000);
    }

    /** Logged in as member1, on the logged-in my page as the bottom bar opens it. */
    static Activity loggedInMyPage() throws Exception {
        login(myPage(), "member1", "Passw0rd1");
        // Waits up to 3 seconds for anything the logged-in my page starts after opening, and
        // returns that screen.
        return AppDriver.follow(AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), G1000_MyPageActivity.class)), 3_000);
    }

    static WebResourceRequest request(String url) {
        // A GET for the main frame, not a redirect and without a gesture, so the WebViewClient
        // sees an ordinary top-level navigation.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            // A fresh empty header map is returned on each call.
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    static Fragment dialog(Activity activity, String tag) {
        // Null when no fragment with that tag is attached; the cast fails for screens that are not
        // AppCompatActivity.
        return ((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void loginOnMyPageStoresTheSessionAndShowsTheLinkingGuidanceWithTheMember() throws Exception {
        Activity activity = login(myPage(), "member1", "Passw0rd1");
        // A successful login moves on to the One ID linking guidance, not back to my page.
        assertTrue(activity.toString(), activity instanceof G6000_LinkingIdLeadLinkingOneIdActivity);
        assertEquals("100001", ToyoRentaApplication.getPreference().getLoginId());
        assertNotNull(ToyoRentaApplication.getPreference().getAccessToken());
        String screen = AppDriver.describe(activity);
        // The guidance shows the member's name, email and mile balance.
        assertTrue(screen, screen.contains("山田 太郎") && screen.contains("taro@example.com") && screen.contains("350"));
    }

    @Test
    public void refusedLoginsShowTheDialogOfTheirStatusAndStoreNothing() throws Exception {
        AppDriver.launch();
        // Each row holds a login id, a password and the tag of the dialog that refusal must show.
        String[][] cases = {{"member1", "wrong", "LoginInputInvalid"}, {"onetime1", "Passw0rd1", "showBrowserDialog"},
                {"other1", "Passw0rd1", "LoginRentaidNotOneid"}, {"oldname1", "Passw0rd1", "LoginWithLoginName"}};
        for (String[] c : cases) {
            // Each case gets its own fresh my page, so a dialog left from an earlier case cannot
            // satisfy a later one.
            Activity activity = login(AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), G1050_MyPageActivity.class)), c[0], c[1]);
            assertTrue(activity.toString(), activity instanceof G1050_MyPageActivity);
            assertNotNull(c[2], dialog(activity, c[2]));
        }
        // Checked once after all four cases: none of the refusals stored a login id.
        assertNull(ToyoRentaApplication.getPreference().getLoginId());
    }

    @Test
    public void myPageShowsTheMembersMilesExpiryAndName() throws Exception {
        Activity activity = loggedInMyPage();
        // Five digit views from ten-thousands down to units; 350 miles reads "00350" across them.
        int[] digits = {R.id.digit_10k, R.id.digit_1k, R.id.digit_100, R.id.digit_10, R.id.digit_each};
        StringBuilder miles = new StringBuilder();
        for (int id : digits) {
            miles.append(((android.widget.TextView) activity.findViewById(id)).getText());
        }
        assertEquals("00350", miles.toString());
        String screen = AppDriver.describe(activity);
        // The earliest miles still left (200 of the 300 earned 40 days ago) expire 325 days from today.
        String month = LocalDate.now().plusDays(325).format(DateTimeFormatter.ofPattern("yyyy年MM月"));
        // The expiry message names the month and year of the date 325 days from today.
        assertTrue(screen, screen.contains("マイルが" + month + "末に失効します"));
        assertTrue(screen, screen.contains("山田 太郎"));
    }

    @Test
    public void myPageOfAMemberWithNoMilesShowsZeroAndNoError() throws Exception {
        login(myPage(), "member2", "Passw0rd1");
        Activity activity = AppDriver.follow(AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), G1000_MyPageActivity.class)), 3_000);
        // A member with no miles shows "0" in the units digit.
        assertEquals("0", ((TextView) activity.findViewById(R.id.digit_each)).getText().toString());
        // No API error dialog is attached, so an empty mile history is not treated as a failure.
        assertNull(((AppCompatActivity) activity).getSupportFragmentManager().findFragmentByTag(ApiErrorDialog.class.getName()));
    }

    @Test
    public void logoutFromTheMenuEndsTheSessionAndReturnsToTheReserveScreen() throws Exception {
        Activity myPage = loggedInMyPage();
        // The header's menu button opens the menu screen.
        myPage.findViewById(R.id.actionbar_menu).performClick();
        Activity menu = AppDriver.follow(myPage, 3_000);
        assertTrue(menu.toString(), menu instanceof G9000_MenuActivity);
        // Logging out from the menu is waited on; afterwards no login id remains stored.
        menu.findViewById(R.id.logout_menu_area).performClick();
        AppDriver.follow(menu, 3_000);
        assertNull(ToyoRentaApplication.getPreference().getLoginId());
        // Closing the menu from its header finishes it; my page then gets the menu's result and
        // starts the reserve screen.
        menu.findViewById(R.id.main_header).findViewById(R.id.header_right).performClick();
        Activity next = CheckinTest.returnTo(myPage, menu);
        assertTrue(next.toString(), next instanceof G2000_ReserveActivity);
    }

    @Test
    public void unknownMemberOnMyPageAsksToLogInAgainThenRestartsOnTheReserveScreen() throws Exception {
        AppDriver.launch();
        // A stored login whose member the server no longer knows: its calls answer 401.
        ToyoRentaApplication.getPreference().setLoginId("999999");
        // Opening the logged-in my page with a login id the server answers 401 for sends the app
        // to the login screen.
        Activity myPage = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), G1000_MyPageActivity.class));
        Activity login = AppDriver.follow(myPage, 3_000);
        assertTrue(login.toString(), login instanceof G9100_LoginActivity);
        ((ItemListCellEdit) login.findViewById(R.id.view_login_id)).setInputText("member1");
        ((ItemListCellEdit) login.findViewById(R.id.view_password)).setInputText("Passw0rd1");
        login.findViewById(R.id.view_log_me_in).performClick();
        AppDriver.follow(login, 3_000);
        assertEquals("100001", ToyoRentaApplication.getPreference().getLoginId());
        // The login screen finishes with result code 10003, which makes my page restart on the
        // reserve screen.
        assertEquals(10003, shadowOf(login).getResultCode());
        Activity next = CheckinTest.returnTo(myPage, login);
        assertTrue(next.toString(), next instanceof G2000_ReserveActivity);
    }

    @Test
    public void loggedInMembersClassListOpensWithTheMileBanner() throws Exception {
        Activity hub = BookingSearchTest.hub();
        // Logs in through ReservationPages before the class list is opened, so the banner is shown
        // for a member.
        ReservationPages.logIn(hub);
        Activity stock = BookingSearchTest.quickReservation(hub);
        assertTrue(stock.toString(), stock instanceof G2150_CarClassActivity);
        View banner = stock.findViewById(R.id.amount_info_banner);
        // The banner is shown only after its data arrives, so the test polls until it becomes
        // visible.
        ReservationPages.waitUntil(() -> banner.getVisibility() == View.VISIBLE);
        // member1 has one reservation still to come (10000000001, in 7 days).
        String text = ((TextView) banner.findViewById(R.id.titleText)).getText().toString();
        // The text must equal the resource string formatted with 1 and 50.
        assertEquals(stock.getString(R.string.mailInfoAmountInfo, 1, 50), text);
    }

    @Test
    public void cardListAfterTheSessionEndedElsewhereAsksToLogInAgain() throws Exception {
        Activity myPage = login(myPage(), "member1", "Passw0rd1");
        // The member logs out on another device: the server closes the member's sessions, the app keeps its token.
        AtomicBoolean done = new AtomicBoolean();
        // Logs out through the API directly, outside any screen, as a logout made on another
        // device would look to this app.
        new AuthApi().logout("100001", new JsonResponseHandler((BaseActivity) myPage) {
            @Override
            public void onFinish() {
                // onFinish sets the flag whatever the call's outcome, so the wait ends either way.
                done.set(true);
            }
        }.skipProgress());
        ReservationPages.waitUntil(done::get);
        // The app's own token is still stored, so only the server's 401 can send the card list to
        // login.
        assertNotNull(ToyoRentaApplication.getPreference().getAccessToken());
        Activity cards = AppDriver.start(new Intent(RuntimeEnvironment.getApplication(), G9230_CreditInfoActivity.class));
        Activity login = AppDriver.follow(cards, 3_000);
        assertTrue(login.toString(), login instanceof G9100_LoginActivity);
    }

    @Test
    public void mailSettingsOpenTheServersMemberPage() throws Exception {
        Activity myPage = loggedInMyPage();
        myPage.findViewById(R.id.button_send_email_setting).performClick();
        Intent in = null;
        // Polls up to 50 rounds: each advances the main looper by 100 ms of clock and sleeps 50 ms
        // of real time so background replies can arrive.
        for (int i = 0; i < 50 && in == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
            in = shadowOf(myPage).getNextStartedActivity();
        }
        // The started intent is opened by hand; it is null when nothing was started within the 50
        // rounds.
        Activity browser = AppDriver.start(in);
        assertTrue(browser.toString(), browser instanceof InAppBrowserActivity);
        // The in-app browser hands the page to an external view intent whose memberId query
        // parameter identifies the member.
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("100001", view.getData().getQueryParameter("memberId"));
    }

    @Test
    @Config(shadows = ReservationPages.PostingWebView.class)
    public void memberWebPagesPostTheSessionToTheirPages() throws Exception {
        Activity myPage = loggedInMyPage();
        // Each of the three buttons opens a web screen that posts the member's session to its
        // page.
        int[] buttons = {R.id.button_send_email_setting_each_club, R.id.button_credit_information_setting, R.id.button_usage_fee_detail};
        for (int button : buttons) {
            myPage.findViewById(button).performClick();
            Activity page = AppDriver.follow(myPage, 2_000);
            ReservationPages.PostingWebView web = Shadow.extract((WebView) page.findViewById(R.id.webView));
            // The posted body is form-encoded text, so decoding it as US-ASCII is enough to search
            // it.
            String body = new String(web.postedData, StandardCharsets.US_ASCII);
            assertTrue(body, body.contains("memberId=100001") && body.contains("accessToken="
                    + ToyoRentaApplication.getPreference().getAccessToken()));
        }
    }

    @Test
    public void oneIdLoginFromTheGuidanceSendsTheCodeAndVerifierToTheLinkingPage() throws Exception {
        Activity guidance = login(myPage(), "member1", "Passw0rd1");
        // The label text read back ends in a newline.
        assertEquals("共通IDでログインする\n", StoreScreens.texts(guidance.findViewById(R.id.connect_existing_one_id_button)));
        guidance.findViewById(R.id.connect_existing_one_id_button).performClick();
        Intent authIntent = shadowOf(guidance).getNextStartedActivity();
        ActivityController<G6010_LinkingIdOneIdAuthorizationActivity> auth =
                Robolectric.buildActivity(G6010_LinkingIdOneIdAuthorizationActivity.class, authIntent).setup();
        // The authorization screen starts the browser with the authorize address; only the address
        // without its query is compared.
        Uri authorize = shadowOf(auth.get()).getNextStartedActivity().getData();
        assertEquals("https://auth.example/api/connect/v1/authz", authorize.buildUpon().clearQuery().build().toString());

        // The browser returns to the app's redirect URI with the code and the state it was sent.
        auth.pause();
        // Pause, new intent, resume mimic the browser returning to the app through the redirect
        // URI with a code and the state that was sent.
        auth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(authorize.getQueryParameter("redirect_uri")
                + "?code=abc123&state=" + Uri.encode(authorize.getQueryParameter("state")))));
        auth.resume();
        // The authorization screen's result goes to the guidance, which starts the linking web
        // screen with the code and verifier.
        shadowOf(guidance).receiveResult(authIntent, shadowOf(auth.get()).getResultCode(), shadowOf(auth.get()).getResultIntent());
        Intent web = shadowOf(guidance).getNextStartedActivity();
        assertEquals(G6020_LinkingIdWebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("abc123", web.getStringExtra("INTENT_EXTRA_CODE"));
        String verifier = web.getStringExtra("INTENT_EXTRA_CODE_VERIFIER");
        // The verifier matches the challenge sent: the SHA-256 digest of the verifier in URL-safe
        // Base64 without padding must equal code_challenge.
        assertEquals(authorize.getQueryParameter("code_challenge"), new String(Base64.encode(AppUtils.sha256(verifier),
                Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE)));
        // The registration type passed on is HasRentId, matching the member already logged in.
        assertEquals(G6020_LinkingIdWebActivity.RegistrationType.HasRentId, web.getSerializableExtra("INTENT_EXTRA_REGISTRATION_TYPE"));
    }

    @Test
    public void backingOutOfTheOneIdLoginLeavesMyPageOpen() throws Exception {
        Activity myPage = myPage();
        // From the logged-out my page the One ID login starts the linking screen, which in turn
        // starts the authorization screen.
        myPage.findViewById(R.id.one_id_login).performClick();
        Activity linking = AppDriver.start(shadowOf(myPage).getNextStartedActivity());
        Activity auth = AppDriver.start(shadowOf(linking).getNextStartedActivity());
        ((AppCompatActivity) auth).getOnBackPressedDispatcher().onBackPressed();
        // Backing out of authorization returns to the linking screen, which then finishes and
        // returns to my page.
        CheckinTest.returnTo(linking, auth);
        Activity next = CheckinTest.returnTo(myPage, linking);
        // assertSame shows that my page started nothing after the back-out, since follow handed
        // back the parent itself.
        assertSame(myPage, next);
        assertFalse(myPage.isFinishing());
        // The login button still shows, so my page is still in its logged-out state.
        assertTrue(myPage.findViewById(R.id.loginActionButton).isShown());
    }

    @Test
    public void withdrawalPageReachingItsCompletionEndsTheSessionAndCancelsTheLinking() throws Exception {
        Activity guidance = login(myPage(), "member1", "Passw0rd1");
        guidance.findViewById(R.id.g6000_delete_account).performClick();
        Activity goodbye = AppDriver.follow(guidance, 2_000);
        assertTrue(goodbye.toString(), goodbye instanceof G9800_GoodbyeWebView);
        // The withdrawal site navigates to its completion page.
        WebView web = goodbye.findViewById(R.id.webView);
        // The completion address joins the site's host with the path from the string resource.
        String done = "https://www.carhire.example/" + goodbye.getString(R.string.g9800_goodbye_complete_url);
        // The client returns false, leaving the load to the WebView, yet handling the address
        // still ends the stored session.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(done)));
        assertNull(ToyoRentaApplication.getPreference().getLoginId());
        goodbye.findViewById(R.id.button_left).performClick();
        AppDriver.follow(goodbye, 1_000);
        // Closing the screen returns the INTENT_EXTRA_COMPLETED_DELETE_ACCOUNT flag set to true.
        assertTrue(shadowOf(goodbye).getResultIntent().getBooleanExtra("INTENT_EXTRA_COMPLETED_DELETE_ACCOUNT", false));
        CheckinTest.returnTo(guidance, goodbye);
        // Receiving that result finishes the guidance, which reports the linking as cancelled.
        assertTrue(guidance.isFinishing());
        assertEquals(G6000_LinkingIdLeadLinkingOneIdActivity.LinkOneIdResult.LinkOneIdCanceled,
                shadowOf(guidance).getResultIntent().getSerializableExtra(G6000_LinkingIdLeadLinkingOneIdActivity.SELECT_TYPE_EXTRA));
    }

    @Test
    @Config(shadows = ReservationPages.PostingWebView.class)
    public void linkingPageLinksTheLoggedInMemberAndHandsOverTheNewSession() throws Exception {
        login(myPage(), "member1", "Passw0rd1");
        // Keeps the login's token so the test can show the linking replaced it.
        String oldToken = ToyoRentaApplication.getPreference().getAccessToken();
        // As the guidance screen opens it once the One ID login returned its code.
        Activity web = AppDriver.start(G6020_LinkingIdWebActivity.createIntent(RuntimeEnvironment.getApplication(),
                G6020_LinkingIdWebActivity.RegistrationType.HasRentId, "abc123", "verifier"));
        WebView view = web.findViewById(R.id.g6020_webView);
        ReservationPages.PostingWebView posted = Shadow.extract(view);
        // Replays the screen's recorded POST to the page and returns its HTML, which shows the
        // logged-in member.
        String page = ReservationPages.fetch(posted.postedUrl, posted.postedData);
        assertTrue(page, page.contains("山田 太郎"));
        // The member confirms on the page; the site links the accounts and sets the new session in cookies.
        Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]+)\"").matcher(page);
        assertTrue(page, form.find());
        StringBuilder body = new StringBuilder();
        // Builds the form body from every hidden input, each name and value URL-encoded, pairs
        // joined with "&", with no "&" before the first pair.
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]+)\" value=\"([^\"]*)\">").matcher(page);
        while (hidden.find()) {
            body.append(body.length() == 0 ? "" : "&").append(Uri.encode(hidden.group(1))).append('=').append(Uri.encode(hidden.group(2)));
        }
        // The action is taken from HTML, so escaped ampersands in its query are turned back into
        // "&".
        String action = form.group(1).replace("&amp;", "&");
        // Records the form address as the page the WebView now shows, as after a real submit.
        shadowOf(view).pushEntryToHistory(action);
        page = ReservationPages.fetch(action, body.toString().getBytes(StandardCharsets.UTF_8));
        // The address the resulting page moves to next is intercepted by the client, which returns
        // true.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(ReservationPages.next(page))));
        // The client's handling finishes asynchronously, so the test polls until the screen is
        // finishing.
        ReservationPages.waitUntil(web::isFinishing);
        Intent result = shadowOf(web).getResultIntent();
        assertEquals(G6020_LinkingIdWebActivity.LinkIdResult.LinkIdSucceed, result.getSerializableExtra("G6020_LINK_ID_RESULT_TYPE"));
        // The default given is true, so this passes only if the screen put false in its result.
        assertFalse(result.getBooleanExtra("G6020_LINK_ID_RESULT_IS_NEW_MEMBER_ID", true));
        assertEquals("100001", ToyoRentaApplication.getPreference().getLoginId());
        // The session handed over by the site replaces the token the login stored.
        assertNotEquals(oldToken, ToyoRentaApplication.getPreference().getAccessToken());
    }

    @Test
    @Config(shadows = ReservationPages.PostingWebView.class)
    public void linkingPageSavesTheSessionTokenWithItsPadding() throws Exception {
        login(myPage(), "member1", "Passw0rd1");
        Activity web = AppDriver.start(G6020_LinkingIdWebActivity.createIntent(RuntimeEnvironment.getApplication(),
                G6020_LinkingIdWebActivity.RegistrationType.HasRentId, "abc123", "verifier"));
        WebView view = web.findViewById(R.id.g6020_webView);
        ReservationPages.PostingWebView posted = Shadow.extract(view);
        String page = ReservationPages.fetch(posted.postedUrl, posted.postedData);
        Matcher form = Pattern.compile("<form[^>]*action=\"([^\"]+)\"").matcher(page);
        assertTrue(page, form.find());
        String action = form.group(1).replace("&amp;", "&");
        // The body is built by hand from the member id and the current token, URL-encoded.
        String body = "memberId=100001&accessToken=" + Uri.encode(ToyoRentaApplication.getPreference().getAccessToken());
        shadowOf(view).pushEntryToHistory(action);
        page = ReservationPages.fetch(action, body.getBytes(StandardCharsets.UTF_8));
        // The site hands over a Base64 session token, padding included.
        CookieManager.getInstance().setCookie(action, "accessToken=dG9rZW4=; Path=/");
        // The completion address is offered after the cookie is set, so the app reads the padded
        // token from the cookies.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, request(ReservationPages.next(page))));
        ReservationPages.waitUntil(web::isFinishing);
        assertEquals(G6020_LinkingIdWebActivity.LinkIdResult.LinkIdSucceed,
                shadowOf(web).getResultIntent().getSerializableExtra("G6020_LINK_ID_RESULT_TYPE"));
        // The stored token keeps its trailing "=" exactly as the cookie carried it.
        assertEquals("dG9rZW4=", ToyoRentaApplication.getPreference().getAccessToken());
    }
}
