/*
 * Feeds MaintenanceResponse hand-written JSON and checks what the start-up reads from it: the
 * maintenance flag and the required and recommended Android versions. The second test shows that
 * an answer with no data still yields a data object, with the flag at zero and the version objects
 * absent.
 */
package app.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import android.app.Application;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The version check's answer (common/getVersion) as the start-up reads it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MaintenanceResponseTest {

    @Test
    public void readsMaintenanceFlagAndVersions() throws Exception {
        // The ios entry under requiredVersion is given but never asserted; recommendVersion has no
        // ios entry.
        MaintenanceResponse response = new MaintenanceResponse(new JSONObject(
                "{\"status\":\"1\",\"data\":{\"inMaintenance\":1,"
                        + "\"requiredVersion\":{\"android\":\"1.0.0\",\"ios\":\"1.0\"},"
                        + "\"recommendVersion\":{\"android\":\"1.6.0\"}}}"));
        assertEquals("1", response.status);
        assertEquals(1, response.data.inMaintenance);
        assertEquals("1.0.0", response.data.requiredVersion.android);
        assertEquals("1.6.0", response.data.recommendVersion.android);
        // A platform key missing from its version object reads as null.
        assertNull(response.data.recommendVersion.ios);
    }

    @Test
    public void missingDataLeavesNoMaintenanceAndEmptyVersions() throws Exception {
        // With no data key, data is still built, so reading inMaintenance does not fail.
        MaintenanceResponse response = new MaintenanceResponse(new JSONObject("{\"status\":\"0\"}"));
        assertEquals(0, response.data.inMaintenance);
        // A missing version object stays null, so a reader has to check it before reading android.
        assertNull(response.data.requiredVersion);
    }
}
