/*
 * Splits a hours response into start-side and return-side schedules, each parsed by StoreSchedule.
 */
package app.store;

import java.io.Serializable;

import org.json.JSONObject;

public class StoreHoursRange implements Serializable {

    public StoreSchedule startHours;
    public StoreSchedule returnHours;

    public StoreHoursRange(JSONObject ck60_response_JSON_4_CAR) {
        if (ck60_response_JSON_4_CAR == null) {
            return;
        }

        // Both schedules are created whenever the JSON is non-null. A missing "start" or "return"
        // key yields a StoreSchedule whose fields are all null.
        startHours = new StoreSchedule(ck60_response_JSON_4_CAR.optJSONObject("start"));
        returnHours = new StoreSchedule(ck60_response_JSON_4_CAR.optJSONObject("return"));
    }
}
