package res;

import jp.co.melneren.rent.app.android.R;

/**
 * Layout of one month of app.calendar.view.CalendarAdapter.
 */
public abstract class LayoutRes {

    public static final int monthView = R.layout.calendar_month_view;

}
