package price;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The price rows of a class stock response: one row per member type (not member, member, gold)
 * for a chosen car and for a car left to the store, plus two display flags.
 */
public class CarPriceSet {

    /** 車種指定の料金（非会員・会員・ゴールド会員の順） */
    private final CarPriceRow[] standardPrices = new CarPriceRow[3];

    /** おまかせの料金（非会員・会員・ゴールド会員の順） */
    private final CarPriceRow[] assignPrices = new CarPriceRow[3];

    private boolean options;

    private boolean arrivalNotice;

    public CarPriceSet(JSONObject data) {
        // A missing data object or list leaves its rows null, and the screens skip null rows.
        if (data == null) {
            return;
        }
        readRows(data.optJSONArray("standardPrices"), standardPrices);
        readRows(data.optJSONArray("assignPrices"), assignPrices);
        options = "1".equals(data.optString("priceOptionFlg"));
        arrivalNotice = "1".equals(data.optString("arrivalNoticeFlg"));
    }

    private static void readRows(JSONArray array, CarPriceRow[] rows) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < rows.length && i < array.length(); i++) {
            JSONObject row = array.optJSONObject(i);
            rows[i] = (row == null) ? null : new CarPriceRow(row);
        }
    }

    public CarPriceRow standardNotMemberPrice() {
        return standardPrices[0];
    }

    public CarPriceRow standardMemberPrice() {
        return standardPrices[1];
    }

    public CarPriceRow standardGoldMemberPrice() {
        return standardPrices[2];
    }

    public CarPriceRow assignNotMemberPrice() {
        return assignPrices[0];
    }

    public CarPriceRow assignMemberPrice() {
        return assignPrices[1];
    }

    public CarPriceRow assignGoldMemberPrice() {
        return assignPrices[2];
    }

    /** オプション料金の表記があるか */
    public boolean hasOptions() {
        return options;
    }

    /** 追加の案内文言を表示するか */
    public boolean needsArrivalNotice() {
        return arrivalNotice;
    }
}
