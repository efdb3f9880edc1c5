/*
 * Robolectric tests that drive the booking flow through the reservation web pages. Each test
 * readies the app, builds a draft reservation and opens the reservation WebView screen through the
 * BookingScreens helpers. It then uses Browser to send what the screen posted, submit the page's
 * forms and offer the page's navigations to the app's WebViewClient. Assertions check what the app
 * did in response: a stored reservation, the screen's result and its cookies, or the native screen
 * it started. bookAsGuest is shared by two tests. tearDown resets StandInBackend after every test
 * so bookings made in one test are not seen by the next.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.draft;
import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.idle;
import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.nextScreen;
import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.openReservePage;
import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.ready;
import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import jp.co.melneren.rent.app.android.LaunchScreen.AppDriver;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.ui.activities.BookingScreens.Browser;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import standin.backend.StandInBackend;

/**
 * Booking on the reservation pages. The host's WebView loads nothing, so
 * {@link Browser} plays its part: it sends what the app posts to the stand-in's pages, keeps their cookies in the
 * CookieManager, and offers each navigation a page makes to the app's WebViewClient first.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BookingScreens.PostingWebView.class)
public class BookingWebTest {

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so backend data a test created cannot change the
        // outcome of a later test.
        StandInBackend.reset();
    }

    @Test
    public void guestBooksOnThePagesAndTheAppStoresTheReservation() throws Exception {
        ready();
        ReserveDatas draft = draft("S01");
        // get() yields the opened screen; opening it is what makes the app post the draft, which
        // the shadow records.
        G2950_ReserveWebView web = openReservePage(draft).get();
        Browser browser = new Browser(web);
        // Only the suffix is compared, taken from the string resource, so the check does not
        // depend on the host part of the posted address.
        assertTrue(browser.shadow().postedUrl.endsWith(web.getString(R.string.reserveWebViewApiUrl_confirm)));
        // loadPosted replays the recorded POST and returns the page's HTML; for draft S01 it must
        // name the store and the car the draft carries.
        String confirm = browser.loadPosted();
        assertTrue(confirm, confirm.contains("新宿駅前店") && confirm.contains("コンパクトカーA"));
        String reservationNo = bookAsGuest(browser);

        // The page goes on to the restore address: the app fetches the booking named by the cookies and stores it.
        assertTrue(browser.navigate(browser.scriptTarget(), null));
        // The fetch and store happen off the test's thread, so the test polls until the number
        // appears locally instead of asserting at once.
        waitFor(() -> ReserveDatas.getReserveDatas(reservationNo) != null);
        ReserveDatas stored = ReserveDatas.getReserveDatas(reservationNo);
        assertEquals("S", stored.classCode);
        assertEquals("1301", stored.startStore);
        // Storing the booking also drops the in-progress draft kept under the "makingReserveData"
        // preference key.
        assertNull(ToyoRentaApplication.getPreference().getConfigValue("makingReserveData"));

        // The completion address closes the screen with result 1000 and clears the cookies.
        browser.navigate(browser.scriptTarget(), null);
        // Lets queued main-looper work run so that the screen's result and finish are in place
        // before they are read.
        idle();
        assertEquals(1000, shadowOf(web).getResultCode());
        assertTrue(web.isFinishing());
        // The cookies were set for the posted address, so asking for that address again shows
        // whether they were cleared.
        assertNull(CookieManager.getInstance().getCookie(browser.shadow().postedUrl));
    }

    /** Fills in the guest's details on the confirmation page and books; returns the reservation number shown. */
    static String bookAsGuest(Browser browser) throws Exception {
        // The keys must match the form's input names; submit fills those fields and presses the
        // button whose label is 予約する.
        Map<String, String> typed = new HashMap<>();
        typed.put("customerName", "鈴木 花子");
        typed.put("customerNameKana", "スズキ ハナコ");
        typed.put("tel", "090-1111-2222");
        typed.put("email", "hanako@example.com");
        assertTrue(browser.submit("予約する", typed));
        // Reads the number from the page text, e.g. "予約番号: 12345" gives group 1 = "12345"; the
        // assertion message prints the page if no match is found.
        Matcher no = Pattern.compile("予約番号: (\\d+)").matcher(browser.page);
        assertTrue(browser.page, no.find());
        return no.group(1);
    }

    @Test
    public void bookingPageTotalChargesTheClassesCarChoiceAndTheCoverageChosen() throws Exception {
        ready();
        // The coverage condition screen is driven first so that its choice is in place before the
        // draft is posted.
        Activity coverage = AppDriver.start(new Intent(ToyoRentaApplication.getContext(), G9342_ReserveConditionHokenActivity.class));
        ((View) coverage.findViewById(R.id.panel_hoken_ins2).findViewById(R.id.item_mark_radio)).performClick();
        // Leaving by the header's back button, not by a confirm button, is enough to keep the
        // chosen coverage.
        coverage.findViewById(R.id.appHeader_ManageTitle).findViewById(R.id.appHeader_btnBack).performClick();
        ReserveDatas draft = draft("S01");
        // Switching class and car away from S01's gives the W prices that the expected total below
        // is built from.
        draft.setClasses(MasterDataSync.findClassByCode("W"));
        draft.setCars(Cars.getCars("W01"));
        String page = new Browser(openReservePage(draft).get()).loadPosted();
        // W's Tokyo price for 24 hours 15950, W's car choice 2200 (its carAssignPriceText), 免責補償のみ 1100 for the day.
        assertTrue(page, page.contains("<th>合計（税込）</th><td>19250円</td>"));
    }

    @Test
    public void guestFindsTheBookingMadeOnThePagesByItsNumber() throws Exception {
        ready();
        Browser browser = new Browser(openReservePage(draft("S01")).get());
        // The page HTML is not needed here; loading it matters because it sets the cookies the
        // later submit and lookup depend on.
        browser.loadPosted();
        String reservationNo = bookAsGuest(browser);

        // The lookup form takes the number the pages gave.
        Activity others = ReservationPages.lookUp(reservationNo, "hanako@example.com").get();
        // The lookup answers asynchronously, so the test waits until a started activity is queued
        // before taking it.
        waitFor(() -> shadowOf(others).peekNextStartedActivity() != null);
        Intent next = shadowOf(others).getNextStartedActivity();
        assertEquals(G1200_ViewReservationWebView.class.getName(), next.getComponent().getClassName());
        // The reservation handed to the view screen in the RESERVE_DATA extra must carry the
        // number the pages gave.
        assertEquals(reservationNo, ((ReserveDatas) next.getSerializableExtra("RESERVE_DATA")).reservationNo);
    }

    @Test
    public void carSearchLinkOpensTheNativeSearchWithTheConditionsFromTheCookies() throws Exception {
        ready();
        ReserveDatas draft = draft("S01");
        // The draft posted to the page says two cars.
        draft.carCount = 2;
        G2950_ReserveWebView web = openReservePage(draft).get();
        Browser browser = new Browser(web);
        browser.loadPosted();
        // Changing the app's in-memory draft to one car means the 2 asserted below can only have
        // come back from the page's cookies.
        ToyoRentaApplication.getInstance().getReserveDatas().carCount = 1;

        // navigate offers the link's address to the app's WebViewClient, which intercepts it and
        // opens the native search.
        browser.navigate(browser.link("車種を選ぶ"), null);
        ShadowActivity.IntentForResult search = nextScreen(web);
        assertEquals(G2540_CarSearchAvailableActivity.class.getName(), search.intent.getComponent().getClassName());
        // 103 is the request code that routes the search's result back to this screen.
        assertEquals(103, search.requestCode);
        ReserveDatas restored = ToyoRentaApplication.getInstance().getReserveDatas();
        assertEquals(Integer.valueOf(2), restored.carCount);
        assertEquals("S01", restored.getCars().carCode);

        // Leaving the search without a choice posts the page again unchanged.
        shadowOf(web).receiveResult(search.intent, Activity.RESULT_CANCELED, null);
        // The cancelled result makes the screen post to the makeEmpty address rather than the
        // confirm address used on first opening.
        assertTrue(browser.shadow().postedUrl.endsWith(web.getString(R.string.reserveWebViewApiUrl_makeEmpty)));
        String again = browser.loadPosted();
        assertTrue(again, again.contains("予約内容の確認") && again.contains("コンパクトカーA"));
    }
}
