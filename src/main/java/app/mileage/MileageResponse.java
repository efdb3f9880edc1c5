/*
 * Wraps the mileage response. MileageSummary parses the "data" object, and the status string is
 * read directly.
 */
package app.mileage;

import app.util.AppUtils;

import org.json.JSONObject;

public class MileageResponse {

    public MileageSummary data;
    public String status;

    public MileageResponse(JSONObject json) {
        if (json == null) {
            return;
        }
        // A summary object is created even when "data" is absent, and all of its fields are then
        // null.
        data = new MileageSummary(json.optJSONObject("data"));
        status = AppUtils.toStringOrNull(json.opt("status"));
    }
}
