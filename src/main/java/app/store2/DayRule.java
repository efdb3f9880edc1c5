/*
 * Reads one weekly closing rule from JSON: an MMdd start and end date plus eight 0/1 flags for the
 * weekdays and holidays. describeDays turns the set flags into one text by looking up one string
 * resource per flag.
 */
package app.store2;

import android.content.Context;

import jp.co.melneren.rent.app.android.common.ToyoRentaApplication;

import org.json.JSONObject;

import app.util.AppUtils;

/**
 * 休業日の曜日間隔指定 JSON のモデルクラス。
 *
 */
public class DayRule {

    /**
     * フォーマット : MMdd
     */
    public String endDate;

    /**
     * フォーマット : MMdd
     */
    public String startDate;

    /**
     * 月曜：0 or 1
     */
    public int mon;

    /**
     * 火曜：0 or 1
     */
    public int tue;

    /**
     * 水曜：0 or 1
     */
    public int wed;

    /**
     * 木曜：0 or 1
     */
    public int thu;

    /**
     * 金曜：0 or 1
     */
    public int fri;

    /**
     * 土曜：0 or 1
     */
    public int sat;

    /**
     * 日曜：0 or 1
     */
    public int sun;

    /**
     * 祝日：0 or 1
     */
    public int holiday;

    /**
     * コンストラクタ。
     *
     * @param jsonObject
     */
    public DayRule(JSONObject jsonObject) {
        if (jsonObject == null) {
            // Invalid JSON object
            return;
        }
        this.startDate = AppUtils.toStringOrNull(jsonObject.opt("startDate"));
        this.endDate = AppUtils.toStringOrNull(jsonObject.opt("endDate"));
        // optInt with default 0 makes a missing or non-numeric flag count as not set.
        this.mon = jsonObject.optInt("mon", 0);
        this.tue = jsonObject.optInt("tue", 0);
        this.wed = jsonObject.optInt("wed", 0);
        this.thu = jsonObject.optInt("thu", 0);
        this.fri = jsonObject.optInt("fri", 0);
        this.sat = jsonObject.optInt("sat", 0);
        this.sun = jsonObject.optInt("sun", 0);
        this.holiday = jsonObject.optInt("holiday", 0);
    }

    /**
     * フラグが 1 の曜日の名称を連結して返す。
     */
    public String describeDays() {
        // The two arrays are matched by position, so their order must stay aligned: the flag at
        // index i selects the resource at index i.
        int[] flagList = {this.mon, this.tue, this.wed, this.thu,
                this.fri, this.sat, this.sun, this.holiday};
        int[] nameResIdList = {2131951741, 2131951745,
                2131951746, 2131951744, 2131951739,
                2131951742, 2131951743, 2131951740};
        String result = "";
        // The context comes from a static application accessor, not from the caller.
        Context context = ToyoRentaApplication.getContext();
        StringBuilder stringBuilder = new StringBuilder();
        for (int index2 = 0; index2 < nameResIdList.length; index2++) {
            // Only a value of exactly 1 counts; 2 or -1 is skipped like 0. Names are joined with
            // no separator, and with no flag set the result is the empty string.
            if (flagList[index2] == 1) {
                stringBuilder.append(context.getString(nameResIdList[index2]));
            }
        }
        result = stringBuilder.toString();
        return result;
    }
}
