/*
 * Reads an integer maintenance flag plus recommended and required version entries from JSON. A
 * null object leaves the flag 0 and both versions null. A missing version key still creates a
 * VersionInfo, with null fields.
 */
package app.version;

import org.json.JSONObject;

public class MaintenanceInfo {

    public int inMaintenance;

    public VersionInfo recommendVersion;

    public VersionInfo requiredVersion;

    public MaintenanceInfo(JSONObject data) {
        if (data != null) {
            this.inMaintenance = data.optInt("inMaintenance");
            this.recommendVersion = new VersionInfo(data.optJSONObject("recommendVersion"));
            this.requiredVersion = new VersionInfo(data.optJSONObject("requiredVersion"));
        }
    }

}
