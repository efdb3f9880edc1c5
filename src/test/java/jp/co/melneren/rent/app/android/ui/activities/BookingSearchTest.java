/*
 * Drives the reservation hub and the screens it opens, under Robolectric. Helpers launch the app
 * twice to reach the hub as a returning user. Child screens are handled in one of two ways:
 * started through AppDriver with their finished result handed back by deliver, or skipped by
 * answering the hub's request directly with receiveResult. Backend calls answer on other threads,
 * so idle, next and dialogSaying interleave looper steps with real sleeps and give up after a
 * bounded number of rounds. Tests that move AppDriver.japan to a fixed time of day get it set back
 * to Asia/Tokyo after each test, along with StandInBackend.reset().
 */
package jp.co.melneren.rent.app.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.dialog.ReservationChangeDialog;
import androidx.viewpager2.widget.ViewPager2;
import app.dialog.SingleButtonDialog;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import jp.co.melneren.rent.app.android.LaunchScreen.AppDriver;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2010_Calendar;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2010_Time;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.backend.StandInBackend;

/** Reservation search: the reserve hub, its two forms, date, condition and count pickers. */
@RunWith(RobolectricTestRunner.class)
public class BookingSearchTest {

    @After
    public void tearDown() {
        // Runs after every test, so a clock moved with japanAt in one test does not shift the
        // clock seen by the next.
        StandInBackend.reset();
        AppDriver.japan = TimeZone.getTimeZone("Asia/Tokyo");
    }

    /** The reserve hub as a returning user reaches it. */
    static Activity hub() throws Exception {
        // The first launch passes the first-run flow. With the flag cleared, the second launch
        // opens the hub, which is returned.
        AppDriver.launch();
        ToyoRentaApplication.getPreference().setFirstLaunch(false);
        return AppDriver.launch();
    }

    static void page(Activity hub, int page) throws Exception {
        ((ViewPager2) hub.findViewById(R.id.view_pager2)).setCurrentItem(page, false);
        idle(500);
    }

    static void idle(long ms) throws Exception {
        // Runs rounds of 100 ms looper time, each with a 50 ms real sleep. ms is taken in 100 ms
        // steps rounded up, so 250 runs three rounds and 0 runs none.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Waits (backend calls run in the background) until the screen starts another one. */
    static Intent next(Activity activity) throws Exception {
        // Runs up to 150 rounds, about 7.5 s of real sleep. Returns null on timeout, so callers
        // can assert with the screen's text as the failure message.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Hands the result the child finished with back to the screen that started it. */
    static void deliver(Activity parent, Intent request, Activity child) throws Exception {
        // Only a finishing child has set the result its parent would get. receiveResult then calls
        // the parent's onActivityResult with the child's code and intent.
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle(300);
    }

    /** Answers the store picker the form opened with the given seed store. */
    static void pickStore(Activity hub, View button, String storeCode) throws Exception {
        button.performClick();
        // The click must start the store picker immediately. The picker itself never runs: its
        // RESULT_OK answer is built here from the seed store.
        Intent request = shadowOf(hub).getNextStartedActivity();
        assertEquals(G2020_SelectStore.class.getName(), request.getComponent().getClassName());
        Stores store = new Stores().getStore(storeCode, "13");
        shadowOf(hub).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SELECTION_STORE", store));
        idle(300);
    }

    static Classes seedClass(String code) {
        // Scans every Classes row in turn and returns null when no row has that code.
        for (Classes c : SQLite.select().from(Classes.class).queryList()) {
            if (code.equals(c.classCode)) {
                return c;
            }
        }
        return null;
    }

    /** Waits for a one-button dialog with that message. */
    static SingleButtonDialog dialogSaying(Activity activity, String message) throws Exception {
        // Runs up to 100 rounds of idle(100), one looper step each. The message must match
        // exactly; returns null if no such dialog appears.
        for (int i = 0; i < 100; i++) {
            idle(100);
            for (Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
                if (f instanceof SingleButtonDialog && message.equals(((SingleButtonDialog) f).message)) {
                    return (SingleButtonDialog) f;
                }
            }
        }
        return null;
    }

    static String texts(Activity activity) {
        return AppDriver.describe(activity);
    }

    /** The calendar's departure or return row, which shows its date and time. */
    static View dateRow(Activity calendar, int id) {
        View row = calendar.findViewById(id);
        // The row must read as a four-digit year with slash-separated month and day, then
        // hour:minute, each line ending in a newline. This keeps clicks off a row that shows
        // something else.
        String shown = StoreScreens.texts(row);
        assertTrue(shown, shown.matches("\\d{4}/\\d{1,2}/\\d{1,2}\n\\d{1,2}:\\d{2}\n"));
        return row;
    }

    static View withText(View view, String text) {
        // Searches depth-first in child order and returns the first TextView whose text equals the
        // string exactly, or null if there is none.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** B2 up to its result: page 1 with Shinjuku chosen, "予約にすすむ" pressed; returns the stock-by-class screen. */
    static Activity quickReservation(Activity hub) throws Exception {
        // Pickup store 1301 is chosen first, so the form passes its store check and starts the
        // next screen.
        pickStore(hub, hub.findViewById(R.id.pickup_store), "1301");
        hub.findViewById(R.id.make_reserve).performClick();
        Intent intent = next(hub);
        // On timeout the hub's text becomes the failure message, showing any dialog or callout
        // that stopped the flow.
        assertNotNull(texts(hub), intent);
        return AppDriver.start(intent);
    }

    @Test
    public void hubOpensOnStoreSelectionAndPushTargetPageOpensAnother() throws Exception {
        Activity hub = hub();
        // A returning user's hub opens on page 1, which holds the store choice.
        assertEquals(1, ((ViewPager2) hub.findViewById(R.id.view_pager2)).getCurrentItem());
        assertTrue(texts(hub), texts(hub).contains("店舗を選択"));

        // A push can ask for another page; here page 2, which shows the departure store row.
        Intent push = new Intent(hub, G2000_ReserveActivity.class).putExtra("TARGET_PAGE ", 2);
        Activity reserve = AppDriver.start(push);
        idle(1000);
        assertEquals(2, ((ViewPager2) reserve.findViewById(R.id.view_pager2)).getCurrentItem());
        assertTrue(texts(reserve), texts(reserve).contains("出発店舗"));
    }

    @Test
    public void reserveHereFromAStorePrefillsBothStoresOfTheQuickForm() throws Exception {
        Activity hub = hub();
        Stores store = new Stores().getStore("1302", "13");
        // Starting the hub with a SELECTION_STORE extra fills both the pickup and the return field
        // with that store's name.
        Activity reserve = AppDriver.start(new Intent(hub, G2000_ReserveActivity.class).putExtra("SELECTION_STORE", store));
        idle(1000);
        assertEquals("東京駅八重洲口店", ((TextView) reserve.findViewById(R.id.select_date_start)).getText().toString());
        assertEquals("東京駅八重洲口店", ((TextView) reserve.findViewById(R.id.select_date_end)).getText().toString());
    }

    @Test
    public void quickReservationChecksTheStoreAndOpensStockByClass() throws Exception {
        Activity hub = hub();
        Activity stock = quickReservation(hub);
        assertTrue(stock.toString(), stock instanceof G2150_CarClassActivity);
        // The stock screen receives IS_FROM_G2100 as true and CAR_CLASS_PARAMS as "1". The chosen
        // store becomes startStore of the application's current booking.
        assertTrue(stock.getIntent().getBooleanExtra("IS_FROM_G2100", false));
        assertEquals("1", stock.getIntent().getStringExtra("CAR_CLASS_PARAMS"));
        assertEquals("1301", ToyoRentaApplication.getInstance().getReserveDatas().startStore);
    }

    @Test
    public void quickReservationWithoutStorePointsToTheStoreChoice() throws Exception {
        Activity hub = hub();
        // With no store chosen, the button only shows availableStoreCallout and starts nothing.
        hub.findViewById(R.id.make_reserve).performClick();
        idle(500);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.availableStoreCallout).getVisibility());
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void quickReservationToAStoreThatTakesNoOneWayReturnsStopsWithTheOneWayMessage() throws Exception {
        Activity hub = hub();
        // The page's first-visit notice holds the dialog slot until the user closes it.
        dialogSaying(hub, hub.getString(R.string.msg_match_memory_allay)).getDialog().findViewById(R.id.button).performClick();
        idle(300);
        pickStore(hub, hub.findViewById(R.id.pickup_store), "1301");
        // Pickup 1301 with return 1303 makes the button show the msg_one_way dialog instead of
        // starting the next screen.
        pickStore(hub, hub.findViewById(R.id.dropoff_store), "1303");
        hub.findViewById(R.id.make_reserve).performClick();
        assertNotNull(dialogSaying(hub, hub.getString(R.string.msg_one_way)));
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void quickReservationOutsideOpeningHoursShowsTheStoresHours() throws Exception {
        Activity hub = hub();
        // No idle follows this click; the idle inside pickStore runs the dismissal.
        dialogSaying(hub, hub.getString(R.string.msg_match_memory_allay)).getDialog().findViewById(R.id.button).performClick();
        pickStore(hub, hub.findViewById(R.id.pickup_store), "1301");
        hub.findViewById(R.id.select_date).performClick();
        Intent calendarRequest = shadowOf(hub).getNextStartedActivity();
        Activity calendar = AppDriver.start(calendarRequest);
        dateRow(calendar, R.id.layout_top).performClick();
        Intent timeRequest = shadowOf(calendar).getNextStartedActivity();
        Activity time = AppDriver.start(timeRequest);
        // 7:00 is chosen as the departure, and the calendar then hands it to the hub.
        withText(time.getWindow().getDecorView(), "7:00").performClick();
        time.findViewById(R.id.cars_time_change).performClick();
        deliver(calendar, timeRequest, time);
        calendar.findViewById(R.id.search_cars_button).performClick();
        deliver(hub, calendarRequest, calendar);

        hub.findViewById(R.id.make_reserve).performClick();
        // The hours dialog is found by its fragment tag. waitFor keeps stepping the looper while
        // the store check answers in the background.
        BookingScreens.waitFor(() -> MemberTest.dialog(hub, "showStoreDetailDialog") != null);
        SingleButtonDialog hours = (SingleButtonDialog) MemberTest.dialog(hub, "showStoreDetailDialog");
        assertEquals("ご指定のご出発日時は、休業期間もしくは営業時間外です。", hours.title);
        // The message begins with the store's name followed by the dialog_store_detail_dates_body
        // text.
        assertTrue(hours.message, hours.message.startsWith("新宿駅前店" + hub.getString(R.string.dialog_store_detail_dates_body)));
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void quickReservationWithADepartureEarlierTodayShowsTheStoresHoursAndTheFormStays() throws Exception {
        // The device's clock at noon, at most 3 hours ahead of Japan's: 8:00 today has passed there and at the backend.
        AppDriver.japan = AppDriver.japanAt(12, 0);
        Activity hub = hub();
        pickStore(hub, hub.findViewById(R.id.pickup_store), "1302");
        // The form holds a departure chosen before 8:00 (the calendar takes none that has passed).
        hub.findViewById(R.id.select_date).performClick();
        // Start is today at 8:00 by the device clock. End is cloned from it, so it also keeps
        // minute 0, and is then moved to 10:00 on the next day.
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 8);
        start.set(Calendar.MINUTE, 0);
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DATE, 1);
        end.set(Calendar.HOUR_OF_DAY, 10);
        // The calendar is never run: its request is answered directly with the PICKUP_DATE and
        // RETURN_DATE extras.
        shadowOf(hub).receiveResult(shadowOf(hub).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("PICKUP_DATE", start).putExtra("RETURN_DATE", end));
        idle(300);

        hub.findViewById(R.id.make_reserve).performClick();
        BookingScreens.waitFor(() -> MemberTest.dialog(hub, "hacchakuLimitFragment") != null);
        // The limit dialog comes up showing, and the hub neither starts another screen nor closes.
        ReservationChangeDialog limit = (ReservationChangeDialog) MemberTest.dialog(hub, "hacchakuLimitFragment");
        assertTrue(limit.getDialog().isShowing());
        // The departure side lists the store's times.
        assertNotNull(((RecyclerView) limit.getDialog().findViewById(R.id.start_list)).getAdapter());
        assertNull(shadowOf(hub).getNextStartedActivity());
        assertFalse(hub.isFinishing());
    }

    @Test
    public void calendarAndTimePickerChangeTheQuickFormsDates() throws Exception {
        Activity hub = hub();
        hub.findViewById(R.id.select_date).performClick();
        Intent calendarRequest = shadowOf(hub).getNextStartedActivity();
        Activity calendar = AppDriver.start(calendarRequest);
        assertTrue(calendar instanceof G2010_Calendar);

        dateRow(calendar, R.id.layout_top).performClick();
        Intent timeRequest = shadowOf(calendar).getNextStartedActivity();
        Activity time = AppDriver.start(timeRequest);
        assertTrue(time instanceof G2010_Time);
        // 12:30 is chosen for the departure row.
        withText(time.getWindow().getDecorView(), "12:30").performClick();
        time.findViewById(R.id.cars_time_change).performClick();
        deliver(calendar, timeRequest, time);

        // Search closes the calendar, and its result goes back to the hub, whose text must then
        // show the new time.
        calendar.findViewById(R.id.search_cars_button).performClick();
        deliver(hub, calendarRequest, calendar);
        String shown = texts(hub);
        assertTrue(shown, shown.contains("12:30"));
        assertTrue(shown, shown.contains("18:00"));
    }

    @Test
    public void returnTimeBeforePickupIsRefusedByTheCalendar() throws Exception {
        AppDriver.japan = AppDriver.japanAt(12, 0);
        Activity hub = hub();
        hub.findViewById(R.id.select_date).performClick();
        Intent calendarRequest = shadowOf(hub).getNextStartedActivity();
        Activity calendar = AppDriver.start(calendarRequest);
        // layout_bottom is the return row. Choosing 9:00 there makes search show
        // dialog_message_period and keeps the calendar open.
        dateRow(calendar, R.id.layout_bottom).performClick();
        Intent timeRequest = shadowOf(calendar).getNextStartedActivity();
        Activity time = AppDriver.start(timeRequest);
        withText(time.getWindow().getDecorView(), "9:00").performClick();
        time.findViewById(R.id.cars_time_change).performClick();
        deliver(calendar, timeRequest, time);

        calendar.findViewById(R.id.search_cars_button).performClick();
        assertNotNull(dialogSaying(calendar, calendar.getString(R.string.dialog_message_period)));
        assertFalse(calendar.isFinishing());
    }

    @Test
    public void calendarShowsEveryDayOfEachMonthWhenWeeksStartOnMonday() throws Exception {
        Locale locale = Locale.getDefault();
        // Locale.FRANCE starts weeks on Monday. The previous default is restored in finally so
        // later tests keep their locale.
        Locale.setDefault(Locale.FRANCE);
        try {
            Activity hub = hub();
            hub.findViewById(R.id.select_date).performClick();
            Activity calendar = AppDriver.start(shadowOf(hub).getNextStartedActivity());
            ListView months = calendar.findViewById(R.id.calendar_list);
            // The list shows eight months besides its footers. Each month's view must contain
            // every day number from 1 to that month's length, for example 1 to 29 for a leap-year
            // February.
            assertEquals(8, months.getCount() - months.getFooterViewsCount());
            for (int i = 0; i < 8; i++) {
                Calendar month = (Calendar) months.getItemAtPosition(i);
                // getView with a null convertView builds a fresh row, so the check does not depend
                // on recycled views.
                View shown = months.getAdapter().getView(i, null, months);
                for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
                    assertNotNull(StoreScreens.texts(shown), withText(shown, String.valueOf(day)));
                }
            }
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void savingTheDetailedSearchWithoutLoginKeepsItOnTheDevice() throws Exception {
        Activity hub = hub();
        // Page 2 holds the detailed search form.
        page(hub, 2);
        pickStore(hub, hub.findViewById(R.id.row_store), "1301");
        // Saving without login adds exactly one query to ReserveDatas.getSaveQuery and shows
        // row_save_query_dialog.
        hub.findViewById(R.id.row_bottom_reserve_button).performClick();
        idle(300);
        List<ReserveDatas> saved = ReserveDatas.getSaveQuery();
        assertEquals(1, saved.size());
        assertEquals("1301", saved.get(0).startStore);
        assertEquals(View.VISIBLE, hub.findViewById(R.id.row_save_query_dialog).getVisibility());
    }

    @Test
    public void detailedSearchWithoutLoginAsksForLogin() throws Exception {
        Activity hub = hub();
        page(hub, 2);
        pickStore(hub, hub.findViewById(R.id.row_store), "1301");
        // The car comes back from the car-type screens as G2550 returns it.
        hub.findViewById(R.id.row_car_type).performClick();
        Intent carRequest = shadowOf(hub).getNextStartedActivity();
        assertEquals(G2510_CarTypeActivity.class.getName(), carRequest.getComponent().getClassName());
        // The result has code 2, car S01 and class S from the seed data. The row must then show
        // that car's name.
        shadowOf(hub).receiveResult(carRequest, 2, new Intent().putExtra("SELECTED_CAR_DATA", Cars.getCars("S01"))
                .putExtra("SELECTION_CLASSES", seedClass("S")));
        idle(300);
        assertTrue(texts(hub), texts(hub).contains("コンパクトカーA"));

        hub.findViewById(R.id.row_reserve_button).performClick();
        // Reserving while logged out starts G2910_LoginActivity only after a background call, so
        // next waits for it.
        Intent login = next(hub);
        assertNotNull(texts(hub), login);
        assertEquals(G2910_LoginActivity.class.getName(), login.getComponent().getClassName());
    }
}
