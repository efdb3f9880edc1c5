/*
 * Reads an area's code and name, and turns its airports array into AirportInfo objects, one per
 * element in array order.
 */
package app.data.master;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AreaInfo {

    public String areaCode;

    public String areaName;

    public List<AirportInfo> airports;

    public AreaInfo (JSONObject json) {
        if (json == null) {
            return;
        }
        areaCode = AppUtils.toStringOrNull(json.opt("areaCode"));
        areaName = AppUtils.toStringOrNull(json.opt("areaName"));
        JSONArray arr = json.optJSONArray("airports");
        // A missing or non-array airports key leaves the field null, while an empty array gives an
        // empty list.
        if (arr != null) {
            List list = new ArrayList();
            for (int cnt = 0; cnt < arr.length(); cnt++) {
                JSONObject col = arr.optJSONObject(cnt);
                list.add(new AirportInfo (col));
            }
            airports = list;
        }
    }
}
