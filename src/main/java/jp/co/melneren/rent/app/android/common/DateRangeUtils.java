/*
 * Tests whether a moment lies strictly between two bounds. The bounds can be month-day-time
 * strings for the current year, Calendars, Dates or a time of day, and the now-based methods read
 * the clock once and pass it to the point-based checks.
 */
package jp.co.melneren.rent.app.android.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日付範囲に関するユーティリティクラスです。
 */
public abstract class DateRangeUtils {
    /**
     * 現在日時が今年の指定期間内に含まれているか判定します。
     * @param min 期間開始日時（MMddHHmm）
     * @param max 期間終了日時（MMddHHmm）
     * @return 判定結果（期間内の場合はtrue、期間外の場合はfalse）
     */
    public static boolean isTimeInRange(String min, String max) {
        // Any parse failure ends in the empty catch and leaves this false, so a malformed bound
        // reads as out of range.
        boolean ret = false;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
            Calendar now = Calendar.getInstance();

            // 取得した現在日時の年取得
            int currentYear = now.get(Calendar.YEAR);

            // 開始日時
            Calendar minCal = Calendar.getInstance();
            // The current year is put in front of each bound, so min "07010000" parses as this
            // year, month 07, day 01, 00:00.
            minCal.setTime(sdf.parse(currentYear + min));
            // 終了日時
            Calendar maxCal = Calendar.getInstance();
            maxCal.setTime(sdf.parse(currentYear + max));

            // 比較処理
            int isAfter = now.compareTo(minCal);
            int isBefore = now.compareTo(maxCal);

            // Both ends are exclusive: a moment equal to either bound compares as 0 and counts as
            // out of range.
            if (isAfter > 0 && isBefore < 0) { // 範囲内
                ret = true;
            } else { // 範囲外
                ret = false;
            }
        } catch (Exception e) {
        }

        return ret;
    }

    public static boolean isNowBetween(Calendar start, Calendar end) {
        return isBetween(Calendar.getInstance(), start, end);
    }

    public static boolean isBetween(Calendar point, Calendar start, Calendar end) {
        return point.after(start) && point.before(end);
    }

    public static boolean isNowBetweenDates(Date start, Date end) {
        return isDateBetween(Calendar.getInstance().getTime(), start, end);
    }

    public static boolean isDateBetween(Date point, Date start, Date end) {
        return point.after(start) && point.before(end);
    }

    /**
     * clear() zeroes every field before today's date, hour and minute are copied in, so
     * 10:15:42.500 becomes 10:15:00.000. Start and end are compared as full Calendars, so they
     * need today's date for this to test a time of day.
     */
    public static boolean isTimeOfDayBetween(Calendar startTimeOfDay, Calendar endTimeOfDay) {
        Calendar point = Calendar.getInstance();
        Calendar current = Calendar.getInstance();
        point.clear();
        point.set(current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DATE));
        point.set(Calendar.HOUR_OF_DAY, current.get(Calendar.HOUR_OF_DAY));
        point.set(Calendar.MINUTE, current.get(Calendar.MINUTE));
        return isBetween(point, startTimeOfDay, endTimeOfDay);
    }
}
