package mode;

/**
 * How ScrollMultiSelectableCalendarView treats a date click: RANGE picks a start and an end date,
 * SINGLE toggles single dates, DISPLAY only shows the calendar.
 */
public enum SelectionMode {
    RANGE,
    SINGLE,
    DISPLAY
}
