package resources;

import jp.co.melneren.rent.app.android.R;

/**
 * The month list inside ScrollMultiSelectableCalendarView's layout.
 */
public abstract class IdRes {

    public static final int LIST_VIEW = R.id.calendar_list;

}
