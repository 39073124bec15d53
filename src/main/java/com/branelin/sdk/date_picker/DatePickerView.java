/*
 * Shows three equal-width NumberPicker wheels side by side for year, month and day, each starting
 * at today's date. A change on any wheel runs onDateChanged. It recomputes the day range for the
 * chosen year and month, then notifyListener passes {year, month, day} to the Kotlin listener.
 * setListener fires the listener once right away, so the caller gets the starting date without a
 * change.
 */
package com.branelin.sdk.date_picker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Year, month and day wheels for a birth date, starting at today. The listener gets
 * {year, month (1-12), day} when it is set and after every change.
 */
public class DatePickerView extends LinearLayout {
    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private Function1<int[], Unit> listener;

    public DatePickerView(Context context) {
        this(context, null);
    }

    public DatePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        Calendar today = Calendar.getInstance();
        // The year range runs from 1900 to the current year, so future years cannot be picked.
        year = picker(1900, today.get(Calendar.YEAR), today.get(Calendar.YEAR));
        month = picker(1, 12, today.get(Calendar.MONTH) + 1);
        // The day range starts at the current month's length and is only recomputed after a wheel
        // changes.
        day = picker(1, today.getActualMaximum(Calendar.DAY_OF_MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    private NumberPicker picker(int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getContext());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                onDateChanged();
            }
        });
        // A width of 0 with weight 1 gives each wheel a third of the row, in the order the pickers
        // are built: year, month, day.
        addView(picker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    public void setListener(Function1<int[], Unit> listener) {
        this.listener = listener;
        notifyListener();
    }

    /**
     * Keeps the day within the chosen month, e.g. 31 becomes 29 for February 2000.
     */
    private void onDateChanged() {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields so only the year, month and day 1 set next decide
        // the month length. The month is 0-based in Calendar, hence the -1.
        calendar.clear();
        calendar.set(year.getValue(), month.getValue() - 1, 1);
        // NumberPicker lowers its value when it is above the new maximum, so the day read by
        // notifyListener is already valid.
        day.setMaxValue(calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        notifyListener();
    }

    private void notifyListener() {
        if (listener != null) {
            // A new array is built on each call, so the listener may keep it.
            listener.invoke(new int[]{year.getValue(), month.getValue(), day.getValue()});
        }
    }
}
