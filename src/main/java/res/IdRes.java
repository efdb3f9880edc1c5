/*
 * Gathers the calendar month layout's ids as int constants: one title id, six week-row ids, seven
 * day-cell ids and one layer id.
 */
package res;

import jp.co.melneren.rent.app.android.R;

/**
 * View and layer ids of the month view used by app.calendar.view.CalendarAdapter.
 */
public abstract class IdRes {

    public static final int monthTitle = R.id.monthTitle;

    /**
     * Six rows are needed because a month of 31 days that starts late in the week spans parts of
     * six weeks.
     */
    public static final int weekRow1 = R.id.weekRow1;
    public static final int weekRow2 = R.id.weekRow2;
    public static final int weekRow3 = R.id.weekRow3;
    public static final int weekRow4 = R.id.weekRow4;
    public static final int weekRow5 = R.id.weekRow5;
    public static final int weekRow6 = R.id.weekRow6;

    /**
     * Cells are listed from Sunday through Saturday.
     */
    public static final int sundayCell = R.id.sundayCell;
    public static final int mondayCell = R.id.mondayCell;
    public static final int tuesdayCell = R.id.tuesdayCell;
    public static final int wednesdayCell = R.id.wednesdayCell;
    public static final int thursdayCell = R.id.thursdayCell;
    public static final int fridayCell = R.id.fridayCell;
    public static final int saturdayCell = R.id.saturdayCell;

    /**
     * Id of a layer inside the day background drawables, not of a view in the month layout.
     */
    public static final int colorLayer = R.id.colorLayer;

}
