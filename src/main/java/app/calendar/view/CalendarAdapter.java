/*
 * Turns a list of Calendar month values into month grids. getView inflates or reuses a month
 * layout, createViewHolder caches the title and six rows of seven day cells, and bindDays fills in
 * numbers, colours, backgrounds and click listeners from the shared CalendarTheme and
 * DateSelection. A click on an enabled day cell reaches onClick, which rebuilds the date by
 * parsing the month title with the same pattern used to write it, then passes that date to the
 * OnDateClickListener. addItems and setSelection do not call notifyDataSetChanged, while
 * clearItems does.
 */
package app.calendar.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.calendar.model.CalendarTheme;
import app.calendar.model.DateSelection;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;

public class CalendarAdapter extends BaseAdapter implements View.OnClickListener {
    private static final String LOG_TAG = "a";
    /**
     * Six rows cover the most weeks a month can span when weeks start on Sunday, for example a
     * 31-day month beginning on a Saturday. bindDays indexes rows in this order.
     */
    private static final int[] ROW_IDS = new int[] { IdRes.weekRow1, IdRes.weekRow2, IdRes.weekRow3, IdRes.weekRow4, IdRes.weekRow5, IdRes.weekRow6 };
    /**
     * Columns run from Sunday to Saturday, so column j matches DAY_OF_WEEK j + 1. bindDays relies
     * on this for leading blanks and weekend colours.
     */
    private static final int[] DAY_IDS = new int[] { IdRes.sundayCell, IdRes.mondayCell, IdRes.tuesdayCell, IdRes.wednesdayCell, IdRes.thursdayCell, IdRes.fridayCell, IdRes.saturdayCell };

    private List items;
    private CalendarTheme theme;
    private DateSelection selection;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Used both to format the title in getView and to parse it back in onClick, so the two uses
     * must stay identical. The pattern has only a year and a month, so parsing yields the first
     * day of the month.
     */
    private String datePattern = "yyyy年M月";
    private OnDateClickListener listener;

    public CalendarAdapter(Context context, CalendarTheme theme) {
        this.context = context;
        this.theme = theme;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList();
    }

    private Drawable loadDrawable(int id) {
        return ContextCompat.getDrawable(context, id);
    }

    /**
     * Finds the layer with id colorLayer in a layer-list drawable and sets its fill colour. The
     * drawable object is discarded, so the call has effect only through state that Android shares
     * among drawables loaded from the same resource when mutate() is not called.
     */
    private void setLayerColor(int id, int color) {
        LayerDrawable layerDrawable = (LayerDrawable) loadDrawable(id);
        GradientDrawable shape = (GradientDrawable) layerDrawable.findDrawableByLayerId(IdRes.colorLayer);
        shape.setColor(color);
    }

    /**
     * Re-tints the five cell backgrounds from the theme on every new holder. It then walks ROW_IDS
     * and DAY_IDS to cache each row view and its seven cells in Sunday-first order.
     */
    private ViewHolder createViewHolder(View view) {
        setLayerColor(DrawableRes.selectedDayBackground, theme.rangeColor);
        setLayerColor(DrawableRes.rangeStartBackground, theme.rangeColor);
        setLayerColor(DrawableRes.rangeEndBackground, theme.rangeColor);
        setLayerColor(DrawableRes.rangeMiddleBackground, theme.todayColor);
        setLayerColor(DrawableRes.rangeStartOnlyBackground, theme.rangeDayColor);
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) view.findViewById(IdRes.monthTitle);

        for (int rowId : ROW_IDS) {
            Row row = new Row();
            row.rowView = view.findViewById(rowId);

            for (int dayId : DAY_IDS) {
                row.dayViews.add((TextView) row.rowView.findViewById(dayId));
            }

            holder.rows.add(row);
        }

        return holder;
    }

    /**
     * Rounds up the number of Sunday-started weeks, and is correct only when calendar holds the
     * first day of its month, because offset is the count of blank cells before day 1. Example: a
     * 31-day month starting on a Friday gives offset 5, so (5 + 31 + 6) / 7 = 6 rows. A 28-day
     * month starting on a Sunday gives (0 + 28 + 6) / 7 = 4.
     */
    private static int sundayWeekCount(Calendar calendar) {
        int offset = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        return (offset + calendar.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
    }

    /**
     * Walks the rows and columns in order and advances day only when a cell shows a number, so
     * cells before the first weekday and after the last day stay blank. Each cell is first reset,
     * because views are recycled. Styles are then applied in order: weekend colour, marked-date
     * colour, selected-date background, range backgrounds, and finally the bounds check that
     * either attaches the click listener or greys the text. Later steps overwrite earlier ones, so
     * this order decides which style wins.
     */
    private void bindDays(Calendar calendar, ViewHolder holder) {
        int month = calendar.get(Calendar.MONTH) + 1;
        int startDayOfTheWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // The row count is counted from Sunday, as the cells always start on
        // Sunday.
        int actualMaxWeek = sundayWeekCount(calendar);
        int actualMaxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = 1;

        for (int i = 0; i < 6; i++) {
            Row row = (Row) holder.rows.get(i);
            View rowView = row.rowView;

            // Weeks this month does not have are removed from the layout
            if (actualMaxWeek < i + 1) {
                // Surplus rows are detached from their parent rather than hidden, so the parent's
                // child count afterwards matches the week count. getView compares against that
                // count when deciding whether a recycled view can be reused.
                if (rowView != null) {
                    ViewGroup parent = (ViewGroup)rowView.getParent();

                    if (parent != null) {
                        parent.removeView(rowView);
                    }
                }
            } else {
                for (int j = 0; j < 7; j++) {
                    if (rowView != null) {
                        TextView dayView = (TextView)row.dayViews.get(j);
                        dayView.setVisibility(View.VISIBLE);
                        dayView.setOnClickListener(null);
                        dayView.setBackgroundResource(DrawableRes.dayBackground);
                        dayView.setTextColor(theme.dayTextColor);

                        // Trailing cells after the month's last day are hidden but still take up
                        // space.
                        if (actualMaxDay < day) {
                            dayView.setVisibility(View.INVISIBLE);
                            row.dayViews.set(j, dayView);
                        } else if (day == 1 && startDayOfTheWeek > j + 1) {
                            dayView.setVisibility(View.INVISIBLE);
                            row.dayViews.set(j, dayView);
                        } else {
                            dayView.setText(String.valueOf(day));

                            if (j == 0) {
                                dayView.setTextColor(theme.sundayTextColor);
                            } else if (j == 6) {
                                dayView.setTextColor(theme.saturdayTextColor);
                            } else {
                                dayView.setTextColor(theme.dayTextColor);
                            }

                            // The grouping is rebuilt for every numbered cell. A match on month
                            // and day, with the year ignored, recolours the number with the Sunday
                            // colour.
                            HashMap groupedDays = selection != null ? selection.groupDaysByMonth() : null;

                            if (groupedDays != null && groupedDays.containsKey(month)) {
                                ArrayList days = (ArrayList) groupedDays.get(month);

                                if (days.contains(day)) {
                                    dayView.setTextColor(theme.sundayTextColor);
                                }
                            }

                            // cal copies the bound month value and moves it to this cell's day,
                            // keeping the item's time of day. Calendar.compareTo compares
                            // instants, so a selection date matches only if its time of day is
                            // exactly the same.
                            Calendar cal = Calendar.getInstance();
                            cal.setTime(calendar.getTime());
                            cal.set(Calendar.DATE, day);

                            if (selection != null) {
                                if (selection.selectedDates != null && !selection.selectedDates.isEmpty()) {
                                    for (Calendar d : (List<Calendar>) selection.selectedDates) {
                                        if (d.compareTo(cal) == 0) {
                                            dayView.setBackgroundResource(DrawableRes.selectedDayBackground);
                                            dayView.setTextColor(theme.selectedTextColor);
                                        }
                                    }
                                }

                                // With both ends set, every cell from start to end inclusive gets
                                // the selected text colour. A one-day range uses the
                                // single-selection background, the two ends use the start and end
                                // backgrounds, and the days between use the middle background.
                                // With only a start set, just that one cell gets the start-only
                                // background.
                                if (selection.rangeStart != null && selection.rangeEnd != null) {
                                    if (selection.rangeStart != null && selection.rangeStart.compareTo(cal) <= 0 && selection.rangeEnd != null && selection.rangeEnd.compareTo(cal) >= 0) {
                                        if (selection.rangeStart.compareTo(cal) == 0 || selection.rangeEnd.compareTo(cal) == 0) {
                                            if (selection.rangeStart.compareTo(cal) == 0 && selection.rangeEnd.compareTo(cal) == 0) {
                                                dayView.setBackgroundResource(DrawableRes.selectedDayBackground);
                                            } else {
                                                if (selection.rangeStart.compareTo(cal) == 0) {
                                                    dayView.setBackgroundResource(DrawableRes.rangeStartBackground);
                                                }

                                                if (selection.rangeEnd.compareTo(cal) == 0) {
                                                    dayView.setBackgroundResource(DrawableRes.rangeEndBackground);
                                                }
                                            }
                                        } else {
                                            dayView.setBackgroundResource(DrawableRes.rangeMiddleBackground);
                                        }

                                        dayView.setTextColor(theme.selectedTextColor);
                                    }
                                } else if (selection.rangeStart != null && selection.rangeEnd == null && selection.rangeStart.compareTo(cal) == 0) {
                                    dayView.setBackgroundResource(DrawableRes.rangeStartOnlyBackground);
                                    dayView.setTextColor(theme.rangeEndTextColor);
                                }

                                // A cell is clickable when both bounds are set and it lies within
                                // them, or when only one bound is set and it satisfies that bound.
                                // With neither bound set, every cell falls to the last branch and
                                // is greyed out without a listener. With no selection at all, this
                                // whole block is skipped and no cell gets a listener.
                                if (selection.minDate != null && selection.minDate.compareTo(cal) <= 0 && selection.maxDate != null && selection.maxDate.compareTo(cal) >= 0) {
                                    dayView.setOnClickListener(this);
                                } else if (selection.minDate != null && selection.minDate.compareTo(cal) <= 0 && selection.maxDate == null) {
                                    dayView.setOnClickListener(this);
                                } else if (selection.minDate == null && selection.maxDate != null && selection.maxDate.compareTo(cal) >= 0) {
                                    dayView.setOnClickListener(this);
                                } else {
                                    dayView.setTextColor(theme.disabledTextColor);
                                }
                            }

                            day++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Appends without notifying, so the caller must call notifyDataSetChanged for the list to
     * redraw.
     */
    public void addItems(List items) {
        this.items.addAll(items);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public Calendar getItem(int position) {
        // Positions past the end give null, and getView then returns null for them.
        if (items.isEmpty() || items.size() <= position) {
            return null;
        }

        return (Calendar) items.get(position);
    }

    public void setSelection(DateSelection sel) {
        selection = sel;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // A month row as a whole is never a selectable list item. Clicks come only from listeners
        // set on individual day cells.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Calendar item = getItem(position);

        if (item == null) return null;

        View view = convertView;
        ViewHolder holder = null;

        if (convertView == null) {
            view = inflater.inflate(LayoutRes.monthView, parent, false);
            holder = createViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
            int actualMaxWeek = sundayWeekCount(item);
            View v = ((Row) holder.rows.get(0)).rowView;
            ViewGroup parentView = (ViewGroup)v.getParent();
            int currentChildCount = parentView.getChildCount();

            // A recycled view with too few week rows cannot show this month
            if (actualMaxWeek > currentChildCount) {
                view = inflater.inflate(LayoutRes.monthView, parent, false);
                holder = createViewHolder(view);
                view.setTag(holder);
            }
        }

        // Formatting uses the default locale and time zone. onClick parses the title with the same
        // settings.
        SimpleDateFormat format = new SimpleDateFormat(datePattern);
        holder.titleView.setText(format.format(item.getTime()));
        holder.titleView.setTextColor(theme.headerTextColor);
        bindDays(item, holder);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Climbs three parents from the cell to reach the month content and find its title, so it
        // depends on that layout nesting. The title parses to the first of the month at midnight,
        // and the cell's text then sets the day, so a March title with cell text 17 gives the 17th
        // of that March. If parsing fails, the error is logged and the click is dropped.
        final TextView dayView = (TextView)view;
        final ViewGroup parent = (ViewGroup)view.getParent();
        final ViewGroup calendarView = (ViewGroup)parent.getParent();
        final ViewGroup contentView = (ViewGroup)calendarView.getParent();
        final TextView titleView = (TextView)contentView.findViewById(IdRes.monthTitle);
        String yearMonthStr = titleView.getText().toString();
        String dayText = dayView.getText().toString();
        Log.d(LOG_TAG, "yearMonthStr=" + yearMonthStr + ", dayText=" + dayText);

        SimpleDateFormat format = new SimpleDateFormat(datePattern);
        Date date = null;

        try {
            date = format.parse(yearMonthStr);
        } catch (ParseException e) {
            Log.e(LOG_TAG, e.getMessage());
            e.printStackTrace();
            return;
        }

        Calendar clickedDate = Calendar.getInstance();
        clickedDate.setTime(date);
        clickedDate.set(Calendar.DATE, Integer.parseInt(dayText));

        if (listener != null) {
            listener.onDateClick(view, clickedDate);
        }
    }

    public void setOnDateClickListener(OnDateClickListener listener) {
        this.listener = listener;
    }

    /**
     * One week row and its seven cells, in Sunday-first order.
     */
    private static class Row {
        View rowView;
        List dayViews = new ArrayList();
    }

    /**
     * Stored as the view's tag. rows keeps all six Row entries in ROW_IDS order, even after
     * bindDays detaches some of them from the layout.
     */
    private static class ViewHolder {
        TextView titleView;
        List rows = new ArrayList();
    }

    public interface OnDateClickListener {
        public void onDateClick(View view, Calendar date);
    }
}
