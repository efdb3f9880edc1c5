/*
 * Tests the reserve hub's favourite (page 0), history (page 3) and saved (page 4) pages for a
 * signed-in member. memberHubAt launches the app, signs member1 in through LoginBusiness, opens
 * G2000 and swipes its pager to the page. rows waits until that page's ListView has its data
 * adapter. research taps a row's detail link, accepts the dialog, and returns the booking handed
 * to G2500. The saved-page test also deletes a clip and rebinds the page to check that the
 * server's list is empty.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.idle;
import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.nextScreen;
import static jp.co.melneren.rent.app.android.ui.activities.BookingScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;
import androidx.viewpager2.widget.ViewPager2;
import app.base.BaseActivity;
import app.dialog.TwoButtonDialog;
import app.net.JsonResponseHandler;
import jp.co.melneren.rent.app.android.LaunchScreen.AppDriver;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.ReserveDatas;
import jp.co.melneren.rent.app.android.logic.LoginBusiness;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import standin.backend.StandInBackend;

/** The reserve hub's favourite, history and saved pages and the re-search they open. */
@RunWith(RobolectricTestRunner.class)
public class BookingHistoryTest {

    @After
    public void tearDown() {
        StandInBackend.reset();
    }

    /** member1 signed in (as the login screens do through LoginBusiness), then the hub on the given page. */
    static Activity memberHubAt(int page) throws Exception {
        Activity first = AppDriver.launch();
        ToyoRentaApplication.getPreference().setFirstLaunch(false);
        // The response handler is an empty anonymous subclass: the test ignores the callback and
        // polls for the stored login id instead.
        LoginBusiness.login("member1", "Passw0rd1", (BaseActivity) first, new JsonResponseHandler((BaseActivity) first) { });
        waitFor(() -> ToyoRentaApplication.getPreference().getLoginId() != null);
        Activity hub = AppDriver.start(new Intent(first, G2000_ReserveActivity.class));
        idle();
        swipeTo(hub, page);
        return hub;
    }

    /** Scrolls the pager to the page; a page fills itself once the scroll settles. */
    static void swipeTo(Activity hub, int page) {
        ((ViewPager2) hub.findViewById(R.id.view_pager2)).setCurrentItem(page, true);
        for (int i = 0; i < 20; i++) {
            idle();
        }
    }

    static ListAdapter rows(Activity hub, int listId) throws Exception {
        ListView list = hub.findViewById(listId);
        // The list is wrapped in a HeaderViewListAdapter; the page has bound its data only once
        // the wrapped adapter is non-null.
        waitFor(() -> list.getAdapter() instanceof HeaderViewListAdapter
                && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != null);
        // Returning the inner adapter makes positions and counts cover data rows only, not headers
        // or footers.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Taps the row's link and confirms the dialog: the re-search screen opens with the row's booking. */
    static ReserveDatas research(Activity hub, View row, int linkId) {
        assertEquals("詳細\n", StoreScreens.texts(row.findViewById(linkId)));
        row.findViewById(linkId).performClick();
        // The latest AlertDialog is the one the link's tap just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog says what OK does.
        assertEquals("この予約条件でもう一度検索しますか？\nキャンセル\nOK\n",
                StoreScreens.texts((View) dialog.findViewById(R.id.btn_modal_complete).getParent()));
        dialog.findViewById(R.id.btn_modal_complete).performClick();
        Intent search = nextScreen(hub).intent;
        assertEquals(G2500_SearchActivity.class.getName(), search.getComponent().getClassName());
        return (ReserveDatas) search.getSerializableExtra("RESERVE_DATA");
    }

    @Test
    public void favouritePageListsTheMembersConditionsAndOpensTheReSearch() throws Exception {
        Activity hub = memberHubAt(0);
        ListAdapter rows = rows(hub, R.id.lv_reservations);
        assertEquals(1, rows.getCount());
        // getView(0, null, parent) makes a fresh view for the first row from the adapter, rather
        // than taking the one on screen.
        ReserveDatas chosen = research(hub, rows.getView(0, null, hub.findViewById(R.id.lv_reservations)), R.id.reservation_detail);
        assertEquals("1301", chosen.startStore);
        assertEquals("S", chosen.classCode);
    }

    @Test
    public void historyPageListsPastBookingsAndReSearchPrefillsTheForm() throws Exception {
        Activity hub = memberHubAt(3);
        ListAdapter rows = rows(hub, R.id.lv_reservations_history);
        // The history may hold several past bookings; only the first row is used.
        assertTrue(rows.getCount() >= 1);
        ReserveDatas chosen = research(hub, rows.getView(0, null, hub.findViewById(R.id.lv_reservations_history)), R.id.title);

        // B17: the re-search screen starts from the chosen booking, without its reservation number.
        Activity search = AppDriver.start(new Intent(hub, G2500_SearchActivity.class).putExtra("RESERVE_DATA", chosen));
        ReserveDatas prefilled = ToyoRentaApplication.getInstance().getReserveDatas();
        assertNull(prefilled.reservationNo);
        assertEquals(chosen.classCode, prefilled.classCode);
        String screen = AppDriver.describe(search);
        assertTrue(screen, screen.contains(prefilled.getStartStoresData().storeName));
    }

    @Test
    public void savedPageListsTheClipsAndDeletesOneOnTheServer() throws Exception {
        Activity hub = memberHubAt(4);
        ListView list = hub.findViewById(R.id.lv_reservations_save);
        ListAdapter rows = rows(hub, R.id.lv_reservations_save);
        assertEquals(1, rows.getCount());
        View row = rows.getView(0, null, list);
        // The single clip on the saved page is for store 1302.
        assertEquals("1302", ((ReserveDatas) rows.getItem(0)).startStore);
        // The clip's smoking condition reads as a word, as the reservation form's toggle does.
        assertEquals(Boolean.TRUE.equals(((ReserveDatas) rows.getItem(0)).conditionSmokeFlg) ? "喫煙" : "禁煙",
                ((ToggleButton) row.findViewById(R.id.switch_smoking)).getText().toString());

        row.findViewById(R.id.delete_btn).performClick();
        idle();
        TwoButtonDialog confirm = (TwoButtonDialog) ((androidx.appcompat.app.AppCompatActivity) hub)
                .getSupportFragmentManager().findFragmentByTag("goodbyeConfirm");
        // The dialog's first button listener is called directly with a null view to confirm the
        // delete.
        confirm.firstButtonListener.onClick(null);
        // rows is the live adapter, so its count drops to 0 once the delete has been answered.
        waitFor(() -> rows.getCount() == 0);
        // The server forgot it too: the page shows nothing when bound again.
        swipeTo(hub, 3);
        // Swiping away to page 3 and back to page 4 makes the saved page bind again from the
        // server; tv_reservation_save_404 appearing shows that the list came back empty.
        swipeTo(hub, 4);
        waitFor(() -> hub.findViewById(R.id.tv_reservation_save_404).getVisibility() == View.VISIBLE);
    }
}
