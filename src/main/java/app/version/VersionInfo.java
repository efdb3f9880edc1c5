/*
 * Concrete subclass that lets the abstract PlatformVersion be built from a JSON body.
 */
package app.version;

import org.json.JSONObject;

public class VersionInfo extends PlatformVersion {

    public VersionInfo(JSONObject body) {
        super(body);
    }

}
