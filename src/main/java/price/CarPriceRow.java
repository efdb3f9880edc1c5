package price;

import org.json.JSONObject;

import app.util.AppUtils;

/**
 * One price row of a class stock response, for one member type (G2160 and the screens that reuse
 * its price layout).
 */
public class CarPriceRow {

    /** 料金表示の種類（"1"〜"4"） */
    public String carType;

    /** 台数 */
    public String count;

    /** プラン種別（"0" 繁忙期、それ以外 閑散期） */
    public String planType;

    /** 料金 */
    public String price;

    public CarPriceRow(JSONObject json) {
        // A null object leaves every field null.
        if (json == null) {
            return;
        }
        carType = AppUtils.toStringOrNull(json.opt("carType"));
        count = AppUtils.toStringOrNull(json.opt("count"));
        planType = AppUtils.toStringOrNull(json.opt("planType"));
        price = AppUtils.toStringOrNull(json.opt("price"));
    }
}
