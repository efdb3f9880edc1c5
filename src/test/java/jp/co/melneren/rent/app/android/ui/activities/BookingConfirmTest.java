/*
 * Tests the confirmation step and the login reached from it. openConfirm builds G2900 with
 * IS_FROM_G2160 set, as the car screen does, after ready and draft have put an S01 booking in
 * place, and type fills an input cell's EditText. In the main flow, confirm shows the store and
 * car and saves the draft in preferences. Submitting while signed out starts G2910 with request
 * code 301, and the login signs in and starts the linking screen. The linking result closes login,
 * and the login result makes confirm start the reservation web view. Two more tests cover
 * reopening the saved draft on the next launch and a rejected login.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.draft;
import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.idle;
import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.nextScreen;
import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.ready;
import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import app.dialog.SingleButtonDialog;
import java.util.ArrayList;
import java.util.List;
import jp.co.melneren.rent.app.android.LaunchScreen.AppDriver;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import standin.backend.StandInBackend;

/** Booking: confirm the selection and log in within the booking. */
@RunWith(RobolectricTestRunner.class)
public class BookingConfirmTest {

    @After
    public void tearDown() {
        StandInBackend.reset();
    }

    static G2900_ReserveConfirmActivity openConfirm() throws Exception {
        Intent intent = new Intent(ToyoRentaApplication.getContext(), G2900_ReserveConfirmActivity.class);
        intent.putExtra("IS_FROM_G2160", true);
        return Robolectric.buildActivity(G2900_ReserveConfirmActivity.class, intent).setup().get();
    }

    static void type(Activity activity, int cellId, String text) {
        ((EditText) activity.findViewById(cellId).findViewById(R.id.editText)).setText(text);
    }

    @Test
    public void confirmShowsTheSelectionAndSubmitWhileLoggedOutAsksForLogin() throws Exception {
        ready();
        draft("S01");
        G2900_ReserveConfirmActivity confirm = openConfirm();
        String screen = AppDriver.describe(confirm);
        assertTrue(screen, screen.contains("新宿駅前店") && screen.contains("コンパクトカーA"));
        // The draft is kept for a later launch.
        assertTrue(ToyoRentaApplication.getPreference().getConfigValue("makingReserveData").contains("S01"));

        confirm.findViewById(R.id.submit_btn).performClick();
        ShadowActivity.IntentForResult next = nextScreen(confirm);
        assertEquals(G2910_LoginActivity.class.getName(), next.intent.getComponent().getClassName());
        // Login is started for request code 301; the third test answers it through receiveResult
        // with the same Intent.
        assertEquals(301, next.requestCode);
        // The whole booking goes to the login screen as a serialized RESERVE_DATA extra.
        assertEquals("1301", ((ReserveDatas) next.intent.getSerializableExtra("RESERVE_DATA")).startStore);
    }

    @Test
    public void savedDraftReopensTheConfirmScreenOnTheNextLaunchAndCancelDropsIt() throws Exception {
        ready();
        draft("S01");
        // Opening the confirmation screen only serves to save the draft; the Activity itself is
        // not used afterwards.
        openConfirm();
        // The next launch: the splash opens the reserve screen and, on top of it, the saved booking.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(ToyoRentaApplication.getContext(), G0000_SplashActivity.class);
        Activity splash = AppDriver.start(main);
        List<String> started = new ArrayList<>();
        Intent comeBack = null;
        // Polls up to 400 rounds of idle plus 50 ms sleeps, about 20 seconds, because the splash
        // starts its screens after background work. Every started Intent is recorded so a failure
        // message lists them all.
        for (int i = 0; i < 400 && comeBack == null; i++) {
            idle();
            Thread.sleep(50);
            for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
                started.add(String.valueOf(next.getComponent()));
                // The Intent carrying isComeBack is the one that reopens the saved booking; once
                // it is found the outer loop stops.
                comeBack = next.getBooleanExtra("isComeBack", false) ? next : comeBack;
            }
        }
        assertNotNull(started.toString(), comeBack);
        // The reserve hub must also have been started, below the restored confirmation screen.
        assertTrue(started.toString(), started.toString().contains("G2000_ReserveActivity"));
        Activity activity = AppDriver.start(comeBack);
        assertTrue(activity.toString(), activity instanceof G2900_ReserveConfirmActivity);

        activity.findViewById(R.id.right_btn).performClick();
        // right_btn opens the cancel modal, and its OK finishes the screen with result code 3 and
        // removes the saved draft, so a later launch has nothing to restore.
        activity.findViewById(R.id.cancel_modal).findViewById(R.id.modal_ok_btn).performClick();
        assertEquals(3, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        assertNull(ToyoRentaApplication.getPreference().getConfigValue("makingReserveData"));
    }

    @Test
    public void loginWithinBookingSignsInAndGoesOnToTheReservationPage() throws Exception {
        ready();
        ReserveDatas draft = draft("S01");
        G2900_ReserveConfirmActivity confirm = openConfirm();
        confirm.findViewById(R.id.submit_btn).performClick();
        Intent loginIntent = nextScreen(confirm).intent;
        G2910_LoginActivity login = Robolectric.buildActivity(G2910_LoginActivity.class, loginIntent).setup().get();

        type(login, R.id.g2910_fragEmail, "member1");
        type(login, R.id.g2910_fragPassword, "Passw0rd1");
        login.findViewById(R.id.g2910_btnLogin).performClick();
        // The login id and the member's name are checked together, so the test goes on only after
        // the member data has loaded as well.
        waitFor(() -> ToyoRentaApplication.getPreference().getLoginId() != null
                && ToyoRentaApplication.getInstance().getUserData().userName1 != null);
        idle();
        // Signing in as member1 stores 100001 as the login id.
        assertEquals("100001", ToyoRentaApplication.getPreference().getLoginId());
        Intent linking = nextScreen(login).intent;
        assertEquals(LinkingIdControlActivity.class.getName(), linking.getComponent().getClassName());

        // The linking screen reports the member linked; the login screen closes and the booking goes on.
        Intent linked = new Intent().putExtra("LINKING_ID_CONTROL_RESULT_TYPE",
                LinkingIdControlActivity.ControlResult.ControlLinkIdSucceeded);
        // receiveResult calls the login screen's onActivityResult with the request code that
        // linking Intent was started with.
        shadowOf(login).receiveResult(linking, Activity.RESULT_OK, linked);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        // The login result carries no data; the confirmation screen acts on RESULT_OK alone and
        // then starts the web view.
        shadowOf(confirm).receiveResult(loginIntent, Activity.RESULT_OK, null);
        Intent web = nextScreen(confirm).intent;
        assertEquals(G2950_ReserveWebView.class.getName(), web.getComponent().getClassName());
        assertNotNull(ToyoRentaApplication.getInstance().getReserveDatas().userData.userName1);
        // The booking passed to the web view keeps the draft's class code.
        assertEquals(draft.classCode, ((ReserveDatas) web.getSerializableExtra("RESERVE_DATA")).classCode);
    }

    @Test
    public void wrongPasswordKeepsTheLoginScreenWithoutSigningIn() throws Exception {
        ready();
        draft("S01");
        Intent intent = new Intent(ToyoRentaApplication.getContext(), G2910_LoginActivity.class);
        G2910_LoginActivity login = Robolectric.buildActivity(G2910_LoginActivity.class, intent).setup().get();
        // Pressing login with empty fields raises the LoginInputInvalid dialog. Dismissing it
        // means the later lookup under the same tag can only find the dialog raised by the wrong
        // password.
        login.findViewById(R.id.g2910_btnLogin).performClick();
        idle();
        SingleButtonDialog invalid = (SingleButtonDialog) login.getSupportFragmentManager().findFragmentByTag("LoginInputInvalid");
        invalid.dismiss();
        idle();

        type(login, R.id.g2910_fragEmail, "member1");
        type(login, R.id.g2910_fragPassword, "wrong-pass1");
        login.findViewById(R.id.g2910_btnLogin).performClick();
        waitFor(() -> login.getSupportFragmentManager().findFragmentByTag("LoginInputInvalid") != null);
        invalid = (SingleButtonDialog) login.getSupportFragmentManager().findFragmentByTag("LoginInputInvalid");
        assertEquals(login.getString(R.string.login_input_invalid), invalid.message);
        assertNull(ToyoRentaApplication.getPreference().getLoginId());
        // Drains every screen the login started; none of them may be the linking screen, which
        // only follows a successful sign-in.
        for (ShadowActivity.IntentForResult next; (next = nextScreen(login)) != null; ) {
            assertFalse(next.intent.toString(), next.intent.getComponent().getClassName().contains("LinkingId"));
        }
        assertFalse(login.isFinishing());
    }
}
