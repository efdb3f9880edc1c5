/*
 * Parses a store's closing days from JSON into two private lists, DateSpan entries for fixed dates
 * and DayRule entries for weekly rules. formatText is the only way to read them and renders them
 * as multi-line text, with the date lines first and then one line per weekly rule. The caller's
 * Context supplies the fallback string.
 */
package app.store2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.util.AppUtils;
import app.util.EmptyChecks;

/**
 * 休業日
 */
public class Holidays {

    /**
     * 休業日：日付指定
     */
    private List dates;

    /**
     * 休業日：曜日間隔指定
     */
    private List dayOfWeeks;

    /**
     * コンストラクタ。
     *
     * @param jsonObject
     */
    public Holidays(JSONObject jsonObject) {
        // With a null input both lists stay null, which formatText treats like empty lists.
        if (jsonObject == null) return;

        JSONArray jsonArray;

        // A missing dates or dayOfWeeks key leaves that list null; non-object entries still add an
        // empty DateSpan or DayRule.
        jsonArray = jsonObject.optJSONArray("dates");
        if (jsonArray != null) {
            List list = new ArrayList();
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject0 = jsonArray.optJSONObject(index);
                list.add(new DateSpan(jsonObject0));
            }
            this.dates = list;
        }

        jsonArray = jsonObject.optJSONArray("dayOfWeeks");
        if (jsonArray != null) {
            List list = new ArrayList();
            for (int index = 0; index < jsonArray.length(); index++) {
                JSONObject jsonObject0 = jsonArray.optJSONObject(index);
                list.add(new DayRule(jsonObject0));
            }
            this.dayOfWeeks = list;
        }

    }

    /**
     * Builds lines such as 3/1～3/5 for a date span. A single 3/1 is written when both ends convert
     * to the same text or only one end is present. A weekly rule becomes (days)(3/1～3/31) or
     * (days)(通年).
     */
    public String formatText(Context context) {
        StringBuilder stringBuilder = new StringBuilder();

        List holiday1List = this.dates;
        List holiday2List = this.dayOfWeeks;
        // The fixed resource text is used only when both lists are null or empty; if the lists
        // hold entries that are all skipped, the result is an empty string instead.
        if (EmptyChecks.isNullOrEmptyList(holiday1List) &&
                EmptyChecks.isNullOrEmptyList(holiday2List)) {
            stringBuilder.append(context.getString(2131952815));
        } else {
            if (!EmptyChecks.isNullOrEmptyList(holiday1List)) {
                String startDate;
                String endDate;
                for (Object aHoliday1List : holiday1List) {
                    DateSpan holiday = (DateSpan) aHoliday1List;
                    // Both ends are converted from MMdd to M/d first, so the equality check
                    // compares the converted text.
                    startDate = AppUtils.convertDateString(holiday.startDate, "MMdd", "M/d");
                    endDate = AppUtils.convertDateString(holiday.endDate, "MMdd", "M/d");
                    if (!EmptyChecks.isNullOrEmptyString(startDate) && !EmptyChecks.isNullOrEmptyString(endDate)) {
                        if (startDate.equals(endDate)) {
                            stringBuilder.append(startDate);
                        } else {
                            stringBuilder.append(startDate);
                            stringBuilder.append("～");
                            stringBuilder.append(endDate);
                        }
                    } else if (!EmptyChecks.isNullOrEmptyString(startDate)) {
                        stringBuilder.append(startDate);
                    } else if (!EmptyChecks.isNullOrEmptyString(endDate)) {
                        stringBuilder.append(endDate);
                    }
                    // A separator follows each pass that appended a date; the trailing one
                    // is removed at the end.
                    if (!EmptyChecks.isNullOrEmptyString(startDate) || !EmptyChecks.isNullOrEmptyString(endDate)) {
                        stringBuilder.append(System.lineSeparator());
                    }
                }
            }
            if (!EmptyChecks.isNullOrEmptyList(holiday2List)) {
                for (Object aHoliday2List : holiday2List) {
                    DayRule holiday = (DayRule) aHoliday2List;
                    String day = holiday.describeDays();
                    // A weekly rule is skipped unless it has both dates and at least one flag set
                    // to 1.
                    if (!EmptyChecks.isNullOrEmptyString(holiday.startDate)
                            && !EmptyChecks.isNullOrEmptyString(holiday.endDate)
                            && !EmptyChecks.isNullOrEmptyString(day)) {
                        String startDate = AppUtils.convertDateString(holiday.startDate, "MMdd", "M/d");
                        String endDate = AppUtils.convertDateString(holiday.endDate, "MMdd", "M/d");
                        // A rule that covers 1/1 to 12/31 is shown as 通年 rather than as a range.
                        if (startDate.equals("1/1") && endDate.equals("12/31")) {
                            stringBuilder.append("(");
                            stringBuilder.append(day);
                            stringBuilder.append(")");
                            stringBuilder.append("(");
                            stringBuilder.append("通年");
                            stringBuilder.append(")");
                        } else {
                            stringBuilder.append("(");
                            stringBuilder.append(day);
                            stringBuilder.append(")");
                            stringBuilder.append("(");
                            stringBuilder.append(startDate);
                            stringBuilder.append("～");
                            stringBuilder.append(endDate);
                            stringBuilder.append(")");
                        }
                        // The builder cannot be empty here because text was just appended, so
                        // every rule line gets a separator.
                        if (!EmptyChecks.isNullOrEmptyString(stringBuilder.toString())) {
                            stringBuilder.append(System.lineSeparator());
                        }
                    }
                }
            }
            // 末尾の改行を取り除く
            if (!EmptyChecks.isNullOrEmptyString(stringBuilder.toString())) {
                // Removes exactly one separator. Every path that appends text also appends one, so
                // only the last is stripped: two dates give 3/1, separator, 3/5, separator, which
                // ends as two lines with no trailing break.
                stringBuilder = stringBuilder.delete(
                        stringBuilder.length() - System.lineSeparator().length(),
                        stringBuilder.length());
            }
        }

        return stringBuilder.toString();
    }
}
