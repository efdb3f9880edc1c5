/*
 * Exercises the app's background paths under Robolectric: the messaging service's push handling
 * and token refresh, reminder alarms and their rescheduling at boot, a start-up whose encrypted
 * settings cannot be read, and a return to the foreground. Push tests build the service directly
 * and inspect the notification posted under its ID; the others go through StandInBackend and drive
 * the main looper by hand. The tearDown reset keeps backend state from leaking into the next test.
 */
package jp.co.melneren.rent.app.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;
import app.dialog.ApiErrorDialog;
import com.google.firebase.messaging.RemoteMessage;
import java.security.KeyStore;
import java.util.List;
import jp.co.melneren.rent.app.android.LaunchScreen.AppDriver;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.ui.activities.G0000_SplashActivity;
import jp.co.melneren.rent.app.android.ui.activities.G0020_TutorialActivity;
import jp.co.melneren.rent.app.android.ui.activities.G2000_ReserveActivity;
import jp.co.melneren.rent.app.android.ui.activities.G3000_UseActivity;
import jp.co.melneren.rent.app.android.ui.activities.G4000_NewsActivity;
import jp.co.melneren.rent.app.android.ui.activities.NewsAndMenuTest;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import standin.backend.StandInBackend;

/** Push messages and token refresh, reservation reminders, decryption-failure notice, return from the background. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @After
    public void tearDown() {
        // Only the backend is reset; the preference object and static trackers are not, so tests
        // that need a clean state set it themselves.
        StandInBackend.reset();
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Returns null when nothing was posted under that ID, which the dropped-push test relies on.
     */
    private static Notification shownNotification(int id) {
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    /**
     * The gcm.n. keys are those RemoteMessage reads its notification title and body from; target
     * travels as a plain data entry and is left out when null.
     */
    private static RemoteMessage push(String title, String body, String target) {
        Bundle bundle = new Bundle();
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", title);
        bundle.putString("gcm.n.body", body);
        if (target != null) {
            bundle.putString("target", target);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void pushWithNewsTargetShowsNotificationThatOpensNews() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // Target 4 routes to the news screen.
        service.onMessageReceived(push("新着ニュース", "年末年始の営業時間をお知らせします。", "4"));
        Notification shown = shownNotification(0);
        assertEquals("新着ニュース", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("年末年始の営業時間をお知らせします。", shown.extras.getString(Notification.EXTRA_TEXT));
        // The channel is compared with a string resource fetched by its raw ID.
        assertEquals(app().getString(2131952698), shown.getChannelId());
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(G4000_NewsActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void pushForAReservePageOpensThatPageAndUnknownTargetsAreDropped() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        // An unknown target and a missing one both post nothing under ID 0.
        service.onMessageReceived(push("お知らせ", "本文", "9"));
        assertNull(shownNotification(0));
        service.onMessageReceived(push("お知らせ", "本文", null));
        assertNull(shownNotification(0));

        // In 1-2 the part after the dash becomes the reserve screen's page, read back as 2.
        service.onMessageReceived(push("お知らせ", "本文", "1-2"));
        Intent opens = shadowOf(shownNotification(0).contentIntent).getSavedIntent();
        assertEquals(G2000_ReserveActivity.class.getName(), opens.getComponent().getClassName());
        // The extra key ends in a space, and the lookup matches only with it.
        assertEquals(2, opens.getIntExtra("TARGET_PAGE ", -1));
    }

    @Test
    public void secondPushForAnotherReserveTabOpensThatTab() {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(push("お知らせ", "本文", "1-1"));
        service.onMessageReceived(push("お知らせ", "別の本文", "1-2"));
        // Both pushes post under ID 0, so the second replaces the first, text and target included.
        Notification shown = shownNotification(0);
        assertEquals("別の本文", shown.extras.getString(Notification.EXTRA_TEXT));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(G2000_ReserveActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(2, opens.getIntExtra("TARGET_PAGE ", -1));
    }

    @Test
    public void newTokenOnAnUnregisteredDeviceRegistersIt() throws Exception {
        StandInBackend.start();
        // -1 marks a device that has never been registered.
        assertEquals(-1, ToyoRentaApplication.getPreference().getApplicationId());
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        service.onNewToken("token-after-refresh");
        long end = System.currentTimeMillis() + 10_000;
        // Registration answers asynchronously, so the looper is idled for up to 10 s of real time
        // until an ID above zero is stored.
        while (ToyoRentaApplication.getPreference().getApplicationId() <= 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(ToyoRentaApplication.getPreference().getApplicationId() > 0);
    }

    @Test
    public void reservationReminderAlarmShowsTheReminderAndRebootSchedulesItAgain() throws Exception {
        NewsAndMenuTest.launchToReserveScreen(true);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
        // The member's reservation 10000000001 (in 7 days): two days and two hours before pick-up, one hour before return.
        assertEquals(3, alarms.getScheduledAlarms().size());

        // A reboot drops every alarm; BOOT_COMPLETED schedules them again.
        ShadowAlarmManager.reset();
        // setPackage makes the boot broadcast explicit to the app's own receiver.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(3, scheduled.size());

        // The earliest of the three alarms is fired.
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        Intent reminder = shadowOf(first.operation).getSavedIntent();
        // The notification is looked up by the ID the alarm's intent carries, not by a fixed one.
        int id = reminder.getIntExtra("notificationId", 0);
        alarms.fireAlarm(first);
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shownNotification(id);
        assertEquals(reminder.getStringExtra("content"), shown.extras.getString(Notification.EXTRA_TEXT));
        // The failure message shows the actual text; the pick-up reminder ends with this departure
        // phrase.
        assertTrue(shown.extras.getString(Notification.EXTRA_TEXT), shown.extras.getString(Notification.EXTRA_TEXT).endsWith("で出発の予定です。"));
        Intent opens = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(G3000_UseActivity.class.getName(), opens.getComponent().getClassName());
    }

    /** The app as it starts on a device whose key store has lost the key its saved settings were encrypted with. */
    public static class LostKeyApp extends ToyoRentaApplication {
        @Override
        public void onCreate() {
            try {
                // Gets or creates the master key under the alias the app's settings use.
                String alias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
                // Writes one encrypted value so the settings file exists with content.
                EncryptedSharedPreferences.create("private_config", alias, this,
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM)
                        .edit().putString("application_id", "123").commit();
                KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
                keyStore.load(null);
                // Deleting the key leaves that value impossible to decrypt.
                keyStore.deleteEntry(alias);
            } catch (Exception e) {
                // A setup failure stops the test at start rather than letting it pass with
                // readable settings.
                throw new IllegalStateException(e);
            }
            // Runs the app's own start-up after the key is gone, so it meets the unreadable file.
            super.onCreate();
        }
    }

    @Test
    @Config(application = LostKeyApp.class)
    public void unreadableSettingsAreResetAndTheSplashSaysSoBeforeGoingOn() throws Exception {
        // AppDriver stops on the splash, since the notice dialog holds it there until dismissed.
        Activity splash = AppDriver.launch();
        assertTrue(splash.toString(), splash instanceof G0000_SplashActivity);
        DialogFragment notice = (DialogFragment) ((AppCompatActivity) splash).getSupportFragmentManager()
                .findFragmentByTag(ApiErrorDialog.class.getName());
        TextView message = notice.requireView().findViewById(R.id.tv_dialog_message);
        // The expected message is a string resource fetched by its raw ID.
        assertEquals(splash.getString(2131951747), message.getText().toString());

        // Dismissing the notice lets the splash go on to the next screen.
        notice.requireView().findViewById(R.id.button).performClick();
        Activity next = AppDriver.follow(splash, 10_000);
        assertTrue(next.toString(), next instanceof G0020_TutorialActivity);
        // Going on also clears the flag, so the notice does not appear on a later start.
        assertFalse(ToyoRentaApplication.getPreference().isDisplayDecryptionFailureDialog());
    }

    @Test
    public void returningFromBackgroundWithStaleMastersRestartsTheSplash() throws Exception {
        // The reserve screen, opened on its own so that it is the only started screen of the app. The tracker is
        // static, so screens that earlier tests on this host left started are forgotten first, as a new process would.
        java.lang.reflect.Field started = ToyoRentaApplication.ForegroundTracker.class.getDeclaredField("startedCount");
        started.setAccessible(true);
        // Zero started screens, so the stop below counts as the app going to the background.
        started.setInt(ToyoRentaApplication.activityLifecycleCallbacks, 0);
        StandInBackend.start();
        // Not a first launch, so the tutorial does not intercept the flow.
        ToyoRentaApplication.getPreference().setFirstLaunch(false);
        ActivityController<G2000_ReserveActivity> reserve = Robolectric.buildActivity(G2000_ReserveActivity.class).setup();
        // Stopping the only started screen puts the app in the background.
        reserve.pause().stop();
        // Sixty-one minutes ago is past the 60-minute window in which a master sync is skipped.
        ToyoRentaApplication.getPreference().setAppMasterSaveDate(new java.util.Date(System.currentTimeMillis() - 61 * 60_000L));
        // Coming back to the foreground with masters that old starts the splash again.
        reserve.restart();
        Intent next = shadowOf(reserve.get()).getNextStartedActivity();
        assertEquals(G0000_SplashActivity.class.getName(), next.getComponent().getClassName());
    }
}
