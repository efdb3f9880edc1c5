/*
 * Holds one discount card from MasterData's discountCardCodes array, with name, code and discount
 * rate read as strings; a null object leaves all three null.
 */
package app.data.master;

import app.util.AppUtils;

import org.json.JSONObject;

public class DiscountCard {

    /**
     * カード名
     */
    public String name;

    /**
     * カードコード
     */
    public String code;

    /**
     * 割引率
     */
    public String discountRate;

    public DiscountCard (JSONObject json) {
        if (json == null) {
            return;
        }
        name = AppUtils.toStringOrNull(json.opt("name"));
        code = AppUtils.toStringOrNull(json.opt("code"));
        discountRate = AppUtils.toStringOrNull(json.opt("discountRate"));

    }
}
