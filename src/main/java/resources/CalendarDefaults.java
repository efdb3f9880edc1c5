package resources;

import jp.co.melneren.rent.app.android.R;

/**
 * Default style attribute of ScrollMultiSelectableCalendarView.
 */
public abstract class CalendarDefaults {

    public static final int DEFAULT_STYLE = R.attr.scrollMultiSelectableCalendarStyle;

}
