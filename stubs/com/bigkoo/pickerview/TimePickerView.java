/*
 * Stand-in for Android-PickerView's TimePickerView (com.contrarywind:Android-PickerView 3.2.x,
 * package com.bigkoo.pickerview, not served by any registry here). Instead of its wheels it uses
 * Android's own pickers: show() opens a DatePickerDialog (limited to the range) when the type
 * shows year, month or day, then a 24-hour TimePickerDialog when it shows hours or minutes.
 * Confirming the last one calls onTimeSelect with the picked time, kept within the range
 * (seconds are always 0: Android's TimePicker has none).
 */
package com.bigkoo.pickerview;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePickerView {

    private final Context mContext;
    private final OnTimeSelectListener mListener;
    private final boolean[] mType;
    private final Calendar mSelected = Calendar.getInstance();
    private final Calendar mStartDate;
    private final Calendar mEndDate;

    private TimePickerView(Builder builder) {
        mContext = builder.context;
        mListener = builder.listener;
        mType = builder.type;
        if (builder.date != null) {
            mSelected.setTimeInMillis(builder.date.getTimeInMillis());
        }
        mSelected.set(Calendar.SECOND, 0);
        mSelected.set(Calendar.MILLISECOND, 0);
        mStartDate = builder.startDate;
        mEndDate = builder.endDate;
    }

    public void show() {
        if (mType[0] || mType[1] || mType[2]) {
            showDate();
        } else {
            showTime();
        }
    }

    private void showDate() {
        DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                mSelected.set(year, month, dayOfMonth);
                if (mType[3] || mType[4]) {
                    showTime();
                } else {
                    select();
                }
            }
        }, mSelected.get(Calendar.YEAR), mSelected.get(Calendar.MONTH), mSelected.get(Calendar.DAY_OF_MONTH));
        if (mStartDate != null) {
            dialog.getDatePicker().setMinDate(mStartDate.getTimeInMillis());
        }
        if (mEndDate != null) {
            dialog.getDatePicker().setMaxDate(mEndDate.getTimeInMillis());
        }
        dialog.show();
    }

    private void showTime() {
        new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                mSelected.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mSelected.set(Calendar.MINUTE, minute);
                select();
            }
        }, mSelected.get(Calendar.HOUR_OF_DAY), mSelected.get(Calendar.MINUTE), true).show();
    }

    /**
     * Hands the picked time, moved into the range if outside it, to the listener. The view is null,
     * as with the library's show() without a view.
     */
    private void select() {
        if (mStartDate != null && mSelected.before(mStartDate)) {
            mSelected.setTimeInMillis(mStartDate.getTimeInMillis());
        }
        if (mEndDate != null && mSelected.after(mEndDate)) {
            mSelected.setTimeInMillis(mEndDate.getTimeInMillis());
        }
        if (mListener != null) {
            mListener.onTimeSelect(mSelected.getTime(), null);
        }
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private boolean[] type = new boolean[]{true, true, true, true, true, true};
        private Calendar date;
        private Calendar startDate;
        private Calendar endDate;

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        /**
         * Which of year, month, day, hours, minutes, seconds are picked.
         */
        public Builder setType(boolean[] type) {
            this.type = type;
            return this;
        }

        /**
         * Unit labels of the wheels; Android's pickers show their own, so they are not used.
         */
        public Builder setLabel(String labelYear, String labelMonth, String labelDay,
                                String labelHours, String labelMins, String labelSeconds) {
            return this;
        }

        /**
         * The time shown first.
         */
        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /**
         * The earliest and latest time that can be picked.
         */
        public Builder setRangDate(Calendar startDate, Calendar endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        /**
         * Whether the wheels' labels sit only beside the centre item; Android's pickers have no
         * such labels, so it changes nothing.
         */
        public Builder isCenterLabel(boolean isCenterLabel) {
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
