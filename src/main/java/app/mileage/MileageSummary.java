/*
 * Parses the mileage summary object into string totals and a list of expiring-mile entries. Each
 * element of the "expireMile" array becomes a MileageExpiry. An element that is not an object
 * yields a MileageExpiry with null fields, so the list length always matches the array length.
 */
package app.mileage;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MileageSummary {

    public String availableMile;

    /**
     * Holds MileageExpiry instances. It is null, not empty, when the response has no "expireMile"
     * array.
     */
    public List expireMiles;

    public String lastMonthGrantMile;

    public String thisMonthGetMile;

    public String thisMonthUseMile;


    public String totalMile;

    /** 件数（車種選択画面のメール案内バナーに表示） */
    public String count;

    /**
     * @param data response.data
     */
    public MileageSummary(JSONObject data) {
        if (data == null) {
            return;
        }
        availableMile = AppUtils.toStringOrNull(data.opt("availableMile"));

        JSONArray array = data.optJSONArray("expireMile");
        if (array != null) {
            List expireList = new ArrayList();

            for (int i = 0; i < array.length(); ++i) {
                JSONObject json = array.optJSONObject(i);
                expireList.add(new MileageExpiry(json));
            }
            expireMiles = expireList;
        }
        // The JSON key is "lastMonthTotalGMile", which differs from the field name.
        lastMonthGrantMile = AppUtils.toStringOrNull(data.opt("lastMonthTotalGMile"));
        thisMonthGetMile = AppUtils.toStringOrNull(data.opt("thisMonthGetMile"));
        thisMonthUseMile = AppUtils.toStringOrNull(data.opt("thisMonthUseMile"));
        totalMile = AppUtils.toStringOrNull(data.opt("totalMile"));
        count = AppUtils.toStringOrNull(data.opt("count"));

    }

}
