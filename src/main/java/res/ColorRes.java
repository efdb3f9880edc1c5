/*
 * Collects the calendar's colour resource ids as int constants, so calendar code reads them
 * through one class.
 */
package res;

import jp.co.melneren.rent.app.android.R;

/**
 * Colour resource ids read by app.calendar.model.CalendarTheme.
 */
public abstract class ColorRes {

    /**
     * Each constant copies an R.color id, so renaming a colour resource means changing its
     * constant here as well.
     */
    public static final int primaryText = R.color.calendar_primary_text;

    public static final int saturdayText = R.color.calendar_saturday_text;

    public static final int sundayText = R.color.calendar_sunday_text;

    public static final int rangeEdge = R.color.calendar_range_edge;

    public static final int rangeMiddle = R.color.calendar_range_middle;

    public static final int selectedText = R.color.calendar_selected_text;

    public static final int rangeStartOnly = R.color.calendar_range_start_only;

    public static final int disabledText = R.color.calendar_disabled_text;

}
