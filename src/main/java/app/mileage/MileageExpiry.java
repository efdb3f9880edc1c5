/*
 * Holds a single mile-expiry entry, with the date and the amount both kept as strings.
 */
package app.mileage;

import app.util.AppUtils;

import org.json.JSONObject;

public class MileageExpiry {

    public String expireDate;
    public String expireAmount;

    public MileageExpiry(JSONObject json) {
        if (json == null) {
            return;
        }
        expireDate = AppUtils.toStringOrNull(json.opt("expireDate"));
        // The amount comes from the JSON key "expireMile", not "expireAmount".
        expireAmount = AppUtils.toStringOrNull(json.opt("expireMile"));
    }


}
