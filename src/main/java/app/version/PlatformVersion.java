/*
 * Holds version strings from the "android" and "ios" keys; a null body leaves both null.
 */
package app.version;

import org.json.JSONObject;

public abstract class PlatformVersion {

    public String android;

    public String ios;

    public PlatformVersion(JSONObject body) {
        if (body != null) {
            // Each cast throws ClassCastException if the value is present but is not a string.
            this.android = (String) body.opt("android");
            this.ios = (String) body.opt("ios");
        }
    }

}
