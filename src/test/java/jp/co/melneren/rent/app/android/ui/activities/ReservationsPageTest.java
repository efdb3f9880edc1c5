/*
 * Drives the reservation web page, G1200_ViewReservationWebView, under Robolectric with
 * ReservationPages.PostingWebView as the WebView shadow, so each page the app loads or posts comes
 * back as an HTML string that the tests search for links, forms and next addresses. Each test
 * reaches a page by one of three routes: the member's list, the guest lookup, or a new booking. It
 * then walks the site's pages in order, with every step parsing the HTML the step before returned.
 * Finally it checks what the app does when the site reaches an address the app intercepts: the
 * page's result code and extras, the stored ReserveDatas rows, and the screens started next.
 * StandInBackend keeps the server state for the whole test.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import static jp.co.melneren.rent.app.android.ui.activities.ReservationPages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import app.dialog.ApiErrorDialog;
import app.dialog.SingleButtonDialog;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import java.util.HashSet;
import java.util.Set;
import jp.co.melneren.rent.app.android.LaunchScreen.AppDriver;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import standin.backend.StandInBackend;

/** The reservation page: the site's pages in G1200_ViewReservationWebView and the app's intercepts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReservationPages.PostingWebView.class)
public class ReservationsPageTest {

    @After
    public void tearDown() {
        // Cancellations, changes and new bookings made here stay in the backend, so it is reset
        // after each test to give the next test the same seeded reservations.
        StandInBackend.reset();
    }

    @Test
    public void cancellingOnThePageCancelsTheReservationAndDeletesTheLocalCopy() throws Exception {
        // The page opens on the member's seeded reservation 10000000001, as the check on the first
        // loaded HTML shows.
        Activity page = ReservationPages.openMemberReservationPage();
        // The app posts the lookup; the site shows the member's reservation.
        String html = ReservationPages.loadPosted(page);
        // The whole HTML is the assertion message, so a failure prints the page that was actually
        // shown.
        assertTrue(html, html.contains("予約番号: 10000000001"));
        // link picks the anchor by its visible text, and follow loads it and returns the next
        // page, so these calls must run in the site's own order.
        html = ReservationPages.follow(page, ReservationPages.link(html, "予約を取り消す"));
        // submitForm posts the form on the cancel page, and the site answers with a page whose
        // next address is the cancelled one.
        html = ReservationPages.submitForm(page, html);
        // The site moves on to its "cancelled" address, which the app intercepts.
        ReservationPages.follow(page, ReservationPages.next(html));

        // The local row is removed only once the app has intercepted the cancelled address, so
        // this check has to come after the follow above.
        assertNull(ReserveDatas.getReserveDatas("10000000001"));
        assertEquals(998, shadowOf(page).getResultCode());
        assertTrue(shadowOf(page).getResultIntent().getBooleanExtra("Reserve_Delete", false));
        // The site no longer lists it among the member's reservations.
        Activity again = ReservationPages.openList(page);
        LinearLayout rows = again.findViewById(R.id.reserve_check_layout_Prepaid);
        // The rows layout is looked up first and then filled while follow waits up to 3000 ms;
        // zero children means neither a row nor its divider was added.
        AppDriver.follow(again, 3_000);
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void changingTheReturnStoreInTheAppChangesTheReservationOnTheSite() throws Exception {
        Activity page = ReservationPages.openMemberReservationPage();
        String html = ReservationPages.loadPosted(page);
        // The change link leads to a page that sets the cookies and next address the app acts on.
        html = ReservationPages.follow(page, ReservationPages.link(html, "予約を変更する"));
        // The site hands the reservation over in cookies and moves on to its confirm address: the app's change screen.
        ReservationPages.follow(page, ReservationPages.next(html));
        // nextScreen returns the activity started for a result, and 103 is the request code under
        // which the page later receives the change screen's answer.
        ShadowActivity.IntentForResult toChange = BookingScreens.nextScreen(page);
        assertEquals(103, toChange.requestCode);
        // AppDriver.start runs the started intent as a real activity, so the change screen's own
        // views and clicks can be used.
        Activity change = AppDriver.start(toChange.intent);
        assertEquals(G1210_ReserveConfirmPrimaryChangeActivity.class, change.getClass());
        // The change is sent with 変更する; the new-booking form's own controls stay hidden here.
        String screen = AppDriver.describe(change);
        // describe gives the screen's text, so each label being absent shows that the control is
        // not on this screen.
        for (String control : new String[] {"予約にすすむ", "この条件を保存する", "車種を選び直す", "詳しくはこちら"}) {
            assertFalse(screen, screen.contains(control));
        }

        // Pick another return store (the store list screen's answer) and confirm.
        View returnStore = change.findViewById(R.id.reserve_dropoff_layout).findViewById(R.id.row_root);
        // The label check makes sure the row found under reserve_dropoff_layout is the
        // return-store row before it is clicked.
        assertTrue(StoreScreens.texts(returnStore), StoreScreens.texts(returnStore).startsWith("返却店舗\n"));
        returnStore.performClick();
        ShadowActivity.IntentForResult toStores = BookingScreens.nextScreen(change);
        // Store 1302 comes from the stores the splash synced; get() throws if it is absent, which
        // fails the test here.
        Stores yaesu = SQLite.select().from(Stores.class).queryList().stream()
                .filter(s -> s.storeCode.equals("1302")).findFirst().get();
        // The store list screen is not run; instead its answer is delivered straight to the change
        // screen, with the chosen store under SELECTION_STORE.
        shadowOf(change).receiveResult(toStores.intent, Activity.RESULT_OK, new Intent().putExtra("SELECTION_STORE", yaesu));
        change.findViewById(R.id.text_change_button).performClick();
        // The change button may finish the screen asynchronously, so the test polls for finishing
        // before it reads the result code.
        waitUntil(change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());

        // Back on the page, the app posts the change to the site, which saves it and moves on to "changed".
        shadowOf(page).receiveResult(toChange.intent, Activity.RESULT_OK, shadowOf(change).getResultIntent());
        // Handing the change screen's result back to the page makes the page post the change, and
        // loadPosted returns the site's answer to that post.
        html = ReservationPages.loadPosted(page);
        // The site's answer names the newly chosen return store.
        assertTrue(html, html.contains("東京駅八重洲口店"));
        // Following next hits the intercepted changed address. The app's fetch of the changed
        // reservation runs after that, which is why the test polls the stored returnStore instead
        // of checking it at once.
        ReservationPages.follow(page, ReservationPages.next(html));
        // The app then fetches the changed reservation and stores it.
        waitUntil(() -> "1302".equals(ReserveDatas.getReserveDatas("10000000001").returnStore));
    }
    @Test
    public void memberWithTwoBookingsFromOneAreaOpensEachFromTheList() throws Exception {
        // Each test launches the app afresh, and the booking below is made as the logged-in
        // member.
        Activity activity = AppDriver.launch();
        ReservationPages.logIn(activity);
        // A second upcoming booking from 新宿駅前店, the store of the member's seeded one, made on the pages.
        Activity web = BookingScreens.openReservePage(BookingScreens.draft("S01")).get();
        // Submitting the posted booking form saves a second reservation on the backend, and the
        // answer page shows its number.
        String booked = ReservationPages.submitForm(web, ReservationPages.loadPosted(web));
        assertTrue(booked, booked.contains("予約番号: "));

        Activity list = ReservationPages.openList(activity);
        LinearLayout rows = list.findViewById(R.id.reserve_check_layout_Prepaid);
        waitUntil(() -> rows.getChildCount() == 4); // two rows, each with its divider
        ReservationPages.waitUntilOpenable(list);
        Set<String> opened = new HashSet<>();
        // Rows sit at even indexes 0 and 2, with the dividers at 1 and 3.
        for (int row = 0; row < 4; row += 2) {
            rows.getChildAt(row).performClick();
            // getNextStartedActivity consumes each started intent, so every pass through the loop
            // opens the intent from the row it just clicked.
            Activity page = AppDriver.start(shadowOf(list).getNextStartedActivity());
            String number = ((ReserveDatas) page.getIntent().getSerializableExtra("RESERVE_DATA")).reservationNo;
            String html = ReservationPages.loadPosted(page);
            assertTrue(html, html.contains("予約番号: " + number));
            opened.add(number);
        }
        // Two distinct numbers show that the rows open different reservations, not the same one
        // twice.
        assertEquals(2, opened.size());
    }

    @Test
    public void guestCancelsOnThePageAndALaterLookupOnlySaysItIsCancelled() throws Exception {
        // The pages run as on a device: the lookup stops while the page is shown and resumes when it closes.
        ActivityController<G1110_ReserveCheckOthersActivity> lookup = ReservationPages.lookUp("30000000001", "guest2@example.com");
        Activity others = lookup.get();
        // The lookup fetch is asynchronous, so the test waits until it has started the page.
        waitUntil(() -> shadowOf(others).peekNextStartedActivity() != null);
        // The page is built from the lookup's started intent and set up before the lookup is
        // paused and stopped, which is the order a device uses when a new screen covers the old
        // one.
        ActivityController<G1200_ViewReservationWebView> pageControl = Robolectric.buildActivity(
                G1200_ViewReservationWebView.class, shadowOf(others).getNextStartedActivity()).setup();
        lookup.pause().stop();
        Activity page = pageControl.get();
        String html = ReservationPages.loadPosted(page);
        assertTrue(html, html.contains("予約番号: 30000000001"));
        html = ReservationPages.follow(page, ReservationPages.link(html, "予約を取り消す"));
        html = ReservationPages.submitForm(page, html);
        html = ReservationPages.follow(page, ReservationPages.next(html));
        // The cancelled result code is already set before the close link is followed.
        assertEquals(998, shadowOf(page).getResultCode());
        // The site's close link ends the page.
        ReservationPages.follow(page, ReservationPages.link(html, "閉じる"));
        // Following the close link finishes the page, which the test polls for.
        waitUntil(page::isFinishing);
        // The page pauses, then the lookup restarts and resumes, and only then is the page stopped
        // and destroyed, as on a device when a screen closes.
        pageControl.pause();
        lookup.restart().resume();
        pageControl.stop().destroy();

        View lookUpButton = others.findViewById(R.id.others_check_button_layout);
        // texts joins the view's texts, each followed by a newline, so this confirms that the
        // button found is the lookup button.
        assertEquals("予約を照会する\n", StoreScreens.texts(lookUpButton));
        // Looking up the now-cancelled reservation again must give only the cancel message, shown
        // in an ApiErrorDialog tagged with its class name and read as a SingleButtonDialog.
        lookUpButton.performClick();
        FragmentManager fragments = ((AppCompatActivity) others).getSupportFragmentManager();
        waitUntil(() -> fragments.findFragmentByTag(ApiErrorDialog.class.getName()) != null);
        SingleButtonDialog message = (SingleButtonDialog) fragments.findFragmentByTag(ApiErrorDialog.class.getName());
        assertEquals(others.getString(R.string.reserve_check_others_cancel_message), message.message);
        // No page is opened for the cancelled reservation.
        assertNull(shadowOf(others).getNextStartedActivity());
    }

    @Test
    public void aFullReservationNumberCanBeOverwrittenWithAnother() throws Exception {
        Activity activity = AppDriver.launch();
        // The lookup screen is started directly, without any lookup, because only its number field
        // is tested.
        Activity others = Robolectric.buildActivity(G1110_ReserveCheckOthersActivity.class,
                new Intent(activity, G1110_ReserveCheckOthersActivity.class)).setup().get();
        EditText number = others.findViewById(R.id.input_reserve_number).findViewById(R.id.editText);
        // The field first holds a full eleven-digit number.
        number.setText("30000000002");
        number.selectAll();
        // Committing text over a selection through an input connection, as a keyboard does, must
        // replace the whole selection even though the field is already full.
        number.onCreateInputConnection(new EditorInfo()).commitText("30000000001", 1);
        assertEquals("30000000001", number.getText().toString());
    }
}
