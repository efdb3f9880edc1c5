/*
 * Resource IDs of the fallback colours, one R.color entry per constant; they are IDs rather than
 * colour values, so a caller resolves them through a Context's resources before painting with
 * them.
 */
package resources;

import jp.co.melneren.rent.app.android.R;

/**
 * Colours ScrollMultiSelectableCalendarView falls back to when an attribute is not set; the same
 * colours app.calendar.model.CalendarTheme starts from.
 */
public abstract class ColorRes {

    public static final int DEFAULT_TEXT_COLOR = R.color.calendar_primary_text;

    public static final int DEFAULT_SATURDAY_COLOR = R.color.calendar_saturday_text;

    public static final int DEFAULT_SUNDAY_COLOR = R.color.calendar_sunday_text;

    public static final int DEFAULT_RANGE_COLOR = R.color.calendar_range_edge;

    /**
     * Today's highlight falls back to the colour resource named for the middle of a range, not to
     * one of its own.
     */
    public static final int DEFAULT_TODAY_COLOR = R.color.calendar_range_middle;

    public static final int DEFAULT_SELECTED_TEXT_COLOR = R.color.calendar_selected_text;

    /**
     * The fallback for range days comes from the resource named for a start-only range.
     */
    public static final int DEFAULT_RANGE_DAY_COLOR = R.color.calendar_range_start_only;

    public static final int DEFAULT_DISABLED_TEXT_COLOR = R.color.calendar_disabled_text;

}
