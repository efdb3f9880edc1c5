/*
 * A calendar widget that shows dates through a CalendarAdapter in a ListView and turns day taps
 * into selections. The adapter calls back onDateClick, which, depending on the selection mode,
 * toggles a single date, builds a start–end range, or ignores the tap. The result is stored in a
 * shared DateSelection. Each change ends in refresh, which rebuilds the adapter's items and
 * selection, and the registered listener is told about ranges and taps.
 */
package jp.co.melneren.rent.views.scrollmultiselectablecalendar.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import app.calendar.model.CalendarTheme;
import app.calendar.model.DateSelection;
import app.calendar.view.CalendarAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import resources.CalendarDefaults;
import resources.ColorRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StyleableRes;

import mode.SelectionMode;

/**
 * スクロールで日付を選択できるカレンダービュー。
 */
public class ScrollMultiSelectableCalendarView extends LinearLayout implements CalendarAdapter.OnDateClickListener {

	/**
	 * Callback for users of this view. onRangeSelected fires once a range gets its end, before
	 * onDateSelected for the same tap.
	 */
	public interface OnDateClickListener {
		void onDateSelected(View view, Calendar calendar, boolean clickInRange);
		void onRangeSelected(Calendar startCal, Calendar endCal);
	}

	/**
	 * Starts in RANGE mode until setScheduleMode changes it.
	 */
	private SelectionMode selectionMode = SelectionMode.RANGE;
	private CalendarAdapter adapter;
	private Context context;
	/**
	 * Holds the range start and end and the single-mode selected dates. getAvailableSchedule hands
	 * out this same object, so changes made by taps are visible to callers.
	 */
	private DateSelection availableSchedule = new DateSelection();
	private CalendarTheme theme;
	/**
	 * Holds the dates added through addSelectedDate. refresh passes these to the adapter as items;
	 * they are separate from availableSchedule.selectedDates.
	 */
	private List<Calendar> selectedDates = new ArrayList<>();
	private OnDateClickListener dateClickListener;

	public ScrollMultiSelectableCalendarView(Context context, AttributeSet attrs) {
		this(context, attrs, CalendarDefaults.DEFAULT_STYLE);
	}

	/**
	 * setAttributes must fill the theme before setupView passes it to the adapter. setupView then
	 * calls refresh, which needs the adapter to exist.
	 */
	public ScrollMultiSelectableCalendarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.theme = new CalendarTheme(context);
		setAttributes(attrs);
		setupView();
	}

	private void setupView() {
		View view = LayoutInflater.from(context).inflate(LayoutRes.CALENDAR_VIEW, this);
		ListView listView = (ListView) findViewById(IdRes.LIST_VIEW);
		listView.setCacheColorHint(Color.BLACK);

		adapter = new CalendarAdapter(view.getContext(), theme);
		adapter.setOnDateClickListener(this);
		listView.setAdapter(adapter);
		LinearLayout footer = (LinearLayout) LayoutInflater.from(context).inflate( LayoutRes.CALENDAR_FOOTER, null);
		// The footer is added as not selectable, with no data object.
		listView.addFooterView(footer, null, false);
		refresh();
	}

	/**
	 * Example: a first tap on the 10th sets the start. A tap on the 8th replaces the start, since
	 * the start is later. A tap on the 12th sets the end and reports the 8th–12th. A fourth tap on
	 * the 20th begins a new range with no end. Tapping the start day itself sets the end equal to
	 * the start.
	 */
	private void handleRangeSelection(Calendar calendar) {
		if (availableSchedule.rangeStart == null) {
			// 範囲開始日が未設定時は設定する。
			availableSchedule.rangeStart = calendar;
		} else if (availableSchedule.rangeEnd == null) {
			// 範囲開始日が設定してあるけど、終了日が設定されていない状態
			if (availableSchedule.rangeStart.compareTo(calendar) > 0) {
				// 開始日よりも前の日付の場合は開始日を差し替え。
				availableSchedule.rangeStart = calendar;
			} else {
				// そうでなければ終了日も設定。
				availableSchedule.rangeEnd = calendar;
				// リスナが登録されていれば範囲選択を通知。
				if ( dateClickListener != null ) {
					dateClickListener.onRangeSelected( availableSchedule.rangeStart, calendar );
				}
			}
		} else {
			// 範囲指定されているけど、改めて range 開始地点を変更したい場合は設定しなおし。
			availableSchedule.rangeStart = calendar;
			availableSchedule.rangeEnd = null;
		}
		refresh();
	}

	private void toggleSingleSelection(Calendar calendar) {
		// A tap on a date already in the list removes it; matching relies on Calendar.equals.
		if (availableSchedule.selectedDates.contains(calendar)) {
			availableSchedule.selectedDates.remove(calendar);
		} else {
			availableSchedule.selectedDates.add(calendar);
		}
		refresh();
	}

	/**
	 * Rebuilds the adapter contents from scratch on every change; notifyDataSetChanged then
	 * redraws the list.
	 */
	private void refresh() {
		adapter.clearItems();
		adapter.addItems(selectedDates);
		adapter.setSelection(this.availableSchedule);
		adapter.notifyDataSetChanged();
	}

	private void setAttributes(AttributeSet attrs) {
		// Without attributes, the theme keeps the values its constructor set. Each color falls
		// back to a default resource when its attribute is absent, and recycle returns the
		// TypedArray.
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableRes.CALENDAR_THEME);
			this.theme.headerTextColor = typedArray.getColor(StyleableRes.HEADER_TEXT_COLOR, ContextCompat.getColor(context, ColorRes.DEFAULT_TEXT_COLOR));
			this.theme.dayTextColor = typedArray.getColor(StyleableRes.DAY_TEXT_COLOR, ContextCompat.getColor(context, ColorRes.DEFAULT_TEXT_COLOR));
			this.theme.saturdayTextColor = typedArray.getColor(StyleableRes.SATURDAY_TEXT_COLOR, ContextCompat.getColor(context, ColorRes.DEFAULT_SATURDAY_COLOR));
			this.theme.sundayTextColor = typedArray.getColor(StyleableRes.SUNDAY_TEXT_COLOR, ContextCompat.getColor(context, ColorRes.DEFAULT_SUNDAY_COLOR));
			this.theme.rangeColor = typedArray.getColor(StyleableRes.RANGE_COLOR, ContextCompat.getColor(context, ColorRes.DEFAULT_RANGE_COLOR));
			this.theme.todayColor = typedArray.getColor(StyleableRes.TODAY_COLOR, ContextCompat.getColor(context, ColorRes.DEFAULT_TODAY_COLOR));
			this.theme.selectedTextColor = typedArray.getColor(StyleableRes.SELECTED_TEXT_COLOR, ContextCompat.getColor(context, ColorRes.DEFAULT_SELECTED_TEXT_COLOR));
			this.theme.rangeDayColor = typedArray.getColor(StyleableRes.RANGE_DAY_COLOR, ContextCompat.getColor(context, ColorRes.DEFAULT_RANGE_DAY_COLOR));
			this.theme.rangeEndTextColor = typedArray.getColor(StyleableRes.RANGE_END_TEXT_COLOR, ContextCompat.getColor(context, ColorRes.DEFAULT_TEXT_COLOR));
			this.theme.disabledTextColor = typedArray.getColor(StyleableRes.DISABLED_TEXT_COLOR, ContextCompat.getColor(context, ColorRes.DEFAULT_DISABLED_TEXT_COLOR));
			typedArray.recycle();
		}
	}

	@Override
	public void onDateClick(View view, Calendar calendar) {
		// In SINGLE mode, selected is true on every tap, even one that removes a date. In RANGE
		// mode it is true only once the range has an end. DISPLAY mode returns before notifying
		// anyone.
		boolean selected = false;
		if (selectionMode == SelectionMode.SINGLE) {
			toggleSingleSelection(calendar);
			selected = true;
		} else if (selectionMode == SelectionMode.RANGE) {
			handleRangeSelection(calendar);
			if (availableSchedule.rangeEnd != null) {
				selected = true;
			}
		} else if (selectionMode == SelectionMode.DISPLAY) {
			return;
		}

		if (dateClickListener != null) {
			this.dateClickListener.onDateSelected(view, calendar, selected);
		}
	}

	/** 選択日付群を追加します。 */
	public void addSelectedDate(Calendar calendar) {
		this.selectedDates.add(calendar);
		refresh();
	}

	/** 利用開始可能な日付を取得します。 */
	public DateSelection getAvailableSchedule() {
		return this.availableSchedule;
	}

	/** 利用開始可能な日付を設定します。 */
	public void setAvailableSchedule(DateSelection schedule) {
		// Replaces the shared selection object; later taps change the new one.
		this.availableSchedule = schedule;
		refresh();
	}

	/** カレンダーの日付クリック時に動作するリスナを登録します */
	public void setOnDateClickListener(OnDateClickListener listener) {
		this.dateClickListener = listener;
	}

	/** カレンダーの選択モードを変更します。 */
	public void setScheduleMode(SelectionMode mode) {
		// Switching mode keeps the existing selection state.
		this.selectionMode = mode;
		refresh();
	}
}
