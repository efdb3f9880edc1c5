/*
 * Holds the status string and a MaintenanceInfo built from the "data" key; a null response leaves
 * both null.
 */
package app.version;

import org.json.JSONObject;

public class MaintenanceResponse {

    public MaintenanceInfo data;

    public String status;

    public MaintenanceResponse(JSONObject response) {
        if (response != null) {
            this.data = new MaintenanceInfo(response.optJSONObject("data"));
            // The cast throws ClassCastException if status is present but is not a string.
            this.status = (String) response.opt("status");
        }
    }

}
