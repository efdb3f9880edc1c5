/*
 * Robolectric tests that drive the app from the reserve screen, reached by launchToReserveScreen,
 * and open menu rows through openMenuRow. Each test checks either the screen text from
 * AppDriver.describe or the Intent a tap records through shadowOf. StandInBackend's data and
 * maintenance answer, the login id in ToyoRentaApplication's preference and AppDriver.japan are
 * shared across steps. tearDown puts the backend back after each test so maintenance and data
 * changes do not leak into the next one.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import app.base.BaseActivity;
import app.dialog.SingleButtonDialog;
import java.util.ArrayList;
import jp.co.melneren.rent.app.android.LaunchScreen.AppDriver;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.logic.LoginBusiness;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standin.backend.StandInBackend;

/** News, menu, help, push settings and withdrawal, version info and maintenance, miles. */
@RunWith(RobolectricTestRunner.class)
public class NewsAndMenuTest {

    /**
     * Runs after every test. It clears any maintenance answer a test set and then resets the
     * backend, so each test starts from the same seed data.
     */
    @After
    public void tearDown() {
        StandInBackend.setMaintenance(0, "");
        StandInBackend.reset();
    }

    /** Launches past the first run, optionally logs member1 in, and launches again (the splash loads the member). */
    public static Activity launchToReserveScreen(boolean loggedIn) throws Exception {
        // The first-launch flag set on the next line only affects later launches, which is why the
        // app is launched again further down.
        Activity activity = AppDriver.launch();
        ToyoRentaApplication.getPreference().setFirstLaunch(false);
        if (loggedIn) {
            // Logs in through the app's own login call, passing the launched activity as the
            // BaseActivity it needs.
            LoginBusiness.login("member1", "Passw0rd1", (BaseActivity) activity, null);
            // Lets the login's background work finish before the relaunch, so the stored member is
            // in place when the splash runs.
            AppDriver.follow(activity, 10_000);
        }
        activity = AppDriver.launch();
        if (loggedIn) {
            // The member's reservation in 7 days makes the splash open the use screen; its reserve tab goes on.
            assertTrue(activity.toString(), activity instanceof G3000_UseActivity);
            // Moves from the use screen to the reserve screen through its reserve tab, so both
            // paths return the same kind of screen.
            activity.findViewById(R.id.menu_reserve).performClick();
            activity = AppDriver.follow(activity, 10_000);
        }
        assertTrue(activity.toString(), activity instanceof G2000_ReserveActivity);
        return activity;
    }

    /**
     * Opens the menu from the header bar's menu button, taps the given row, and returns whatever
     * AppDriver.follow reaches. When the row starts nothing, that can be the menu itself, as the
     * late-night withdrawal test relies on.
     */
    static Activity openMenuRow(Activity reserve, int rowId) throws Exception {
        reserve.findViewById(R.id.include_header_bar).findViewById(R.id.footer_button_menu).performClick();
        Activity menu = AppDriver.follow(reserve, 10_000);
        assertTrue(menu.toString(), menu instanceof G9000_MenuActivity);
        menu.findViewById(rowId).performClick();
        return AppDriver.follow(menu, 10_000);
    }

    @Test
    public void newsTabListsPublishedNewsAndARowOpensItsNotice() throws Exception {
        Activity reserve = launchToReserveScreen(false);
        reserve.findViewById(R.id.menu_news).performClick();
        Activity news = AppDriver.follow(reserve, 10_000);
        assertTrue(news.toString(), news instanceof G4000_NewsActivity);
        String screen = AppDriver.describe(news);
        // A published campaign must be listed and an ended one must not, so the list is filtered
        // by publication state.
        assertTrue(screen, screen.contains("ミニバン割引キャンペーン"));
        assertFalse(screen, screen.contains("終了したキャンペーン"));

        ListView list = news.findViewById(R.id.list_news);
        int row = -1;
        // Starts at position 1, so position 0 is never checked. Null items are skipped before
        // titleOf casts them. The last matching position wins, and row stays -1 when no title
        // matches.
        for (int i = 1; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) != null && "ミニバン割引キャンペーン".equals(titleOf(list, i))) {
                row = i;
            }
        }
        // A row greater than 0 shows the campaign was found among the list's items.
        assertTrue(screen, row > 0);
        list.performItemClick(list.getChildAt(row), row, row);
        // The click only records the started Intent. The test checks its target class and then
        // starts it itself, waiting up to 5 seconds for the notice to load.
        Intent next = shadowOf(news).getNextStartedActivity();
        assertEquals(G4010_NewsDetailNoticeActivity.class.getName(), next.getComponent().getClassName());
        String notice = AppDriver.describe(AppDriver.follow(AppDriver.start(next), 5_000));
        assertTrue(notice, notice.contains("Wクラスが週末お得になります。"));
    }

    @Test
    public void importantNoticeRowOpensTheNoticeDetail() throws Exception {
        Activity reserve = launchToReserveScreen(false);
        reserve.findViewById(R.id.menu_news).performClick();
        Activity news = AppDriver.follow(reserve, 10_000);
        ArrayList<View> rows = new ArrayList<>();
        // Finds the important notice's row by its displayed text rather than by an id. The first
        // match is the one clicked.
        news.getWindow().getDecorView().findViewsWithText(rows, "システムメンテナンスのお知らせ", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(AppDriver.describe(news), rows.isEmpty());
        rows.get(0).performClick();
        Intent next = shadowOf(news).getNextStartedActivity();
        assertEquals(G4010_NewsDetailNoticeActivity.class.getName(), next.getComponent().getClassName());
        String notice = AppDriver.describe(AppDriver.follow(AppDriver.start(next), 5_000));
        assertTrue(notice, notice.contains("来月第1日曜日の深夜にメンテナンスを行います。"));
    }

    @Test
    public void newsDetailShowsTheArticleOfItsId() throws Exception {
        // Only gets the app past its first run; the detail screen is then started directly with
        // the content id "N001" in its extra.
        launchToReserveScreen(false);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), G4010_NewsDetailActivity.class)
                .putExtra("NEWS_PAGE_CONTENT_ID", "N001");
        String article = AppDriver.describe(AppDriver.follow(AppDriver.start(intent), 5_000));
        assertTrue(article, article.contains("年末年始の営業時間"));
        assertTrue(article, article.contains("12月29日から1月3日までの営業時間をお知らせします。"));
    }

    /**
     * Casts the adapter item to NewsItem, so it must only be called on positions that hold one.
     * The loop above checks for null first.
     */
    private static String titleOf(ListView list, int position) {
        return ((app.news.NewsItem) list.getItemAtPosition(position)).title;
    }

    @Test
    public void menuVersionRowOpensTheVersionPage() throws Exception {
        Activity version = openMenuRow(launchToReserveScreen(false), R.id.version_menu_area);
        assertTrue(version.toString(), version instanceof G9900_VersionInfoActivity);
        WebView web = version.findViewById(R.id.webview);
        // The version page is loaded with the app's version as a query parameter.
        assertEquals("https://www.carhire.example/TrentApp/Static/VersionAndroid/?version=1.6.11",
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void versionPageLetsAnOrdinaryWebLinkLoad() throws Exception {
        Activity version = openMenuRow(launchToReserveScreen(false), R.id.version_menu_area);
        WebView web = version.findViewById(R.id.webview);
        // A false result from shouldOverrideUrlLoading means the app's client lets the WebView
        // load the link itself instead of handling it.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                MemberTest.request("https://www.carhire.example/TrentApp/Static/VersionAndroid/license.html")));
    }

    @Test
    public void helpTermsOfUseOpensTheTermsPage() throws Exception {
        Activity help = openMenuRow(launchToReserveScreen(false), R.id.guide_menu_area);
        assertTrue(help.toString(), help instanceof G9015_MenuHelpActivity);
        help.findViewById(R.id.view_conditions_of_use).performClick();
        Activity terms = AppDriver.follow(help, 10_000);
        assertTrue(terms.toString(), terms instanceof G9440_AgreementActivity);
        WebView web = terms.findViewById(R.id.webview);
        // The terms address is built from the same host plus the path kept in a string resource.
        assertEquals("https://www.carhire.example" + terms.getString(R.string.i9440_agreement_url),
                shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void pushSettingSwitchTurnsServerPushOffForThisDevice() throws Exception {
        Activity reserve = launchToReserveScreen(false);
        Activity settings = openMenuRow(reserve, R.id.information);
        assertTrue(settings.toString(), settings instanceof G9300_PushSettingActivity);
        // The switch inside the push_setting_2 row starts on.
        SwitchCompat serverPush = settings.findViewById(R.id.push_setting_2).findViewById(R.id.switch_);
        assertTrue(serverPush.isChecked());
        serverPush.performClick();
        // Waits for the change sent to the server after the click.
        AppDriver.follow(settings, 10_000);

        // A fresh visit reads the device's setting back from the server.
        settings = AppDriver.follow(AppDriver.start(new Intent(reserve, G9300_PushSettingActivity.class)), 10_000);
        serverPush = settings.findViewById(R.id.push_setting_2).findViewById(R.id.switch_);
        assertFalse(serverPush.isChecked());
    }

    @Test
    public void withdrawalPageCompletionForgetsTheMember() throws Exception {
        // The app closes withdrawal between 04:29 and 06:01 on the device's clock.
        AppDriver.japan = AppDriver.japanAt(12, 0);
        // Noon falls outside the closed window given above, so the withdrawal page opens.
        Activity goodbye = openMenuRow(launchToReserveScreen(true), R.id.shutdown_menu_area);
        assertTrue(goodbye.toString(), goodbye instanceof G9800_GoodbyeWebView);
        WebView web = goodbye.findViewById(R.id.webView);
        // The withdrawal site navigates to its completion page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                MemberTest.request("https://www.carhire.example/" + goodbye.getString(R.string.g9800_goodbye_complete_url)));
        // Reaching the completion page clears the stored login id and finishes the screen with
        // RESULT_OK and a completed-deletion flag.
        assertNull(ToyoRentaApplication.getPreference().getLoginId());
        assertEquals(Activity.RESULT_OK, shadowOf(goodbye).getResultCode());
        assertTrue(shadowOf(goodbye).getResultIntent().getBooleanExtra("INTENT_EXTRA_COMPLETED_DELETE_ACCOUNT", false));
    }

    @Test
    public void lateAtNightWithdrawalShowsTheMaintenanceNoticeAndGoesNoFurther() throws Exception {
        // 05:00 falls inside the 04:29–06:01 window, so the withdrawal row shows a notice instead
        // of opening a page.
        AppDriver.japan = AppDriver.japanAt(5, 0);
        // The menu stays: no withdrawal page opens.
        Activity menu = openMenuRow(launchToReserveScreen(true), R.id.shutdown_menu_area);
        assertTrue(menu.toString(), menu instanceof G9000_MenuActivity);
        // The notice is found by its fragment tag "Maintenance", and its message comes from the
        // mstfce019 resource.
        SingleButtonDialog notice = (SingleButtonDialog) ((AppCompatActivity) menu).getSupportFragmentManager()
                .findFragmentByTag("Maintenance");
        assertEquals(menu.getString(R.string.mstfce019), notice.message);
    }

    @Test
    public void menuShowsTheMemberRowsOnlyWhileLoggedIn() throws Exception {
        Activity reserve = launchToReserveScreen(true);
        reserve.findViewById(R.id.include_header_bar).findViewById(R.id.footer_button_menu).performClick();
        Activity menu = AppDriver.follow(reserve, 10_000);
        assertTrue(menu.toString(), menu instanceof G9000_MenuActivity);
        // These nine rows belong only to a logged-in member. The same array is checked again after
        // logout, in the reverse state.
        int[] memberAreas = {R.id.logout_menu_area, R.id.realname_menu_area, R.id.mile_part_area,
                R.id.email_setting_menu_area, R.id.payment_menu_area, R.id.plan_fee_area,
                R.id.reserve_check_menu_area, R.id.usual_reserve_menu_area, R.id.shutdown_menu_area};
        for (int area : memberAreas) {
            assertTrue(menu.getResources().getResourceEntryName(area), menu.findViewById(area).isShown());
        }
        // The quick check-in row is the reverse case: hidden while logged in and shown once logged
        // out.
        assertFalse(menu.findViewById(R.id.kantan_checkin_menu_area).isShown());

        menu.findViewById(R.id.logout_menu_area).performClick();
        // Logout updates this same menu in place, so the later checks still read views from the
        // menu object.
        AppDriver.follow(menu, 10_000);
        assertNull(ToyoRentaApplication.getPreference().getLoginId());
        for (int area : memberAreas) {
            assertFalse(menu.getResources().getResourceEntryName(area), menu.findViewById(area).isShown());
        }
        assertTrue(menu.findViewById(R.id.kantan_checkin_menu_area).isShown());
    }

    @Test
    public void menuLogoutOfAMemberWhoMayRegisterCheckInShowsOnlyTheRegistrationRow() throws Exception {
        Activity activity = AppDriver.launch();
        ToyoRentaApplication.getPreference().setFirstLaunch(false);
        // member3 is logged in instead of member1. Unlike member1, the next launch lands directly
        // on the reserve screen rather than the use screen.
        LoginBusiness.login("member3", "Passw0rd1", (BaseActivity) activity, null);
        AppDriver.follow(activity, 10_000);
        Activity reserve = AppDriver.launch();
        assertTrue(reserve.toString(), reserve instanceof G2000_ReserveActivity);
        reserve.findViewById(R.id.include_header_bar).findViewById(R.id.footer_button_menu).performClick();
        Activity menu = AppDriver.follow(reserve, 10_000);
        // While logged in as member3, the download row is shown and the plain check-in row is
        // hidden.
        assertTrue(menu.findViewById(R.id.kantan_checkin_download_menu_row).isShown());
        assertFalse(menu.findViewById(R.id.kantan_checkin_menu_row).isShown());

        menu.findViewById(R.id.logout_menu_area).performClick();
        AppDriver.follow(menu, 10_000);
        assertNull(ToyoRentaApplication.getPreference().getLoginId());
        // After logout, the download and edit rows are hidden and only the plain check-in row is
        // shown.
        assertFalse(menu.findViewById(R.id.kantan_checkin_download_menu_row).isShown());
        assertFalse(menu.findViewById(R.id.kantan_checkin_edit_menu_row).isShown());
        assertTrue(menu.findViewById(R.id.kantan_checkin_menu_row).isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void menuWithdrawalRowCanBeScrolledIntoViewOnAPhoneScreen() throws Exception {
        Activity reserve = launchToReserveScreen(true);
        reserve.findViewById(R.id.include_header_bar).findViewById(R.id.footer_button_menu).performClick();
        Activity menu = AppDriver.follow(reserve, 10_000);
        View row = menu.findViewById(R.id.shutdown_menu_area);
        // A height above zero confirms the row has been laid out before it is scrolled into view.
        assertTrue(row.getHeight() > 0);
        // With immediate set to true, the request asks the scrolling parent to bring the whole row
        // into view. Idling the main looper then runs the scroll and layout that were posted.
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        Rect visible = new Rect();
        assertTrue(row.getGlobalVisibleRect(visible));
        // A visible height equal to the row's height means no part of the row is clipped.
        assertEquals(row.getHeight(), visible.height());
    }

    @Test
    public void mileHistoryShowsTheMembersMiles() throws Exception {
        Activity mile = openMenuRow(launchToReserveScreen(true), R.id.mile_part_area);
        assertTrue(mile.toString(), mile instanceof G9330_MileHistoryActivity);
        String screen = AppDriver.describe(mile);
        // Both mile amounts come from the backend's seed data for member1.
        assertTrue(screen, screen.contains("450マイル"));
        assertTrue(screen, screen.contains("350マイル"));
    }

    @Test
    public void memberMaintenanceAnswerShowsTheMaintenanceNotice() throws Exception {
        Activity reserve = launchToReserveScreen(true);
        // Set only after the reserve screen is reached, so only the mile history's request gets
        // this answer.
        StandInBackend.setMaintenance(514, "会員情報メンテナンス中です");
        Activity mile = openMenuRow(reserve, R.id.mile_part_area);
        assertTrue(mile.toString(), mile instanceof G9330_MileHistoryActivity);
        SingleButtonDialog notice = (SingleButtonDialog) ((AppCompatActivity) mile).getSupportFragmentManager()
                .findFragmentByTag("Maintenance");
        // Compares against a string resource given by its raw id.
        assertEquals(mile.getString(2131952598), notice.message);
    }

    @Test
    public void partialMaintenanceFooterReopensMaintenanceForTheChosenTab() throws Exception {
        Activity reserve = launchToReserveScreen(false);
        reserve.findViewById(R.id.menu_news).performClick();
        // The first news visit loads the news, so the second visit after the reserve screen does
        // not need to fetch it again.
        Activity firstVisit = AppDriver.follow(reserve, 10_000);
        firstVisit.findViewById(R.id.menu_reserve).performClick();
        reserve = AppDriver.follow(firstVisit, 10_000);
        // The second visit shows the cached news; only the version check meets the partial maintenance.
        StandInBackend.setMaintenance(513, "一部機能メンテナンス中です");
        reserve.findViewById(R.id.menu_news).performClick();
        Activity news = AppDriver.follow(reserve, 10_000);
        assertTrue(news.toString(), news instanceof G4000_NewsActivity);
        news.findViewById(R.id.menu_reserve).performClick();
        // Tapping the reserve tab during partial maintenance starts the maintenance screen instead
        // of the reserve screen.
        Intent next = shadowOf(news).getNextStartedActivity();
        assertEquals(G2001_SystemMaintenanceActivity.class.getName(), next.getComponent().getClassName());
        // The extra names the screen the maintenance screen stands in for, here the reserve
        // screen.
        assertEquals(G2000_ReserveActivity.class.getName(), next.getStringExtra("INTENT_EXTRA_KEY_CLASSNAME"));
        Activity maintenance = AppDriver.start(next);
        assertTrue(AppDriver.describe(maintenance), AppDriver.describe(maintenance).contains("一部機能メンテナンス中です"));
    }

    @Test
    public void maintenanceScreenReturnsToReserveScreenOnceMaintenanceIsOver() throws Exception {
        launchToReserveScreen(false);
        StandInBackend.setMaintenance(512, "システムメンテナンス中です");
        // Builds the maintenance screen directly and runs it through create, start and resume.
        org.robolectric.android.controller.ActivityController<G2001_SystemMaintenanceActivity> controller =
                org.robolectric.Robolectric.buildActivity(G2001_SystemMaintenanceActivity.class).setup();
        // Stops the screen, clears maintenance, then brings the screen back through restart, start
        // and resume. Its check on returning finds no maintenance and moves on to the reserve
        // screen.
        controller.pause().stop();
        StandInBackend.setMaintenance(0, "");
        controller.restart().start().resume();
        Activity next = AppDriver.follow(controller.get(), 10_000);
        assertTrue(next.toString(), next instanceof G2000_ReserveActivity);
    }
}
