/*
 * Parses one schedule object: a key string, the time slots as TimeSlot instances, and the
 * "kinrinList" entries as NearbyStore instances. Each list is null when its array is absent. Each
 * list has exactly one element per array entry, because entries that are not objects become
 * objects with null fields.
 */
package app.store;

import app.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StoreSchedule implements Serializable {

    public String key;

    /**
     * Holds TimeSlot instances.
     */
    public List timeList;

    /**
     * Holds NearbyStore instances, each of which carries its own timeList.
     */
    public List kinrinList;

    /**
     * @param json key, timeList, kinrinList
     */
    public StoreSchedule(JSONObject json) {
        if (json != null) {
            key = AppUtils.toStringOrNull(json.opt("key"));

            JSONArray timeArray = json.optJSONArray("timeList");
            if (timeArray != null) {
                ArrayList<TimeSlot> timeSlotArray = new ArrayList<>();

                for (int i = 0; i < timeArray.length(); ++i) {
                    JSONObject timeJson = timeArray.optJSONObject(i);
                    timeSlotArray.add(new TimeSlot(timeJson));
                }

                timeList = timeSlotArray;
            }

            // The two arrays are read independently, so a missing "timeList" does not prevent
            // "kinrinList" from being parsed.
            JSONArray kinrinArray = json.optJSONArray("kinrinList");
            if (kinrinArray != null) {
                ArrayList<NearbyStore> nearbyStores = new ArrayList<>();

                for (int j = 0; j < kinrinArray.length(); ++j) {
                    JSONObject storeJson = kinrinArray.optJSONObject(j);
                    nearbyStores.add(new NearbyStore(storeJson));
                }

                kinrinList = nearbyStores;
            }
        }
    }
}
