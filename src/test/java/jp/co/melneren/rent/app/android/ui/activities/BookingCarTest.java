/*
 * Tests the screens G2150 opens when a class has no free car or cannot be reserved, as well as car
 * details and the pacemaker notice. Each test first calls ready and draft("S01") from
 * BookingScreens to put a booking in place. openForClass then builds the screen directly, with
 * class S in the shared booking and as the CAR_CLASS_CODE extra, and waits for the screen's stock
 * answer. row finds a list row by the start of its title, so tests can pick a car by name.
 * Outcomes are read from the Robolectric shadow: the result code and SELECTED_CAR_DATA extra, or
 * the next Intent started.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.draft;
import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.idle;
import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.nextScreen;
import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.ready;
import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;
import jp.co.melneren.rent.app.android.LaunchScreen.AppDriver;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.backend.StandInBackend;

/** Car unavailable and car details / pacemaker notice. */
@RunWith(RobolectricTestRunner.class)
public class BookingCarTest {

    @After
    public void tearDown() {
        StandInBackend.reset();
    }

    /** Started as G2150 does (openNothingScreen / openCannotReserve): the class in the booking, its code as extra. */
    static <T extends Activity> T openForClass(Class<T> screen) throws Exception {
        // The class goes into the shared booking before the Activity is built, because the Intent
        // carries only its code.
        ToyoRentaApplication.getInstance().getReserveDatas().setClasses(MasterDataSync.findClassByCode("S"));
        Intent intent = new Intent(ToyoRentaApplication.getContext(), screen).putExtra("CAR_CLASS_CODE", "S");
        // setup() runs create, start and resume, so the screen has sent its stock request by the
        // time it returns.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // The stock call answers into the booking.
        waitFor(() -> ToyoRentaApplication.getInstance().getReserveDatas().requestReserveFlg != null);
        idle();
        return activity;
    }

    /** The row of the list whose name starts with the given text. */
    static View row(ViewGroup list, String name) {
        // Scans only the list's current child views, so a row not laid out yet is not found.
        // Children without a title_message view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.title_message);
            if (title != null && title.getText().toString().startsWith(name)) {
                return list.getChildAt(i);
            }
        }
        // When no row matches, the test fails with the searched name as the message.
        throw new AssertionError(name);
    }

    @Test
    public void nothingScreenReturnsTheCarTheUserPicked() throws Exception {
        ready();
        draft("S01");
        G2161_NothingActivity nothing = openForClass(G2161_NothingActivity.class);
        View second = row(nothing.findViewById(R.id.car_list), "コンパクトカーB");
        // Tapping the second car's title selects it, so the button returns S02 rather than the
        // draft's S01.
        second.findViewById(R.id.title_message).performClick();
        View same = nothing.findViewById(R.id.view_fix_button_same_title).findViewById(R.id.fix_button_frame);
        assertEquals("車種の選択\n同じ車種で予約する\n", StoreScreens.texts(same));
        same.performClick();

        assertEquals(2, shadowOf(nothing).getResultCode());
        assertEquals("S02", ((Cars) shadowOf(nothing).getResultIntent().getSerializableExtra("SELECTED_CAR_DATA")).carCode);
        // The screen finishes after setting its result, handing control back to whichever screen
        // started it.
        assertTrue(nothing.isFinishing());
    }

    @Test
    public void nothingScreenReturnsTheCarWhoseSwitchTheUserTapped() throws Exception {
        ready();
        draft("S01");
        G2161_NothingActivity nothing = openForClass(G2161_NothingActivity.class);
        ToggleButton toggle = row(nothing.findViewById(R.id.car_list), "コンパクトカーB").findViewById(R.id.cell_toggle_switch);
        // Toggling the row's switch selects that car just as tapping its title does, so the same
        // S02 comes back.
        toggle.performClick();
        assertTrue(toggle.isChecked());
        nothing.findViewById(R.id.view_fix_button_same_title).findViewById(R.id.fix_button_frame).performClick();

        assertEquals(2, shadowOf(nothing).getResultCode());
        assertEquals("S02", ((Cars) shadowOf(nothing).getResultIntent().getSerializableExtra("SELECTED_CAR_DATA")).carCode);
    }

    @Test
    public void cannotReserveScreenDialsTheCallCentre() throws Exception {
        ready();
        draft("S01");
        G2165_CannotReserveActivity cannot = openForClass(G2165_CannotReserveActivity.class);
        cannot.findViewById(R.id.view_fix_button_no_car_call).performClick();
        View panel = cannot.findViewById(R.id.g2165_dial_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The number the panel shows comes from a string resource, so the test does not depend on
        // its value.
        String number = cannot.getString(R.string.g2165_call_telehone_use_phone);
        assertTrue(((TextView) panel.findViewById(R.id.panel_message)).getText().toString().contains(number));

        panel.findViewById(R.id.g2165_call_button).performClick();
        Intent dial = shadowOf(cannot).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The expected URI strips every hyphen and any tel: prefix from the resource, then adds a
        // single tel: back.
        assertEquals("tel:" + number.replace("-", "").replace("tel:", ""), dial.getData().toString());
    }

    @Test
    public void carDetailsShowTheSpecsTheServerSends() throws Exception {
        ready();
        draft("S01");
        G2165_CannotReserveActivity cannot = openForClass(G2165_CannotReserveActivity.class);
        row(cannot.findViewById(R.id.g2165_car_list), "コンパクトカーA").findViewById(R.id.details_button).performClick();
        // nextScreen returns the Intent together with its request code, so the details screen is
        // started for a result.
        Intent details = nextScreen(cannot).intent;
        assertEquals(G2560_CarDetailActivity.class.getName(), details.getComponent().getClassName());

        Activity detail = AppDriver.start(details);
        // The body view becomes visible once the car's specs have been filled in; describe then
        // reads the text of the whole screen.
        waitFor(() -> detail.findViewById(R.id.body).getVisibility() == View.VISIBLE);
        String screen = AppDriver.describe(detail);
        assertTrue(screen, screen.contains("乗車定員") && screen.contains("5名") && screen.contains("コンパクトカーA"));
    }

    @Test
    public void pacemakerNoteOpensTheNoticeWhichClosesFromItsArrow() throws Exception {
        ready();
        draft("S01");
        G2161_NothingActivity nothing = openForClass(G2161_NothingActivity.class);
        nothing.findViewById(R.id.table_subtitle_row_note).performClick();
        Intent notice = nextScreen(nothing).intent;
        assertEquals(G2170_PaceMakerNoticeActivity.class.getName(), notice.getComponent().getClassName());

        Activity page = AppDriver.start(notice);
        // The arrow in the header panel closes the notice by finishing it; no result is checked.
        page.findViewById(R.id.header_panel).findViewById(R.id.header_title_arrow).performClick();
        assertTrue(page.isFinishing());
    }
}
