package jp.co.melneren.rent.app.android.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static jp.co.melneren.rent.app.android.ui.activities.StoreScreens.home;
import static jp.co.melneren.rent.app.android.ui.activities.StoreScreens.press;
import static jp.co.melneren.rent.app.android.ui.activities.StoreScreens.screen;
import static jp.co.melneren.rent.app.android.ui.activities.StoreScreens.settle;
import static jp.co.melneren.rent.app.android.ui.activities.StoreScreens.storeSearch;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TableLayout;
import jp.co.melneren.rent.app.android.LaunchScreen.AppDriver;
import jp.co.melneren.rent.app.android.R;
import jp.co.melneren.rent.app.android.db.models.Stores;
import jp.co.melneren.rent.app.android.ui.activities.parts.G2020_SelectStore;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import standin.backend.StandInBackend;

/** Store search (jobs C1-C6): the store selector opened from the menu and its search modes. */
@RunWith(RobolectricTestRunner.class)
public class StoreSearchTest {

    @After
    public void tearDown() {
        StandInBackend.reset();
    }

    @Test
    public void reserveModeConfirmsAnOpenStoreAndListsItAmongPastStores() throws Exception {
        Activity home = home(true);
        Activity selector = press(home, R.id.pickup_store);
        assertEquals(G2020_SelectStore.SelectionFlag.Reserve, selector.getIntent().getSerializableExtra("SELECTION_FLAG"));

        selector.findViewById(R.id.g2020_store_favorite).performClick();
        Intent request = shadowOf(selector).getNextStartedActivity();
        Activity favourites = AppDriver.start(request);
        settle(1500);
        // Choosing the store checks it is open at the reservation's time, then the bar confirms it.
        favourites.findViewById(0).performClick();
        settle(1500);
        favourites.findViewById(R.id.g2020_store_ok).performClick();
        assertTrue(favourites.isFinishing());
        assertEquals(2, shadowOf(favourites).getResultCode());
        assertEquals("1301", ((Stores) shadowOf(favourites).getResultIntent().getSerializableExtra("SELECTION_STORE")).storeCode);
        shadowOf(selector).receiveResult(request, 2, shadowOf(favourites).getResultIntent());
        assertTrue(selector.isFinishing());
        assertEquals(2, shadowOf(selector).getResultCode());

        // The confirmed store is now a past store; in the menu's search its row opens the details.
        Activity search = storeSearch(AppDriver.start(new Intent(home, G9000_MenuActivity.class)));
        TableLayout past = search.findViewById(R.id.g2020_store_history);
        assertTrue(screen(search), screen(search).contains("新宿駅前店"));
        past.getChildAt(0).performClick();
        settle(300);
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(G2690_DetailStoreActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1301", ((Stores) detail.getSerializableExtra("SELECTION_STORE")).storeCode);
    }

    @Test
    public void prefectureSearchListsTheAreasStoresAndReturnsTheChosenStore() throws Exception {
        Activity prefectures = press(storeSearch(false), R.id.g2020_search_region);
        assertTrue(screen(prefectures), screen(prefectures).contains("東京都") && screen(prefectures).contains("大阪府"));

        // Rows follow the synced prefectures: 東京都, 大阪府.
        Activity map = press(prefectures, 1);
        assertTrue(map.toString(), map instanceof G2630_PrefectureMap);
        assertTrue(screen(map), screen(map).contains("大阪市淀川区（1店舗）"));

        Activity stores = press(map, 0);
        assertTrue(stores.toString(), stores instanceof G2635_PrefectureSelectStore);
        assertTrue(screen(stores), screen(stores).contains("大阪市淀川区"));
        assertTrue(screen(stores), screen(stores).contains("新大阪駅店（シンオオサカエキテン）"));

        // 決定 closes the search back to the selector.
        stores.findViewById(R.id.next).performClick();
        assertTrue(stores.isFinishing());
        assertEquals(3, shadowOf(stores).getResultCode());
        assertEquals(G2020_SelectStore.class, shadowOf(stores).getResultIntent().getSerializableExtra("TO_FINISH_CLASS"));
    }

    @Test
    public void trainSearchGoesFromRegionAndLineToTheStationsStoreScreen() throws Exception {
        Activity regions = press(storeSearch(false), R.id.g2020_search_train);
        assertTrue(screen(regions), screen(regions).contains("関東"));
        Activity lines = press(regions, 0);
        assertTrue(screen(lines), screen(lines).contains("東海道新幹線"));
        Activity stations = press(lines, 0);
        assertTrue(screen(stations), screen(stations).contains("東京") && screen(stations).contains("新大阪"));

        // The store screen (map and list) opens for the chosen station.
        Activity stores = press(stations, 0);
        assertTrue(stores.toString(), stores instanceof G2645_TrainSelectStore);
        assertTrue(screen(stores), screen(stores).contains("東京駅周辺の店舗"));
    }

    @Test
    public void airportSearchListsTheRegionsAirportsByPrefecture() throws Exception {
        Activity regions = press(storeSearch(false), R.id.g2020_search_aircraft);
        assertTrue(screen(regions), screen(regions).contains("関東") && screen(regions).contains("関西"));

        Activity airports = press(regions, 0);
        assertTrue(airports.toString(), airports instanceof G2651_AirPort_DataList);
        assertTrue(screen(airports), screen(airports).contains("東京都") && screen(airports).contains("羽田空港"));

        Activity stores = press(airports, 0);
        assertTrue(stores.toString(), stores instanceof G2655_AirPortSelectStore);
        assertTrue(screen(stores), screen(stores).contains("羽田空港の近くの店舗"));
    }

    @Test
    public void keywordSearchScreenOpensWithItsMap() throws Exception {
        Activity search = press(storeSearch(false), R.id.g2020_search_store);
        assertTrue(search.toString(), search instanceof G2600_SearchStoreKeyActivity);
        assertTrue(screen(search), screen(search).contains("店舗を探す"));
    }

    @Test
    public void favouriteStoresAskLoggedOutUsersToLogIn() throws Exception {
        Activity favourites = press(storeSearch(false), R.id.g2020_store_favorite);
        assertTrue(favourites.toString(), favourites instanceof G2660_FavoriteList);
        assertTrue(favourites.findViewById(R.id.LoginButton).isShown());
    }

    @Test
    public void favouriteStoreOfTheMemberOpensItsDetails() throws Exception {
        Activity favourites = press(storeSearch(true), R.id.g2020_store_favorite);
        assertTrue(screen(favourites), screen(favourites).contains("新宿駅前店（シンジュクエキマエテン）"));

        Activity detail = press(favourites, 0);
        assertTrue(detail.toString(), detail instanceof G2690_DetailStoreActivity);
        assertEquals("1301", ((Stores) detail.getIntent().getSerializableExtra("SELECTION_STORE")).storeCode);
    }
}
