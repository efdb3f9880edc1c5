package app.store2;

import org.json.JSONObject;

import app.util.AppUtils;

/**
 * 日付期間。 休業日のうち日付指定のもののモデルクラス。
 *
 */
public class DateSpan {

    /**
     * フォーマット : MMdd
     */
    public String endDate;

    /**
     * フォーマット : MMdd
     */
    public String startDate;

    /**
     * コンストラクタ。
     *
     * @param jsonObject
     */
    public DateSpan(JSONObject jsonObject) {
        // A null object leaves both dates null.
        if (jsonObject == null) {
            // Invalid JSON object
            return;
        }
        // optString gives an empty string instead of null for a missing key, unlike the opt calls
        // used in the other models.
        this.startDate = AppUtils.toStringOrNull(jsonObject.optString("startDate"));
        this.endDate = AppUtils.toStringOrNull(jsonObject.optString("endDate"));
    }
}
