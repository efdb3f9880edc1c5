package res;

import jp.co.melneren.rent.app.android.R;

/**
 * Day cell backgrounds of app.calendar.view.CalendarAdapter. All but dayBackground are layer lists
 * whose IdRes.colorLayer layer is a shape, tinted by the adapter.
 */
public abstract class DrawableRes {

    public static final int dayBackground = R.drawable.calendar_day_bg;

    public static final int selectedDayBackground = R.drawable.calendar_selected_day_bg;

    public static final int rangeStartBackground = R.drawable.calendar_range_start_bg;

    public static final int rangeEndBackground = R.drawable.calendar_range_end_bg;

    public static final int rangeMiddleBackground = R.drawable.calendar_range_middle_bg;

    public static final int rangeStartOnlyBackground = R.drawable.calendar_range_start_only_bg;

}
