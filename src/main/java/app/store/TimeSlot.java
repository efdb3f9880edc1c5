package app.store;

import app.util.CommonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One selectable time. A null json leaves every field null.
 */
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
        time = CommonUtils.toStringOrNull(json.opt("time"));
        status = CommonUtils.toStringOrNull(json.opt("status"));
        // stockCount reads "zaikosho" and selected reads "select". Both are kept as strings.
        stockCount = CommonUtils.toStringOrNull(json.opt("zaikosho"));
        selected = CommonUtils.toStringOrNull(json.opt("select"));
    }
}
