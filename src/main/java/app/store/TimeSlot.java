/*
 * Holds one selectable time entry, with its time, status, stock count and selection marker all
 * kept as strings.
 */
package app.store;

import app.util.AppUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class TimeSlot implements Serializable {

    public String time;
    public String status;
    public String stockCount;
    public String selected;

    /**
     * @param json time, status, zaikosho, select
     */
    public TimeSlot(JSONObject json) {
        if (json == null) {
            return;
        }
        time = AppUtils.toStringOrNull(json.opt("time"));
        status = AppUtils.toStringOrNull(json.opt("status"));
        // The stock count comes from the key "zaikosho" and is not converted to a number.
        stockCount = AppUtils.toStringOrNull(json.opt("zaikosho"));
        // The selection marker is read from the key "select" and kept as a raw string.
        selected = AppUtils.toStringOrNull(json.opt("select"));
    }
}
