/*
 * Resolves a fixed set of colour resources once, through ContextCompat, into public int fields
 * that the calendar month adapter reads when it colours text and tints cell backgrounds. The
 * fields are plain mutable ints, so a caller may replace any of them after construction, before
 * the adapter builds its views.
 */
package app.calendar.model;

import android.content.Context;

import androidx.core.content.ContextCompat;

import res.ColorRes;

public class CalendarTheme {
    public int headerTextColor;
    public int dayTextColor;
    public int saturdayTextColor;
    public int sundayTextColor;
    public int disabledTextColor;
    public int selectedTextColor;
    public int rangeColor;
    public int rangeDayColor;
    public int rangeEndTextColor;
    public int todayColor;

    public CalendarTheme(Context context) {
        headerTextColor = ContextCompat.getColor(context, ColorRes.primaryText);
        dayTextColor = ContextCompat.getColor(context, ColorRes.primaryText);
        saturdayTextColor = ContextCompat.getColor(context, ColorRes.saturdayText);
        sundayTextColor = ContextCompat.getColor(context, ColorRes.sundayText);
        rangeColor = ContextCompat.getColor(context, ColorRes.rangeEdge);
        // todayColor is read from the middle-of-range colour, and it is the value the adapter
        // paints into the middle-of-range background layer.
        todayColor = ContextCompat.getColor(context, ColorRes.rangeMiddle);
        selectedTextColor = ContextCompat.getColor(context, ColorRes.selectedText);
        rangeDayColor = ContextCompat.getColor(context, ColorRes.rangeStartOnly);
        rangeEndTextColor = ContextCompat.getColor(context, ColorRes.primaryText);
        disabledTextColor = ContextCompat.getColor(context, ColorRes.disabledText);
    }
}
