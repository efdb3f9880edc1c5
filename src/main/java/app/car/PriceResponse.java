/*
 * Wraps the top-level price response. It delegates "data" to ClassStockData and "result" to this
 * package's PagingInfo, and reads the status string directly.
 */
package app.car;

import app.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceResponse {

    public ClassStockData data;
    public PagingInfo result;
    public String status;

    public PriceResponse(JSONObject json) throws JSONException {
        if (json != null) {
            // Both nested objects are created whenever json is non-null, even if their keys are
            // absent.
            data = new ClassStockData(json.optJSONObject("data"));

            result = new PagingInfo(json.optJSONObject("result"));

            status = AppUtils.toStringOrNull(json.opt("status"));
        }
    }
}
