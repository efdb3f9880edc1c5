/*
 * Holds the calendar's selection state, which the adapter reads on every bind: loosely marked
 * dates, individually selected dates, an optional range and optional lower and upper bounds.
 */
package app.calendar.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class DateSelection {

    public List dates = new ArrayList();
    public List selectedDates = new ArrayList();
    public Calendar rangeStart;
    public Calendar rangeEnd;
    public Calendar minDate;
    public Calendar maxDate;

    /**
     * Buckets the day numbers of dates by 1-based month, ignoring the year. For example, 3 Feb and
     * 14 Feb give {2=[3, 14]}. Returns null rather than an empty map when there are no dates.
     */
    public HashMap groupDaysByMonth() {
        if (dates == null || dates.isEmpty()) {
            return null;
        }

        HashMap map = new HashMap();

        for (Calendar date : (List<Calendar>)dates) {
            int month = date.get(Calendar.MONTH) + 1;
            int day = date.get(Calendar.DAY_OF_MONTH);

            ArrayList daysList = map.containsKey(month)
                    ? (ArrayList) map.get(month)
                    : new ArrayList();

            daysList.add(day);

            map.put(month, daysList);
        }

        return map;
    }
}
