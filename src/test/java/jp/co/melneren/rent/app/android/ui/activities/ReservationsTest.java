/*
 * Covers how reservations are checked: the member and guest lists, the lookup by number and email,
 * the dashboard G3000_UseActivity with its counts, call and calendar actions, and the reminder
 * alarms with their notifications. Most tests launch the app through AppDriver and put a
 * reservation on the device, either by logging in or with storeGuestReservation. They then clear
 * the first-launch flag so that a second launch lands on the dashboard, and inspect its views, the
 * intents it starts and the alarms it schedules. Expected counts and trigger times are worked out
 * from the times stored in ReserveDatas, so the checks hold whatever the current date.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import static jp.co.melneren.rent.app.android.ui.activities.ReservationPages.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.util.Calendar;
import java.util.List;
import jp.co.melneren.rent.app.android.LaunchScreen.AppDriver;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.AlarmReceiver;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.db.models.Stores;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import standin.backend.StandInBackend;

/** Checking reservations: the lists, the lookup, the dashboard and the reminders. */
@RunWith(RobolectricTestRunner.class)
public class ReservationsTest {

    @After
    public void tearDown() {
        // The backend is reset after each test so that stored, looked-up or booked reservations do
        // not carry over into the next test.
        StandInBackend.reset();
    }

    @Test
    public void memberListShowsTheirCurrentReservationAndOpensItsPage() throws Exception {
        Activity activity = AppDriver.launch();
        ReservationPages.logIn(activity);
        Activity list = ReservationPages.openList(activity);
        LinearLayout rows = list.findViewById(R.id.reserve_check_layout_Prepaid);
        // The list fills asynchronously from the backend, so the test waits for the first child to
        // appear.
        waitUntil(() -> rows.getChildCount() > 0);

        // Only the upcoming reservation is listed (the past one is not current), and it is now stored on the device.
        assertEquals(2, rows.getChildCount()); // the row and its divider
        String head = ((TextView) rows.getChildAt(0).findViewById(R.id.head_label)).getText().toString();
        assertTrue(head, head.startsWith("新宿駅前店〜新宿駅前店"));
        // Listing the reservation also saved it on the device.
        assertNotNull(ReserveDatas.getReserveDatas("10000000001"));

        ReservationPages.waitUntilOpenable(list);
        rows.getChildAt(0).performClick();
        ShadowActivity.IntentForResult next = BookingScreens.nextScreen(list);
        // 200 is the request code the list uses when it opens the reservation page.
        assertEquals(200, next.requestCode);
        assertEquals(G1200_ViewReservationWebView.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("10000000001", ((ReserveDatas) next.intent.getSerializableExtra("RESERVE_DATA")).reservationNo);
    }

    @Test
    public void guestListAsksForEachStoredReservationByNumberAndEmail() throws Exception {
        Activity activity = AppDriver.launch();
        // storeGuestReservation puts the guest reservation 10000000003 on the device; the list
        // then asks the backend for it by its number and email.
        ReservationPages.storeGuestReservation(activity);
        Activity list = ReservationPages.openList(activity);
        LinearLayout rows = list.findViewById(R.id.reserve_check_layout_Prepaid);
        waitUntil(() -> rows.getChildCount() > 0);
        String head = ((TextView) rows.getChildAt(0).findViewById(R.id.head_label)).getText().toString();
        // The head shows the pick-up store, then the return store.
        assertTrue(head, head.startsWith("新大阪駅店〜新宿駅前店"));
        // A guest can look up other reservations from here.
        list.findViewById(R.id.reserve_check_others_panel).performClick();
        // The panel starts the lookup screen with a plain start, not one for a result.
        assertEquals(G1110_ReserveCheckOthersActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lookupByNumberAndEmailOpensTheReservationPage() throws Exception {
        // lookUp builds the lookup screen with this number and email and sends the lookup, whose
        // answer arrives asynchronously.
        Activity others = ReservationPages.lookUp("30000000001", "guest2@example.com").get();
        waitUntil(() -> shadowOf(others).peekNextStartedActivity() != null);
        Intent next = shadowOf(others).getNextStartedActivity();
        assertEquals(G1200_ViewReservationWebView.class.getName(), next.getComponent().getClassName());
        // IS_FROM_G1110 tells the page it was opened from the lookup rather than from a list.
        assertTrue(next.getBooleanExtra("IS_FROM_G1110", false));
        ReserveDatas data = (ReserveDatas) next.getSerializableExtra("RESERVE_DATA");
        assertEquals("30000000001", data.reservationNo);
        // The pick-up store data is resolved for the reservation before the page opens.
        assertEquals("羽田空港店", data.getStartStoresData().storeName);
    }

    @Test
    public void lookupWithAnotherEmailShowsNotFound() throws Exception {
        // With the right number but another email the backend finds nothing, so the not-found
        // panel is shown and no page is started.
        Activity others = ReservationPages.lookUp("30000000001", "someone@example.com").get();
        View notFound = others.findViewById(R.id.not_found_information);
        waitUntil(() -> notFound.getVisibility() == View.VISIBLE);
        TextView message = notFound.findViewById(R.id.dialog_message_label);
        assertEquals(others.getString(R.string.error_fetch_reserve_check_retry), message.getText().toString());
        assertNull(shadowOf(others).getNextStartedActivity());
    }

    @Test
    public void storedReservationTakesTheLaunchToTheDashboardAndSchedulesReminders() throws Exception {
        Activity activity = AppDriver.launch();
        ReservationPages.storeGuestReservation(activity);
        // With the first-launch flag cleared and a reservation stored, the next launch skips the
        // tutorial and goes to the dashboard.
        ToyoRentaApplication.getPreference().setFirstLaunch(false);
        Activity use = AppDriver.launch();
        assertTrue(use.toString(), use instanceof G3000_UseActivity);

        ReserveDatas stored = ReserveDatas.getReserveDatas("10000000003");
        String screen = AppDriver.describe(use);
        assertTrue(screen, screen.contains("新大阪駅店"));
        // Integer division truncates, so a pick-up 2 days and 5 hours away shows 2, with 日・時間 as
        // the units.
        long days = (stored.startDateTime.getTimeInMillis() - System.currentTimeMillis()) / (24 * 3600_000L);
        TextView count = use.findViewById(R.id.tv_reservation_status_hour);
        assertEquals(String.valueOf(days), count.getText().toString());
        TextView units = use.findViewById(R.id.tv_reservation_status_subtitle);
        assertEquals("日・時間", units.getText().toString());

        // Reminders 2 days and 2 hours before pick-up and 1 hour before return.
        AlarmManager alarms = (AlarmManager) use.getSystemService(Context.ALARM_SERVICE);
        // Exactly three alarms means no other reminder is set for this reservation.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(3, scheduled.size());
        long start = stored.startDateTime.getTimeInMillis();
        long end = stored.returnDateTime.getTimeInMillis();
        // The 2-day reminder is 48 hours before the start time in milliseconds.
        assertTrue(scheduled.stream().anyMatch(a -> a.getTriggerAtMs() == start - 48 * 3600_000L));
        assertTrue(scheduled.stream().anyMatch(a -> a.getTriggerAtMs() == start - 2 * 3600_000L));
        assertTrue(scheduled.stream().anyMatch(a -> a.getTriggerAtMs() == end - 3600_000L));

        // The card opens the reservation page.
        View card = use.findViewById(R.id.rl_reservation_drop_map);
        ((LinearLayout) card).getChildAt(0).performClick();
        // The card's first child opens the reservation page with a plain start.
        Intent next = shadowOf(use).getNextStartedActivity();
        assertEquals(G1200_ViewReservationWebView.class.getName(), next.getComponent().getClassName());
        // RESERVE_USE_ROOT tells the page it was opened from the dashboard.
        assertTrue(next.getBooleanExtra("RESERVE_USE_ROOT", false));
    }

    @Test
    public void reservationInUseCountsDownToTheReturnAndItsCardDoesNotOpen() throws Exception {
        Activity activity = AppDriver.launch();
        // Reservation 30000000002 is already under way, so the dashboard counts toward its return
        // instead of its pick-up.
        ReservationPages.storeGuestReservation(activity, "30000000002", "guest3@example.com");
        ToyoRentaApplication.getPreference().setFirstLaunch(false);
        Activity use = AppDriver.launch();
        assertTrue(use.toString(), use instanceof G3000_UseActivity);

        TextView status = use.findViewById(R.id.tv_reservation_status_reserved);
        assertEquals(use.getString(R.string.g1200_text_label_current_status, use.getString(R.string.rental_rsv_status_return_title)),
                status.getText().toString());
        ReserveDatas stored = ReserveDatas.getReserveDatas("30000000002");
        // The count is in whole hours, truncated, so a return 26.5 hours away shows 26, with 時間・分
        // as the units.
        long hours = (stored.returnDateTime.getTimeInMillis() - System.currentTimeMillis()) / 3600_000L;
        TextView count = use.findViewById(R.id.tv_reservation_status_hour);
        assertEquals(String.valueOf(hours), count.getText().toString());
        TextView units = use.findViewById(R.id.tv_reservation_status_subtitle);
        assertEquals("時間・分", units.getText().toString());
        // While the reservation is under way, clicking the finished card's first child starts
        // nothing.
        LinearLayout finished = use.findViewById(R.id.ll_reservation_drop_map_fin);
        finished.getChildAt(0).performClick();
        assertNull(shadowOf(use).getNextStartedActivity());
    }

    @Test
    public void dashboardCallsTheStoreAndAddsTheRentalToTheCalendar() throws Exception {
        Activity activity = AppDriver.launch();
        ReservationPages.storeGuestReservation(activity);
        ToyoRentaApplication.getPreference().setFirstLaunch(false);
        Activity use = AppDriver.launch();
        // osaka is the store record whose phone number the dial intent must contain.
        Stores osaka = new Stores().getStore("2701", "27");

        // The call control is reached through the pick-up store row, which is clicked first.
        use.findViewById(R.id.rl_reservation_lending_store_no_line).performClick();
        use.findViewById(R.id.dl_start_store_tel).findViewById(R.id.tv_call).performClick();
        Intent dial = shadowOf(use).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in and places no call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertTrue(dial.getDataString(), dial.getDataString().contains(osaka.tel));

        use.findViewById(R.id.text_label_add_schedule).performClick();
        // The calendar intent is started asynchronously, so the test waits for it.
        waitUntil(() -> shadowOf(use).peekNextStartedActivity() != null);
        Intent event = shadowOf(use).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        ReserveDatas stored = ReserveDatas.getReserveDatas("10000000003");
        // The event begins at the stored pick-up time, with 0 as the default if the extra is
        // missing.
        assertEquals(stored.startDateTime.getTimeInMillis(), event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertTrue(event.getStringExtra(CalendarContract.Events.TITLE), event.getStringExtra(CalendarContract.Events.TITLE).contains("新大阪駅店"));
    }

    @Test
    public void reminderAlarmPostsTheNotificationUnlessPushIsOff() throws Exception {
        Activity activity = AppDriver.launch();
        ReservationPages.storeGuestReservation(activity);
        ToyoRentaApplication.getPreference().setFirstLaunch(false);
        Activity use = AppDriver.launch();
        AlarmManager alarms = (AlarmManager) use.getSystemService(Context.ALARM_SERVICE);
        // The first scheduled alarm is used, and its saved intent is the broadcast the alarm would
        // deliver.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getScheduledAlarms().get(0);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The receiver is called directly with that broadcast instead of waiting for the alarm to
        // fire.
        new AlarmReceiver().onReceive(context, fired);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        String text = shadowOf(posted.get(0)).getContentText().toString();
        // The order of getScheduledAlarms is not relied on, so the text may name either the
        // pick-up or the return store.
        assertTrue(text, text.contains("新大阪駅店") || text.contains("新宿駅前店"));
        assertEquals(G3000_UseActivity.class.getName(),
                shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

        // With push turned off in the settings, a reminder shows nothing.
        notifications.cancelAll();
        // cancelAll above clears the first notification, so any notification found after this
        // point would come from the second call.
        ToyoRentaApplication.getPreference().setPushEnabled(false);
        new AlarmReceiver().onReceive(context, fired);
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    @Config(shadows = BookingScreens.PostingWebView.class)
    public void bookingForTomorrowSchedulesNoReminderThatIsAlreadyDue() throws Exception {
        BookingScreens.ready();
        ReserveDatas draft = BookingScreens.draft("S01");
        // Pick-up is tomorrow at 12:00 and return is a day after that. If it is now 15:00, pick-up
        // is 21 hours away, so the 48-hour reminder is already past, while the ones at 10:00
        // tomorrow and 1 hour before return remain.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 12);
        start.set(Calendar.MINUTE, 0);
        draft.setStartDateTime(start.getTime());
        start.add(Calendar.DAY_OF_MONTH, 1);
        draft.setReturnDateTime(start.getTime());
        // Browser wraps the booking page, so the guest booking can be driven step by step on the
        // site's pages.
        BookingScreens.Browser browser = new BookingScreens.Browser(BookingScreens.openReservePage(draft).get());
        browser.loadPosted();
        String reservationNo = BookingWebTest.bookAsGuest(browser);
        // Going to the script's target address makes the app store the new reservation, which
        // happens asynchronously and is waited for below.
        browser.navigate(browser.scriptTarget(), null);
        waitUntil(() -> ReserveDatas.getReserveDatas(reservationNo) != null);

        // Only the reminders 2 hours before pick-up and 1 hour before return; none is due already.
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(2, scheduled.size());
        long now = System.currentTimeMillis();
        // All remaining triggers lie in the future relative to now.
        assertTrue(scheduled.stream().allMatch(a -> a.getTriggerAtMs() > now));
    }

    @Test
    public void dashboardOpenedWithoutReservationsShowsTheOneMadeMeanwhileOnReturn() throws Exception {
        Activity activity = AppDriver.launch();
        ToyoRentaApplication.getPreference().setFirstLaunch(false);
        // The dashboard is built through a controller so that its lifecycle can be driven by hand.
        ActivityController<G3000_UseActivity> control = Robolectric.buildActivity(G3000_UseActivity.class).setup();
        G3000_UseActivity use = control.get();
        // With nothing stored, the no-data view and the second button area are visible.
        assertEquals(View.VISIBLE, use.findViewById(R.id.G3000W01NoData).getVisibility());
        assertEquals(View.VISIBLE, use.findViewById(R.id.G3000W01BtnArea2).getVisibility());

        // The reservation is stored while the dashboard is stopped, so only its restart and resume
        // can pick it up; no new launch is made.
        control.pause().stop();
        ReservationPages.storeGuestReservation(activity);
        control.restart().resume();
        assertEquals(View.VISIBLE, use.findViewById(R.id.G3000W01TabContent).getVisibility());
        assertEquals(View.GONE, use.findViewById(R.id.G3000W01BtnArea2).getVisibility());
        assertEquals(View.GONE, use.findViewById(R.id.G3000W01NoData).getVisibility());
    }
}
