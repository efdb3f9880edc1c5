/*
 * Follows the app from AppDriver.launch through the splash screen's sync with StandInBackend to
 * the first screen it opens. On a first launch that is the tutorial and then the agreement; on
 * later launches it is the reserve screen. The splash instead stays on its own dialogs, or opens
 * the maintenance screen, when the backend reports maintenance, requires a newer Android version,
 * or the device time zone is outside Japan. Each test launches afresh and checks the screen
 * reached, the stored stores and the preference flags. tearDown restores the normal maintenance
 * answer and the version numbers before resetting the backend, because two tests change them.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import app.dialog.SingleButtonDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import android.widget.ScrollView;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import java.util.List;
import java.util.TimeZone;
import jp.co.melneren.rent.app.android.LaunchScreen.AppDriver;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Stores;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standin.backend.StandInBackend;

/** Start-up: from the launcher through the splash's sync to the first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    @After
    public void tearDown() {
        StandInBackend.setMaintenance(0, "");
        StandInBackend.setAndroidVersions("1.0.0", "1.0.0");
        StandInBackend.reset();
    }

    /**
     * The qualifiers give a phone-sized screen of 411 by 891 dp, on which the terms do not fit, so
     * the scroll step further down is needed.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    public void firstLaunchSyncsThenGoesThroughTutorialAndAgreementToReserveScreen() throws Exception {
        Activity activity = AppDriver.launch();
        assertTrue(activity.toString(), activity instanceof G0020_TutorialActivity);
        // The splash stored the stand-in's stores and registered the device.
        List<Stores> stores = SQLite.select().from(Stores.class).queryList();
        // The splash stored each of the four stores the backend returns.
        assertEquals(4, stores.size());
        // An application id above zero shows that the device was registered.
        assertTrue(ToyoRentaApplication.getPreference().getApplicationId() > 0);

        activity.findViewById(R.id.g0020_tutorial_layout_skip_button).performClick();
        // follow waits up to 10 seconds for the next activity and returns it, so activity always
        // holds the screen in front.
        activity = AppDriver.follow(activity, 10_000);
        activity.findViewById(R.id.g0020_tutorial_layout_next_button).performClick();
        activity = AppDriver.follow(activity, 10_000);
        assertTrue(activity.toString(), activity instanceof G0030_AgreementActivity);

        // Agreeing does nothing until the terms, taller than a phone's screen, have been scrolled to the end.
        activity.findViewById(R.id.g0030_agreement_layout_agree_button).performClick();
        // The first tap leaves the first-launch flag set, which shows that agreeing had no effect
        // yet.
        assertTrue(ToyoRentaApplication.getPreference().isFirstLaunch());
        ScrollView terms = activity.findViewById(R.id.g0030_agreement_layout_agreement_scroll_view);
        // Scrolling by the content's full height reaches the end of the terms.
        terms.scrollTo(0, terms.getChildAt(0).getHeight());
        activity.findViewById(R.id.g0030_agreement_layout_agree_button).performClick();
        assertFalse(ToyoRentaApplication.getPreference().isFirstLaunch());
        activity = AppDriver.follow(activity, 10_000);
        assertTrue(activity.toString(), activity instanceof G2000_ReserveActivity);
    }

    @Test
    public void firstLaunchAlreadyBringsTheImportantNoticesToTheReserveScreen() throws Exception {
        // The splash asks for the notices before the device is registered.
        Activity tutorial = AppDriver.launch();
        // On a first launch the reserve screen is normally reached only through the tutorial, so
        // here it is started directly.
        Activity reserve = AppDriver.start(new Intent(tutorial, G2000_ReserveActivity.class));
        // follow gives the reserve screen one second to show the notices the splash fetched.
        AppDriver.follow(reserve, 1_000);
        String screen = AppDriver.describe(reserve);
        assertTrue(screen, screen.contains("システムメンテナンスのお知らせ"));
    }

    @Test
    public void laterLaunchLooksUpTheDeviceAndGoesStraightToReserveScreen() throws Exception {
        AppDriver.launch();
        // The id kept from the first launch is compared after the second launch.
        int applicationId = ToyoRentaApplication.getPreference().getApplicationId();
        ToyoRentaApplication.getPreference().setFirstLaunch(false);

        Activity activity = AppDriver.launch();
        assertTrue(activity.toString(), activity instanceof G2000_ReserveActivity);
        // The same id afterwards shows that the later launch looked the device up again instead of
        // registering a new one.
        assertEquals(applicationId, ToyoRentaApplication.getPreference().getApplicationId());
    }

    @Test
    public void outsideJapanTheSplashWaitsForTheTimeZoneWarning() throws Exception {
        // The launch runs with the device time zone set to London.
        Activity activity = AppDriver.launch(TimeZone.getTimeZone("Europe/London"));
        // The splash is still in front because it waits on the warning dialog.
        assertTrue(activity.toString(), activity instanceof G0000_SplashActivity);
        DialogFragment warning = (DialogFragment) ((AppCompatActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("showTimeZoneErrDialog");
        TextView message = warning.requireView().findViewById(R.id.tv_dialog_message);
        assertEquals(activity.getString(2131952812), message.getText().toString());
    }

    @Test
    public void maintenanceAnswerOpensTheMaintenanceScreenWithTheServersReason() throws Exception {
        StandInBackend.start();
        // The reason text set on the backend must appear unchanged on the maintenance screen.
        StandInBackend.setMaintenance(512, "システムメンテナンス中です");
        Activity activity = AppDriver.launch();
        assertTrue(activity.toString(), activity instanceof G2001_SystemMaintenanceActivity);
        assertTrue(AppDriver.describe(activity), AppDriver.describe(activity).contains("システムメンテナンス中です"));
    }

    @Test
    public void requiredNewerVersionHoldsTheSplashOnTheForcedUpdateDialog() throws Exception {
        StandInBackend.start();
        // The backend requires version 9.0.0, which makes the splash stop on the forced update
        // dialog; tearDown sets the versions back to 1.0.0.
        StandInBackend.setAndroidVersions("9.0.0", "9.0.0");
        Activity activity = AppDriver.launch();
        assertTrue(activity.toString(), activity instanceof G0000_SplashActivity);
        SingleButtonDialog update = (SingleButtonDialog) ((AppCompatActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("showUpdateDialog");
        assertEquals(activity.getString(R.string.common_require_update_message), update.message);
        // The dialog offers a single OK button.
        assertEquals("OK", ((TextView) update.getDialog().findViewById(R.id.button)).getText().toString());
    }
}
