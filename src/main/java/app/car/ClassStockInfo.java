/*
 * Holds the stock and pricing state of one vehicle class, read from a JSON object. It also takes
 * the no-assign flag from locally loaded master class data for the same classCode. The JSON
 * supplies the server fields, and the nested "prices" object is handed to PriceInfo.
 */
package app.car;

import app.util.AppUtils;

import java.util.Map;

import jp.co.melneren.rent.app.android.logic.MasterDataSync;
import jp.co.melneren.rent.app.android.db.models.Classes;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassStockInfo {

    public String classCode;
    public String onlineReserveFlg;
    public Integer stock;
    public String stockStatus;
    public String suspended;
    public String dynamicPricingFlg;
    public PriceInfo prices;
    /**
     * Stays false unless the master class data contains an entry for classCode.
     */
    public boolean noAssignFlg;

    public ClassStockInfo(JSONObject json) throws JSONException {
        if (json != null) {
            classCode = AppUtils.toStringOrNull(json.opt("classCode"));
            onlineReserveFlg = AppUtils.toStringOrNull(json.opt("onlineReserveFlg"));
            // optInt returns 0 when "stock" is missing or not numeric, so a missing stock reads
            // the same as zero stock.
            stock = json.optInt("stock");
            stockStatus = AppUtils.toStringOrNull(json.opt("stockStatus"));
            suspended = AppUtils.toStringOrNull(json.opt("suspended"));
            dynamicPricingFlg = AppUtils.toStringOrNull(json.opt("dynamicPricingFlg"));

            // A PriceInfo is created even when "prices" is absent; it then receives null and
            // leaves all of its fields null.
            prices = new PriceInfo(json.optJSONObject("prices"));
            // The master data is loaded again on each construction, and the lookup uses classCode,
            // which is assigned above.
            Map<String, Classes> classes = MasterDataSync.loadClassesWithCars();
            Classes classInfo = classes != null ? classes.get(classCode) : null;
            if (classInfo != null) {
                noAssignFlg = classInfo.noAssignFlg;
            }
        }
    }

}
