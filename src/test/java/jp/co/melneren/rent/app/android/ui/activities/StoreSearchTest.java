/*
 * Robolectric tests of the store selector G2020_SelectStore and the searches it opens: favourites,
 * prefecture, train, airport, keyword and current location. A test walks the screens with press,
 * which clicks, takes the next started intent and launches it. It then hands the chosen store back
 * down the chain of screens by hand with unwind, which uses receiveResult on each shadow.
 * assertChosen checks what the selector returned in the end.
 */
package jp.co.melneren.rent.app.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static jp.co.melneren.rent.app.android.ui.activities.StoreScreens.home;
import static jp.co.melneren.rent.app.android.ui.activities.StoreScreens.map;
import static jp.co.melneren.rent.app.android.ui.activities.StoreScreens.press;
import static jp.co.melneren.rent.app.android.ui.activities.StoreScreens.screen;
import static jp.co.melneren.rent.app.android.ui.activities.StoreScreens.settle;
import static jp.co.melneren.rent.app.android.ui.activities.StoreScreens.storeSearch;
import static jp.co.melneren.rent.app.android.ui.activities.StoreScreens.texts;
import static jp.co.melneren.rent.app.android.ui.activities.StoreScreens.unwind;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SearchView;
import android.widget.TableLayout;
import android.widget.TextView;
import java.util.List;
import jp.co.melneren.rent.app.android.LaunchScreen.AppDriver;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.backend.StandInBackend;
import standin.device.ShadowLocationServices;

/** Store search: the store selector and its search modes. */
@RunWith(RobolectricTestRunner.class)
public class StoreSearchTest {

    /**
     * Clears the backend data and the device position after every test, even a failing one.
     */
    @After
    public void tearDown() {
        StandInBackend.reset();
        // The keyword test sets this property; if it stays set, later tests would run with a
        // device position.
        System.clearProperty(ShadowLocationServices.PROPERTY);
    }

    @Test
    public void reserveModeConfirmsAnOpenStoreAndListsItAmongPastStores() throws Exception {
        Activity home = home(true);
        // From the reserve screen, pickup_store opens the selector in Reserve mode.
        Activity selector = press(home, R.id.pickup_store);
        assertEquals(G2020_SelectStore.SelectionFlag.Reserve, selector.getIntent().getSerializableExtra("SELECTION_FLAG"));

        selector.findViewById(R.id.g2020_store_favorite).performClick();
        // The request intent is kept so it can be passed back with the result in receiveResult
        // below.
        Intent request = shadowOf(selector).getNextStartedActivity();
        Activity favourites = AppDriver.start(request);
        settle(1500);
        // Choosing the store checks it is open at the reservation's time, then the bar confirms it.
        favourites.findViewById(0).performClick();
        settle(1500);
        assertEquals("この店舗で出発・返却する\n", StoreScreens.texts(favourites.findViewById(R.id.g2020_store_ok)));
        favourites.findViewById(R.id.g2020_store_ok).performClick();
        assertTrue(favourites.isFinishing());
        // The favourites screen finishes with result code 2 and store 1301, the member's
        // favourite.
        assertEquals(2, shadowOf(favourites).getResultCode());
        assertEquals("1301", ((Stores) shadowOf(favourites).getResultIntent().getSerializableExtra("SELECTION_STORE")).storeCode);
        // The result is handed to the selector by hand. The selector then finishes as well, with
        // the same code, passing the store on upward.
        shadowOf(selector).receiveResult(request, 2, shadowOf(favourites).getResultIntent());
        assertTrue(selector.isFinishing());
        assertEquals(2, shadowOf(selector).getResultCode());

        // The confirmed store is now a past store; in the menu's search its row opens the details.
        Activity search = storeSearch(AppDriver.start(new Intent(home, G9000_MenuActivity.class)));
        TableLayout past = search.findViewById(R.id.g2020_store_history);
        assertTrue(screen(search), screen(search).contains("新宿駅前店"));
        // The first history row opens the details of store 1301, instead of choosing it as in
        // reserve mode.
        past.getChildAt(0).performClick();
        settle(300);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(G2690_DetailStoreActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1301", ((Stores) detail.getSerializableExtra("SELECTION_STORE")).storeCode);
    }

    @Test
    public void prefectureSearchListsTheAreasStoresAndReturnsTheStoreTickedInTheList() throws Exception {
        // Logged out, so this walk does not depend on member data.
        Activity selector = press(home(false), R.id.pickup_store);
        Activity prefectures = press(selector, R.id.g2020_search_region);
        assertTrue(screen(prefectures), screen(prefectures).contains("東京都") && screen(prefectures).contains("大阪府"));

        // Rows follow the synced prefectures: 東京都, 大阪府. The area map pins the prefecture's stores.
        Activity areas = press(prefectures, 1);
        assertTrue(areas.toString(), areas instanceof G2630_PrefectureMap);
        assertTrue(screen(areas), screen(areas).contains("大阪市淀川区（1店舗）"));
        // markerTitles must list exactly one marker, the prefecture's only store.
        assertEquals(List.of("新大阪駅店"), map(areas).markerTitles());
        assertFalse(screen(areas), screen(areas).contains("Google Play"));

        // Row 0 is the 大阪市淀川区 area that the previous screen lists.
        Activity stores = press(areas, 0);
        assertTrue(stores.toString(), stores instanceof G2635_PrefectureSelectStore);
        assertTrue(screen(stores), screen(stores).contains("新大阪駅店（シンオオサカエキテン）"));

        // Ticking the store's radio shows it on the map and in the bar; 決定 takes it back to the selector.
        stores.findViewById(0).performClick();
        settle(1500);
        // Ticking the row makes the map show this store's info window.
        assertEquals("新大阪駅店", map(stores).infoWindowTitle());
        // The decide button finishes the store list. unwind then checks that each screen above the
        // selector is finishing and passes its result down.
        stores.findViewById(R.id.next).performClick();
        // The screens are listed from the selector up to the top screen; unwind walks this list
        // backwards.
        unwind(selector, prefectures, areas, stores);
        assertChosen(selector, "2701");
    }

    @Test
    public void trainSearchReturnsTheStoreTappedOnTheStationsMap() throws Exception {
        Activity selector = press(home(false), R.id.pickup_store);
        Activity regions = press(selector, R.id.g2020_search_train);
        assertTrue(screen(regions), screen(regions).contains("関東"));
        // Row 0 of each list: 関東, then its first line, then its first station, 東京.
        Activity lines = press(regions, 0);
        assertTrue(screen(lines), screen(lines).contains("東海道新幹線"));
        Activity stations = press(lines, 0);
        assertTrue(screen(stations), screen(stations).contains("東京") && screen(stations).contains("新大阪"));

        Activity stores = press(stations, 0);
        assertTrue(stores.toString(), stores instanceof G2645_TrainSelectStore);
        assertTrue(screen(stores), screen(stores).contains("東京駅周辺の店舗"));
        assertTrue(screen(stores), screen(stores).contains("東京駅八重洲口店"));

        // A tap on the store's marker ticks its row and sets the bar; 決定 takes it back to the selector.
        map(stores).tapMarker("東京駅八重洲口店");
        settle(1500);
        // The marker tap must tick the matching row, the radio with id 0.
        assertTrue(((RadioButton) stores.findViewById(0)).isChecked());
        // On this screen the decide button is right_button.
        stores.findViewById(R.id.right_button).performClick();
        unwind(selector, regions, lines, stations, stores);
        // 1302 is the store whose marker was tapped.
        assertChosen(selector, "1302");
    }

    @Test
    public void airportSearchReturnsTheStoreChosenInTheAirportsList() throws Exception {
        Activity selector = press(home(false), R.id.pickup_store);
        Activity regions = press(selector, R.id.g2020_search_aircraft);
        assertTrue(screen(regions), screen(regions).contains("関東") && screen(regions).contains("関西"));

        // Row 0 of the regions is 関東, and row 0 of its airports is 羽田空港.
        Activity airports = press(regions, 0);
        assertTrue(airports.toString(), airports instanceof G2651_AirPort_DataList);
        assertTrue(screen(airports), screen(airports).contains("東京都") && screen(airports).contains("羽田空港"));

        Activity stores = press(airports, 0);
        assertTrue(stores.toString(), stores instanceof G2655_AirPortSelectStore);
        assertTrue(screen(stores), screen(stores).contains("羽田空港の近くの店舗"));
        // Exactly one store is pinned near the airport.
        assertEquals(List.of("羽田空港店"), map(stores).markerTitles());

        // A tap on the row ticks its radio; 決定 takes the store back to the selector.
        ((View) stores.findViewById(0).getParent()).performClick();
        settle(1500);
        assertEquals("羽田空港店", map(stores).infoWindowTitle());
        // Here the decide control is decide_button_text_view.
        stores.findViewById(R.id.decide_button_text_view).performClick();
        unwind(selector, regions, airports, stores);
        assertChosen(selector, "1303");
    }

    /** The selector took the store its search returned: it shows it and hands it on as SELECTION_STORE. */
    private static void assertChosen(Activity selector, String storeCode) {
        // After each search the selector answers with code 3, where the favourites flow in the
        // first test gives 2.
        assertEquals(3, shadowOf(selector).getResultCode());
        assertEquals(storeCode, ((Stores) shadowOf(selector).getResultIntent().getSerializableExtra("SELECTION_STORE")).storeCode);
    }

    @Test
    public void keywordAndCurrentLocationSearchFindStoresAndPlaces() throws Exception {
        // The device stands by 新大阪 and may use its position.
        System.setProperty(ShadowLocationServices.PROPERTY, "34.7320,135.4990");
        // Both location permissions are granted, so the screen can read the position without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Activity search = press(storeSearch(false), R.id.g2020_search_store);
        assertTrue(search.toString(), search instanceof G2600_SearchStoreKeyActivity);
        // Only stores near the position are listed, so 新宿駅前店 must be absent.
        assertTrue(screen(search), texts(search.findViewById(R.id.store_panel)).contains("新大阪駅店"));
        assertFalse(screen(search), texts(search.findViewById(R.id.store_panel)).contains("新宿駅前店"));
        // The distance shown is from the position in the property to the store.
        assertEquals("0.2km", ((TextView) search.findViewById(R.id.store_distance)).getText().toString());

        // A word finds the store (backend) and the place (Places); a place moves the search there.
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("新大阪", false);
        // A longer wait, because two lookups answer here: the stores and the places.
        settle(2000);
        assertTrue(screen(search), texts(search.findViewById(R.id.rental_station_panel)).contains("新大阪駅店"));
        assertTrue(screen(search), texts(search.findViewById(R.id.near_shop_panel)).contains("新大阪駅"));
        ((ViewGroup) search.findViewById(R.id.near_shop_panel)).getChildAt(0).performClick();
        settle(300);
        assertEquals("新大阪駅", ((SearchView) search.findViewById(R.id.search_view)).getQuery().toString());
        // The camera target must match the place's latitude to within 1e-6.
        assertEquals(34.7324, map(search).cameraPosition().target.latitude, 1e-6);
    }

    @Test
    public void favouriteStoresAskLoggedOutUsersToLogIn() throws Exception {
        // Logged out, the favourites screen shows a login button instead of a list.
        Activity favourites = press(storeSearch(false), R.id.g2020_store_favorite);
        assertTrue(favourites.toString(), favourites instanceof G2660_FavoriteList);
        assertTrue(favourites.findViewById(R.id.LoginButton).isShown());
    }

    @Test
    public void favouriteStoreOfTheMemberOpensItsDetails() throws Exception {
        Activity favourites = press(storeSearch(true), R.id.g2020_store_favorite);
        assertTrue(screen(favourites), screen(favourites).contains("新宿駅前店（シンジュクエキマエテン）"));

        // Unlike reserve mode, a favourite row in menu mode opens the store's details directly,
        // with no opening-hours check or confirm bar.
        Activity detail = press(favourites, 0);
        assertTrue(detail.toString(), detail instanceof G2690_DetailStoreActivity);
        assertEquals("1301", ((Stores) detail.getIntent().getSerializableExtra("SELECTION_STORE")).storeCode);
    }
}
