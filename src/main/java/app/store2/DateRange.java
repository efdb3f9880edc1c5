/*
 * Holds one date-and-time span read from JSON, with dates kept as MMdd text, and checks whether
 * its start and end dates fall on the same day.
 */
package app.store2;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

import app.util.AppUtils;

/**
 * 日付期間
 */
public class DateRange {

    /**
     * MMdd
     */
    public String endDate;

    /**
     * MMdd
     */
    public String startDate;

    public String endTime;

    public String startTime;

    /**
     * コンストラクタ
     *
     * @param jsonObject
     */
    public DateRange(JSONObject jsonObject) {
        if (jsonObject == null) {
            return;
        }
        this.endDate = AppUtils.toStringOrNull(jsonObject.opt("endDate"));
        this.startDate = AppUtils.toStringOrNull(jsonObject.opt("startDate"));
        this.endTime = AppUtils.toStringOrNull(jsonObject.opt("endTime"));
        this.startTime = AppUtils.toStringOrNull(jsonObject.opt("startTime"));
    }

    /**
     * Parses both MMdd strings with a US-locale SimpleDateFormat and compares the results. For
     * example 0401 and 0401 give true, while 0401 and 0402 give false.
     */
    public boolean isSameDay() {
        boolean retorn = false;
        try {
            DateFormat sdf = new SimpleDateFormat("MMdd", Locale.US);
            // A missing date returns false before any parsing.
            if (startDate == null || endDate == null) {
                return false;
            }
            Date sdate = sdf.parse(startDate);
            Date edate = sdf.parse(endDate);
            if (sdate.compareTo(edate) == 0) {
                retorn = true;
            }
        } catch (ParseException e) {
            // Unparseable input only prints the stack trace, and the method returns false.
            e.printStackTrace();
        }
        return retorn;
    }

}
