/*
 * Turns a price JSON object into two ordered maps of integer prices plus four descriptive strings.
 * The regular and welcab price maps keep the key order of the source object because they are
 * LinkedHashMaps.
 */
package app.car;

import app.util.AppUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PriceInfo {

    public LinkedHashMap price;
    public LinkedHashMap welcabPrice;
    public String condition;
    public String highSeasonFlg;
    public String priceName;
    public String timeCode;

    public PriceInfo(JSONObject json) throws JSONException {
        if (json == null) {
            return;
        }
        // The welcab map is built only inside this branch. Without "price", both maps stay null.
        // With "price" but no "welcab_price", welcabPrice is an empty map.
        if (json.optJSONObject("price") != null) {
            price = new LinkedHashMap<>();

            JSONObject priceJsonObject = json.optJSONObject("price");

            Iterator<String> keys = priceJsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Each value must be a JSON string, because the cast runs before
                // toIntegerOrDefault. That call receives null as its default.
                price.put(key, AppUtils.toIntegerOrDefault((String) priceJsonObject.get(key), null));
            }
            JSONObject welcabPriceJsonObject = json.optJSONObject("welcab_price");

            welcabPrice = new LinkedHashMap<>();
            if (welcabPriceJsonObject != null) {
                Iterator<String> iter = welcabPriceJsonObject.keys();
                while (iter.hasNext()) {
                    String key = iter.next();
                    welcabPrice.put(key, AppUtils.toIntegerOrDefault((String) welcabPriceJsonObject.get(key), null));
                }
            }
        }

        // These strings are read whether or not the price maps were built.
        condition = AppUtils.toStringOrNull(json.opt("condition"));
        highSeasonFlg = AppUtils.toStringOrNull(json.opt("highSeasonFlg"));
        priceName = AppUtils.toStringOrNull(json.opt("priceName"));
        timeCode = AppUtils.toStringOrNull(json.opt("timeCode"));
    }
}
