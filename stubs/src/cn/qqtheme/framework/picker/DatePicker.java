// Replacement for AndroidPicker's DatePicker: a bottom dialog with year, month and day wheels that reports the picked date as strings.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DatePicker {
    private final Dialog dialog;
    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private final TextView cancelView;
    private final TextView titleView;
    private final TextView submitView;
    private final View topLine;
    private final View headerLine;
    private final LinearLayout wheels;
    private int[] start = {1900, 1, 1};
    private int[] end = {2100, 12, 31};
    private boolean cycleDisable;
    private boolean resetWhileWheel = true;
    private OnYearMonthDayPickListener pickListener;
    private OnWheelListener wheelListener;

    public DatePicker(Activity activity) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        topLine = new View(activity);
        root.addView(topLine, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        LinearLayout header = new LinearLayout(activity);
        cancelView = headerText(activity, header, android.R.string.cancel);
        titleView = headerText(activity, header, 0);
        submitView = headerText(activity, header, android.R.string.ok);
        root.addView(header);
        headerLine = new View(activity);
        root.addView(headerLine, ViewGroup.LayoutParams.MATCH_PARENT, 1);
        wheels = new LinearLayout(activity);
        yearWheel = wheel(activity);
        monthWheel = wheel(activity);
        dayWheel = wheel(activity);
        root.addView(wheels);
        dialog.setContentView(root);
        yearWheel.setMinValue(start[0]);
        yearWheel.setMaxValue(end[0]);
        updateRanges();
        cancelView.setOnClickListener(v -> dialog.dismiss());
        submitView.setOnClickListener(v -> {
            dialog.dismiss();
            if (pickListener != null) {
                pickListener.onDatePicked(getSelectedYear(), getSelectedMonth(), getSelectedDay());
            }
        });
        yearWheel.setOnValueChangedListener((p, old, value) -> {
            if (resetWhileWheel) {
                monthWheel.setValue(1);
                dayWheel.setValue(1);
            }
            updateRanges();
            if (wheelListener != null) {
                wheelListener.onYearWheeled(value - p.getMinValue(), getSelectedYear());
            }
        });
        monthWheel.setOnValueChangedListener((p, old, value) -> {
            if (resetWhileWheel) {
                dayWheel.setValue(1);
            }
            updateRanges();
            if (wheelListener != null) {
                wheelListener.onMonthWheeled(value - p.getMinValue(), getSelectedMonth());
            }
        });
        dayWheel.setOnValueChangedListener((p, old, value) -> {
            if (wheelListener != null) {
                wheelListener.onDayWheeled(value - p.getMinValue(), getSelectedDay());
            }
        });
    }

    private static TextView headerText(Activity activity, LinearLayout header, int textRes) {
        TextView view = new TextView(activity);
        if (textRes != 0) {
            view.setText(textRes);
        }
        view.setGravity(Gravity.CENTER);
        int padding = (int) (12 * activity.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        header.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, textRes == 0 ? 2 : 1));
        return view;
    }

    private NumberPicker wheel(Activity activity) {
        NumberPicker picker = new NumberPicker(activity);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheels.addView(picker, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    /** Limits months and days to the range and to the length of the chosen month. */
    private void updateRanges() {
        int year = yearWheel.getValue();
        monthWheel.setMinValue(year == start[0] ? start[1] : 1);
        monthWheel.setMaxValue(year == end[0] ? end[1] : 12);
        int month = monthWheel.getValue();
        int monthDays = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        dayWheel.setMinValue(year == start[0] && month == start[1] ? start[2] : 1);
        dayWheel.setMaxValue(year == end[0] && month == end[1] ? end[2] : monthDays);
        yearWheel.setWrapSelectorWheel(!cycleDisable);
        monthWheel.setWrapSelectorWheel(!cycleDisable);
        dayWheel.setWrapSelectorWheel(!cycleDisable);
    }

    /** Whether a touch outside the dialog closes it. */
    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    /** Whether the wheels stop at their ends instead of wrapping around. */
    public void g(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    /** Colour of the line above the title bar. */
    public void setTopLineColor(int color) {
        topLine.setBackgroundColor(color);
    }

    /** Wheel text colours: focused and normal (the platform wheel takes one colour). */
    public void setTextColor(int focusedColor, int normalColor) {
        if (Build.VERSION.SDK_INT >= 29) {
            yearWheel.setTextColor(focusedColor);
            monthWheel.setTextColor(focusedColor);
            dayWheel.setTextColor(focusedColor);
        }
    }

    /** Colour of the submit button text. */
    public void setSubmitTextColor(int color) {
        submitView.setTextColor(color);
    }

    /** Colour of the cancel button text. */
    public void setCancelTextColor(int color) {
        cancelView.setTextColor(color);
    }

    /** Colour of the line under the title bar. */
    public void q(int color) {
        headerLine.setBackgroundColor(color);
    }

    /** Colour of the title text. */
    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    /** Padding around the wheels, in pixels. */
    public void u(int padding) {
        wheels.setPadding(padding, padding, padding, padding);
    }

    /** Sets the selected date; month is 1-12. */
    public void setSelectedItem(int year, int month, int day) {
        yearWheel.setValue(year);
        updateRanges();
        monthWheel.setValue(month);
        updateRanges();
        dayWheel.setValue(day);
    }

    /** Sets the first date of the range. */
    public void setRangeStart(int year, int month, int day) {
        start = new int[]{year, month, day};
        yearWheel.setMinValue(year);
        updateRanges();
    }

    /** Sets the last date of the range. */
    public void setRangeEnd(int year, int month, int day) {
        end = new int[]{year, month, day};
        yearWheel.setMaxValue(year);
        updateRanges();
    }

    /** Whether moving the year or month wheel resets the wheels after it to their first value. */
    public void setResetWhileWheel(boolean resetWhileWheel) {
        this.resetWhileWheel = resetWhileWheel;
    }

    public void setOnDatePickListener(OnYearMonthDayPickListener listener) {
        pickListener = listener;
    }

    public void setOnWheelListener(OnWheelListener listener) {
        wheelListener = listener;
    }

    /** Sets the title text. */
    public void setTitleText(String title) {
        titleView.setText(title);
    }

    /** The selected year, e.g. "1990". */
    public String getSelectedYear() {
        return String.valueOf(yearWheel.getValue());
    }

    /** The selected month, two digits. */
    public String getSelectedMonth() {
        return String.format(Locale.US, "%02d", monthWheel.getValue());
    }

    /** The selected day, two digits. */
    public String getSelectedDay() {
        return String.format(Locale.US, "%02d", dayWheel.getValue());
    }

    /** Shows the dialog at the bottom of the screen. */
    public void show() {
        updateRanges();
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public interface OnYearMonthDayPickListener {
        void onDatePicked(String year, String month, String day);
    }

    public interface OnWheelListener {
        void onYearWheeled(int index, String year);

        void onMonthWheeled(int index, String month);

        void onDayWheeled(int index, String day);
    }
}
