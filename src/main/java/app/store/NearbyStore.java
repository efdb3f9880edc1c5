/*
 * Holds one nearby store from a schedule response: its codes, distance and remarks as strings, and
 * its own list of time slots. StoreSchedule builds it for each element of "kinrinList".
 */
package app.store;

import app.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NearbyStore implements Serializable {

    public String storeRcode;
    public String storeCode;
    public String distance;
    public String remarks;
    /**
     * Holds TimeSlot instances. It is null when the JSON has no "timeList" array.
     */
    public List timeList;

    public NearbyStore(JSONObject json) {
        if (json != null) {
            storeRcode = AppUtils.toStringOrNull(json.opt("storeRcode"));

            storeCode = AppUtils.toStringOrNull(json.opt("storeCode"));

            // The distance comes from the key "tenpoKyori", and the remarks below come from
            // "tenpoBiko".
            distance = AppUtils.toStringOrNull(json.opt("tenpoKyori"));

            remarks = AppUtils.toStringOrNull(json.opt("tenpoBiko"));

            JSONArray timeArray = json.optJSONArray("timeList");
            if (timeArray != null) {
                ArrayList<TimeSlot> timeSlotArray = new ArrayList<>();

                for (int i = 0; i < timeArray.length(); ++i) {
                    JSONObject timeJson = timeArray.optJSONObject(i);
                    // An array element that is not an object still adds a TimeSlot, with null
                    // fields, so positions match the source array.
                    timeSlotArray.add(new TimeSlot(timeJson));
                }

                timeList = timeSlotArray;
            }

        }
    }
}
