/*
 * Calls CommonApi against the backend that StandInBackend runs and checks the answers a screen's
 * handler receives. Each test builds an agreement activity to own the handler, issues one call,
 * then pumps the main looper in await until onFinish has run. The handler copies status and body
 * into fields that the assertions read afterwards, so await has to return before any assertion.
 */
package app.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import app.base.BaseActivity;
import app.data.master.ApiResponse;
import app.data.master.PrefectureInfo;
import app.net.JsonResponseHandler;
import java.time.Duration;
import jp.co.melneren.rent.app.android.ui.activities.G0030_AgreementActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import standin.backend.StandInBackend;

/** The app's common API calls answered by the running stand-in backend. */
@RunWith(RobolectricTestRunner.class)
public class CommonApiTest {
    /**
     * Owner of every handler that handler() builds; it is rebuilt in setUp for each test.
     */
    private BaseActivity activity;
    /**
     * Written by the handler on the main looper and read by the test after await returns.
     */
    private Integer status;
    private JSONObject body;
    /**
     * Set only by onFinish; await polls this flag.
     */
    private boolean finished;

    @Before
    public void setUp() {
        StandInBackend.start();
        // Reset after start so each test begins from the seed data.
        StandInBackend.reset();
        activity = Robolectric.buildActivity(G0030_AgreementActivity.class).setup().get();
    }

    @Test
    public void getAppMasterAnswersTheSeedMasters() throws Exception {
        new CommonApi().getAppMaster(handler());
        await();
        assertEquals(Integer.valueOf(200), status);
        assertEquals("1", body.getString("status"));

        // Parsed as the master sync parses it.
        ApiResponse master = new ApiResponse(body);
        // The seed holds three classes, the first coded S, and the second of them has two cars.
        assertEquals(3, master.data.classCodes.size());
        assertEquals("S", master.data.classCodes.get(0).classCode);
        assertEquals(2, master.data.classCodes.get(1).cars.size());
        assertEquals("ミニバン", master.data.topGroups.get(1).topGroupNoName);
        // The cast is needed because areas holds prefectures as a more general type.
        PrefectureInfo tokyo = (PrefectureInfo) master.data.areas.get(0);
        assertEquals("東京都", tokyo.prefName);
        assertEquals(3, tokyo.localTowns.size());
    }

    @Test
    public void getAddressByZipFindsTheSeedAddress() throws Exception {
        // A seven-digit zip that the seed maps to a Shinjuku address.
        new CommonApi().getAddressByZip("1600022", handler());
        await();
        assertEquals("1", body.getString("status"));
        assertEquals("新宿区", body.getJSONObject("data").getString("cityName"));
    }

    @Test
    public void invalidZipGetsTheHandledErrorWithItsReason() throws Exception {
        // Three digits, short of the seven the backend's reason text asks for.
        new CommonApi().getAddressByZip("160", handler());
        await();
        // A failed lookup is an HTTP 400, whose body the app still reads: status other than "1", no data, the reason in invalid_params.
        assertEquals(Integer.valueOf(400), status);
        assertFalse("1".equals(body.getString("status")));
        assertNull(body.optJSONObject("data"));
        JSONArray invalid = body.getJSONArray("invalid_params");
        assertEquals("zipcode", invalid.getJSONObject(0).getString("name"));
        assertTrue(invalid.getJSONObject(0).getString("reason").contains("7 digits"));
    }

    /** A handler as the app's screens write it: the body arrives through onResponse2 and handleJson. */
    private JsonResponseHandler handler() {
        return new JsonResponseHandler(activity) {
            @Override
            public void onResponse2(int statusCode, Object response) {
                // The response is a JSON object for these endpoints, so onResponse2 hands it on to
                // handleJson as the app's screens do.
                handleJson(statusCode, (JSONObject) response);
            }

            @Override
            public void handleJson(int statusCode, JSONObject response) {
                status = statusCode;
                body = response;
            }

            @Override
            public void onFinish() {
                finished = true;
            }
        }.skipProgress();
    }

    /** The call runs on its own thread and answers on the main looper. */
    private void await() throws Exception {
        // At most 300 rounds, each moving the looper 100 ms and sleeping 50 ms of real time, which
        // gives the call's own thread about 15 s to answer.
        for (int i = 0; i < 300 && !finished; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Failing here means onFinish never ran, so no body assertion is reached.
        assertTrue("no answer", finished);
        assertNotNull(body);
    }
}
