package jp.co.melneren.rent.app.android.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.base.BaseActivity;
import app.base.BaseDialogFragment;
import app.net.ErrorCallback;
import app.net.JsonResponseHandler;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;
import jp.co.melneren.rent.app.android.db.models.Cars;
import jp.co.melneren.rent.app.android.db.models.LegacyClassCode;
import jp.co.melneren.rent.app.android.db.models.Classes;
import jp.co.melneren.rent.app.android.db.models.LocalArea;
import jp.co.melneren.rent.app.android.db.models.RankedRecord;
import jp.co.melneren.rent.app.android.db.models.TopGroups;
import jp.co.melneren.rent.app.android.ui.activities.G0030_AgreementActivity;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.backend.StandInBackend;

/** Master data sync: getAppMaster's answer saved through DBFlow and read back by the app's queries. */
@RunWith(RobolectricTestRunner.class)
public class MasterDataSyncTest {
    private static final String MASTER_URL = "https://service.example/MobileApp/app/api/v1/common/getAppMaster";

    /** URLs the error callback was told before a request went out, and those reported with a status. */
    private final List<String> requested = new CopyOnWriteArrayList<>();
    private final List<String> reported = new CopyOnWriteArrayList<>();
    private JSONObject answer;

    @Before
    public void setUp() {
        StandInBackend.start();
        StandInBackend.reset();
        // The app's preference object is process-wide and outlives a test's app here: start as never synced.
        ToyoRentaApplication.getPreference().setAppMasterSaveDate(null);
    }

    @Test
    public void syncStoresTheSeedMastersForTheAppsQueries() throws Exception {
        sync();
        assertNotNull("the splash's callback gets the answer", answer);
        assertEquals(Arrays.asList(MASTER_URL), reported);

        Map<String, Classes> classes = MasterDataSync.loadClassesWithCars();
        assertEquals(3, classes.size());
        Classes minivan = classes.get("W");
        assertEquals("Wクラス（ミニバン）", minivan.className);
        assertEquals(Integer.valueOf(7), minivan.groupNo);
        assertEquals(true, minivan.fourwdFlg);
        assertEquals(2, minivan.carsList.size());
        assertEquals(Integer.valueOf(8), Cars.getCars("W01").passengers);

        // The reservation form finds a class's top group by the class's top group number.
        TopGroups group = TopGroups.findByCode(Classes.getTopGroupNoWithClassCode("W"));
        assertEquals("ミニバン", group.groupName);
        assertEquals(Arrays.asList("7"), group.getCodeList());
        // A reservation made under a class code that was revised finds its new class.
        assertEquals("S", LegacyClassCode.convertOldClassCode("C"));

        List<RankedRecord> prefectures = ReserveQueries.listById(RankedRecord.RANK_LOW);
        assertEquals(Arrays.asList("東京都", "大阪府"), Arrays.asList(prefectures.get(0).description, prefectures.get(1).description));
        List<LocalArea> towns = ReserveQueries.listOrderedByStore("13", LocalArea.TYPE_DOMESTIC);
        assertEquals(3, towns.size());
        assertEquals("新宿区", towns.get(1).name);
        assertEquals(2, ReserveQueries.listById(RankedRecord.RANK_TOP).size());
        assertNotNull(ToyoRentaApplication.getPreference().getAppMasterSaveDate());
    }

    @Test
    public void syncWithinAnHourIsSkippedAndALaterOneReplacesTheRows() throws Exception {
        sync();
        Classes.deleteAll();
        requested.clear();
        reported.clear();

        // Within 60 minutes: nothing is fetched, the URL is still reported, the callback is not called.
        sync();
        assertNull(answer);
        assertEquals(Arrays.asList(), requested);
        assertEquals(Arrays.asList(MASTER_URL), reported);
        assertEquals(0, SQLite.select().from(Classes.class).queryList().size());

        // 61 minutes later the masters are fetched again and replace, not add to, the rows.
        ToyoRentaApplication.getPreference().setAppMasterSaveDate(new Date(System.currentTimeMillis() - 61 * 60_000L));
        sync();
        assertNotNull(answer);
        assertEquals(Arrays.asList(MASTER_URL), requested);
        assertEquals(3, SQLite.select().from(Classes.class).queryList().size());
        assertEquals(5, SQLite.select().from(Cars.class).queryList().size());
        assertEquals(3, TopGroups.findAll().size());
    }

    /** Calls fetchMasters as the splash does and runs the main looper until the sync has ended. */
    private void sync() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(G0030_AgreementActivity.class).setup().get();
        answer = null;
        MasterDataSync.fetchMasters(activity, new JsonResponseHandler(activity) {
            @Override
            public void handleJson(int status, JSONObject response) {
                answer = response;
            }
        }.skipProgress(), new ErrorCallback() {
            @Override public void onMessage(String url) { requested.add(url); }
            @Override public void onDialogClick(BaseDialogFragment dialog, int dialogNo) { }
            @Override public void onFailure(int statusCode, String url) { reported.add(url); }
        });
        for (int i = 0; i < 300 && ToyoRentaApplication.getPreference().isLoadingAppMaster(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        assertFalse("sync did not end", ToyoRentaApplication.getPreference().isLoadingAppMaster());
    }
}
