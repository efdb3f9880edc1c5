package resources;

import jp.co.melneren.rent.app.android.R;

/**
 * Layouts of ScrollMultiSelectableCalendarView: the view itself and the list footer.
 */
public abstract class LayoutRes {

    public static final int CALENDAR_VIEW = R.layout.calendar_view;

    public static final int CALENDAR_FOOTER = R.layout.calendar_footer;

}
