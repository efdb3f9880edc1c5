package app.mileage;

import app.util.CommonUtils;

import org.json.JSONObject;

public class MileageExpiry {

    public String expireDate;
    public String expireAmount;

    public MileageExpiry(JSONObject json) {
        if (json == null) {
            return;
        }
        expireDate = CommonUtils.toStringOrNull(json.opt("expireDate"));
        // The amount is read from the "expireMile" key, not "expireAmount".
        expireAmount = CommonUtils.toStringOrNull(json.opt("expireMile"));
    }


}
