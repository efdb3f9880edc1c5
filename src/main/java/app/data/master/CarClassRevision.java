/*
 * Holds one classRevisionList entry: a car code with its old and new class codes, each read as a
 * string from the key of the same name.
 */
package app.data.master;

import app.util.AppUtils;

import org.json.JSONObject;

public class CarClassRevision {

    public String oldClassCode;
    public String carCode;
    public String newClassCode;

    public CarClassRevision (JSONObject json) {
        if (json == null) {
            return;
        }
        oldClassCode = AppUtils.toStringOrNull(json.opt("oldClassCode"));
        carCode = AppUtils.toStringOrNull(json.opt("carCode"));
        newClassCode = AppUtils.toStringOrNull(json.opt("newClassCode"));
    }
}
