/*
 * Binds ScrollMultiSelectableCalendarView's styleable array and the index of each attribute in it.
 * The array is what a caller passes when obtaining styled attributes, and each int constant after
 * it is a position in the TypedArray that call returns, not a resource ID, so an index is only
 * meaningful against that same array.
 */
package resources;

import jp.co.melneren.rent.app.android.R;

/**
 * The attributes ScrollMultiSelectableCalendarView reads, and their indices.
 */
public abstract class StyleableRes {

    /**
     * Passing this array fixes the order of the TypedArray, which the index constants below rely
     * on.
     */
    public static final int[] CALENDAR_THEME = R.styleable.ScrollMultiSelectableCalendarView;

    public static final int HEADER_TEXT_COLOR = R.styleable.ScrollMultiSelectableCalendarView_headerTextColor;

    public static final int DAY_TEXT_COLOR = R.styleable.ScrollMultiSelectableCalendarView_dayTextColor;

    public static final int SATURDAY_TEXT_COLOR = R.styleable.ScrollMultiSelectableCalendarView_saturdayTextColor;

    public static final int SUNDAY_TEXT_COLOR = R.styleable.ScrollMultiSelectableCalendarView_sundayTextColor;

    public static final int RANGE_COLOR = R.styleable.ScrollMultiSelectableCalendarView_rangeColor;

    public static final int TODAY_COLOR = R.styleable.ScrollMultiSelectableCalendarView_todayColor;

    public static final int SELECTED_TEXT_COLOR = R.styleable.ScrollMultiSelectableCalendarView_selectedTextColor;

    public static final int RANGE_DAY_COLOR = R.styleable.ScrollMultiSelectableCalendarView_rangeDayColor;

    /**
     * ColorRes has no DEFAULT_ constant with this name, nor one for the header text colour.
     */
    public static final int RANGE_END_TEXT_COLOR = R.styleable.ScrollMultiSelectableCalendarView_rangeEndTextColor;

    public static final int DISABLED_TEXT_COLOR = R.styleable.ScrollMultiSelectableCalendarView_disabledTextColor;

}
