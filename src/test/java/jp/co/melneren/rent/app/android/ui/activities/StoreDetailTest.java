/*
 * Robolectric tests of the store detail screen, G2690_DetailStoreActivity, and of the
 * favourite-store manager. Each test drives the app from the menu with the StoreScreens helpers
 * and checks what the screens show against the data StandInBackend answers with. The detail screen
 * is opened in one of two ways: directly, with an intent built like a store row's (detail), or by
 * tapping through the selector. After each step settle runs the main looper until the background
 * requests answer. Assertions read rendered text through screen, dialogs through their fragment
 * tags, and started intents through Robolectric shadows.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import static jp.co.melneren.rent.app.android.ui.activities.StoreScreens.menu;
import static jp.co.melneren.rent.app.android.ui.activities.StoreScreens.press;
import static jp.co.melneren.rent.app.android.ui.activities.StoreScreens.screen;
import static jp.co.melneren.rent.app.android.ui.activities.StoreScreens.settle;
import static jp.co.melneren.rent.app.android.ui.activities.StoreScreens.storeSearch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import app.dialog.SimpleMessageDialog;
import jp.co.melneren.rent.app.android.LaunchScreen.AppDriver;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.backend.StandInBackend;

/** Store details and favourite stores. */
@RunWith(RobolectricTestRunner.class)
public class StoreDetailTest {

    /**
     * JUnit runs this after every test, including failing ones, because the favourite tests
     * register and delete stores through StandInBackend.
     */
    @After
    public void tearDown() {
        StandInBackend.reset();
    }

    /** Opens a store's details with the intent a store row of the menu's store selector sets. */
    private static Activity detail(Activity selector, String storeCode, String storeRCode) throws Exception {
        // Puts the same four extras a store row in the menu's selector puts, so the detail screen
        // takes the menu-search path; SELECTION_STORE is looked up in the local Stores table by
        // both codes.
        Intent intent = new Intent(selector, G2690_DetailStoreActivity.class);
        intent.putExtra("SELECTION_FLAG", G2020_SelectStore.SelectionFlag.MenuSearch);
        intent.putExtra("SELECTION_STORE", new Stores().getStore(storeCode, storeRCode));
        intent.putExtra("SELECTION_STORE_TYPE", G2020_SelectStore.StoreSelectType.Both);
        // The cast is needed because a bare null matches several putExtra overloads and would not
        // compile; this way the key is present with a null value.
        intent.putExtra("RESERVE_DATA", (java.io.Serializable) null);
        // settle(1500) after the start gives the detail request time to answer, so callers can
        // read the filled screen at once.
        Activity detail = AppDriver.start(intent);
        settle(1500);
        return detail;
    }

    @Test
    public void detailShowsTheStoresAddressHoursHolidaysAndServices() throws Exception {
        // Store 2701/27 is the one the rest of this file expects to be shown as 新大阪駅店.
        Activity detail = detail(storeSearch(false), "2701", "27");
        String shown = screen(detail);
        assertTrue(shown, shown.contains("新大阪駅店"));
        assertTrue(shown, shown.contains("大阪市淀川区西中島5-16-1"));
        assertTrue(shown, shown.contains("新大阪駅北口から徒歩1分"));
        // texts ends each TextView with a newline, so the phone block must hold exactly the number
        // and then the call label, with no other text.
        assertEquals("06-0000-0001\n電話する\n", StoreScreens.texts(detail.findViewById(R.id.g2692_tel_layout)));
        // Weekday and Sunday/holiday hours, and the new-year closing.
        String hours = ((TextView) detail.findViewById(R.id.g2692_hour)).getText().toString();
        assertTrue(hours, hours.contains("8:00～20:00") && hours.contains("9:00～18:00"));
        assertTrue(shown, shown.contains("12/31～1/3"));
        assertTrue(shown, shown.contains("乗り捨てできます"));
        // isShown is true only when the view and every ancestor are visible, so a hidden parent
        // layout also fails this check.
        assertTrue(detail.findViewById(R.id.g2692_service_layout).isShown());
        // Logged out: no favourite registration.
        assertFalse(detail.findViewById(R.id.g2692_go_to_task).isShown());
    }

    @Test
    public void detailWithoutANetworkSaysTheConnectionFailed() throws Exception {
        Activity selector = storeSearch(false);
        // The network is removed before the detail screen starts, so its first request already
        // finds no connection.
        ConnectivityManager connectivity = (ConnectivityManager) selector.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity detail = detail(selector, "2701", "27");
        // SimpleMessageDialog is looked up under its class name as tag; if no dialog was shown,
        // error is null and the next line throws.
        DialogFragment error = (DialogFragment) ((AppCompatActivity) detail).getSupportFragmentManager()
                .findFragmentByTag(SimpleMessageDialog.class.getName());
        assertEquals(detail.getString(R.string.msg_G5001_50),
                ((TextView) error.getView().findViewById(R.id.dialog_content)).getText().toString());
    }

    @Test
    public void airportStoreDetailLinksToTheAirportsPage() throws Exception {
        // 1303/13 is the airport store, whose detail has the link row that other stores lack.
        Activity detail = detail(storeSearch(false), "1303", "13");
        assertTrue(detail.findViewById(R.id.g2692_go_to_detail).isShown());
        // Clicking the link text asks for confirmation first, in a dialog tagged
        // showBrowserDialog, instead of leaving the app at once.
        detail.findViewById(R.id.g2692_go_to_detail_text).performClick();
        settle(300);
        DialogFragment confirm = (DialogFragment) ((AppCompatActivity) detail).getSupportFragmentManager()
                .findFragmentByTag("showBrowserDialog");
        // In this dialog the negative button is the one that goes ahead, as in the delete dialog
        // below. The browser intent it starts carries the airport page in its data.
        confirm.getDialog().findViewById(R.id.negative_button).performClick();
        assertEquals("https://carrental.example/sp/airport/haneda/", shadowOf(detail).getNextStartedActivity().getDataString());
    }

    @Test
    public void memberRegistersAFavouriteStoreOnceAndItIsListedInManageFavourites() throws Exception {
        // Logged in as the member, so the register button that is hidden for guests in the first
        // test is shown.
        Activity selector = storeSearch(true);
        Activity detail = detail(selector, "2701", "27");
        detail.findViewById(R.id.g2692_go_to_task).performClick();
        settle(1500);
        // The same message view is read again after the second click; the screen replaces its text
        // rather than adding a new view.
        TextView result = detail.findViewById(R.id.g2692_regist_result).findViewById(R.id.message);
        assertEquals(detail.getString(R.string.g2690_regist_result_success, "新大阪駅店"), result.getText().toString());

        // A second registration of the same store is refused as already registered.
        detail.findViewById(R.id.g2692_go_to_task).performClick();
        settle(1500);
        assertEquals(detail.getString(R.string.g2690_regist_result_already, "新大阪駅店"), result.getText().toString());

        // The manage screen is started straight from the selector, with no menu step, and lists
        // the store with its reading in parentheses.
        Activity manage = AppDriver.start(new Intent(selector, G9320_ManageUsualStoreActivity.class));
        settle(1500);
        assertTrue(screen(manage), screen(manage).contains("新大阪駅店（シンオオサカエキテン）"));
    }

    @Test
    public void reservingFromTheMenusStoreDetailsOpensTheReserveScreenWithTheStore() throws Exception {
        Activity detail = detail(storeSearch(false), "2701", "27");
        Activity reserve = press(detail, R.id.g2690_btn_bottom);
        assertTrue(reserve.toString(), reserve instanceof G2000_ReserveActivity);
        // Only the two flags are masked out and compared, so any other flags the screen adds do
        // not matter. The reserve screen starts a fresh task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, reserve.getIntent().getFlags()
                & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals("2701", ((Stores) reserve.getIntent().getSerializableExtra("SELECTION_STORE")).storeCode);
        assertTrue(screen(reserve), screen(reserve).contains("新大阪駅店"));
    }

    @Test
    public void reservingFromDetailsOpenedByAStoreRowsArrowUsesTheStoreShown() throws Exception {
        // press finds rows by their index used as a view id. Row 1 of the prefectures is 大阪府, and
        // row 0 of its areas leads to its store list.
        Activity areas = press(press(storeSearch(false), R.id.g2020_search_region), 1);
        Activity stores = press(areas, 0);
        // The arrow is a sibling of the row's radio (id 0), so it is reached through the radio's
        // parent.
        View caret = ((View) stores.findViewById(0).getParent()).findViewById(R.id.caret);
        // Only ACTION_DOWN is sent, with no UP, so the test expects the arrow to start the detail
        // on the touch-down itself.
        caret.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The detail intent is taken from the store list's shadow and started by hand, because
        // nothing here goes through press.
        Activity detail = AppDriver.start(shadowOf(stores).getNextStartedActivity());
        settle(1500);
        Activity reserve = press(detail, R.id.g2690_btn_bottom);
        assertEquals("2701", ((Stores) reserve.getIntent().getSerializableExtra("SELECTION_STORE")).storeCode);
    }

    @Test
    public void manageFavouritesDeletesAStoreAfterConfirmingAndAddsThroughTheSelector() throws Exception {
        // The member's manage screen starts with 新宿駅前店 listed.
        Activity manage = press(menu(true), R.id.delete_usual_store_menu_area);
        assertTrue(manage.toString(), manage instanceof G9320_ManageUsualStoreActivity);
        assertTrue(screen(manage), screen(manage).contains("新宿駅前店（シンジュクエキマエテン）"));
        // The count passed to this string rises from 9 to 10 after one deletion below, so it
        // tracks how many stores can still be added.
        assertTrue(screen(manage), screen(manage).contains(manage.getString(R.string.g9320_can_add_stories_text, 9)));

        // Row 0's delete button only asks for confirmation, in a dialog tagged
        // delete_message_popup; nothing is deleted yet.
        manage.findViewById(0).findViewById(R.id.delete_button).performClick();
        settle(300);
        DialogFragment confirm = (DialogFragment) ((AppCompatActivity) manage).getSupportFragmentManager()
                .findFragmentByTag("delete_message_popup");
        // Given no button texts, the dialog shows the layout's labels: OK on the button that deletes.
        assertEquals("OK", ((TextView) confirm.getDialog().findViewById(R.id.negative_button)).getText().toString());
        assertEquals("キャンセル", ((TextView) confirm.getDialog().findViewById(R.id.positive_button)).getText().toString());
        // The negative button is the one labelled OK, so this click confirms the deletion.
        confirm.getDialog().findViewById(R.id.negative_button).performClick();
        settle(1500);
        assertFalse(screen(manage), screen(manage).contains("新宿駅前店"));
        assertTrue(screen(manage), screen(manage).contains(manage.getString(R.string.g9320_can_add_stories_text, 10)));

        // The add button opens the same selector as the menu, but in ManageUsual mode.
        Activity selector = press(manage, R.id.add_store_btn);
        assertTrue(selector.toString(), selector instanceof G2020_SelectStore);
        assertEquals(G2020_SelectStore.SelectionFlag.ManageUsual, selector.getIntent().getSerializableExtra("SELECTION_FLAG"));
    }
}
