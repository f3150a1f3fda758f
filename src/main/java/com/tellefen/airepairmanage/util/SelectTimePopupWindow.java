/*
 * A bottom sheet popup with three wheels for date, hour and minute, built from a fixed layout. The
 * constructor fills the date wheel with 30 consecutive days from today and the other wheels with
 * two-digit numbers. It starts all three wheels 30 minutes after now. The confirm button combines
 * the selected entries into one time string and passes it to the registered listener before
 * dismissing. Cancel only dismisses. The listener may be set at any time before the confirm button
 * is pressed.
 */
package com.tellefen.airepairmanage.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.tellefen.airepairmanage.R;
import com.tellefen.airepairmanage.util.timeselect.ArrayWheelAdapter;
import com.tellefen.airepairmanage.util.timeselect.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 底部弹出的预约时间选择框：日期（今天起30天）、小时、分钟三个滚轮，确定时回传"yyyy-MM-dd HH:mm"
 */
public class SelectTimePopupWindow extends PopupWindow {
    /**
     * Length of the date list; the last selectable day is today plus 29.
     */
    private static final int DAYS = 30;
    /**
     * Holds the date text by wheel index, so the confirm handler can turn the selected index back
     * into its date string.
     */
    private final String[] dates = new String[DAYS];
    private final WheelView dateWheel;
    private final WheelView hourWheel;
    private final WheelView minuteWheel;
    /**
     * May stay null; confirm then only dismisses.
     */
    private SelectTimeCallbackListener selectTimeCallbackListener;

    public SelectTimePopupWindow(Context context) {
        // Inflated with no parent, so the root's layout params are not applied; the popup sets its
        // own size later.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_select_time, null);
        dateWheel = (WheelView) view.findViewById(R.id.wv_select_date);
        hourWheel = (WheelView) view.findViewById(R.id.wv_select_hour);
        minuteWheel = (WheelView) view.findViewById(R.id.wv_select_minute);

        // 默认选中半小时后，与创建工单时的默认预约时间一致
        Calendar day = Calendar.getInstance();
        // Cloned so that moving day through the loop does not also move the start time.
        Calendar start = (Calendar) day.clone();
        start.add(Calendar.MINUTE, 30);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // Stays 0 unless the start date is found in the list, which is always true because it is
        // at most one day ahead.
        int startDay = 0;
        for (int i = 0; i < DAYS; i++) {
            dates[i] = format.format(day.getTime());
            // Dates are compared as formatted strings, which ignores time of day. For example, at
            // 23:45 the start is 00:15 the next day, so startDay becomes 1.
            if (dates[i].equals(format.format(start.getTime()))) {
                startDay = i;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        dateWheel.setViewAdapter(new ArrayWheelAdapter<>(context, dates));
        // Each hour entry equals its index, so wheel index 9 shows "09" and the index can be used
        // as the hour value directly.
        hourWheel.setViewAdapter(new ArrayWheelAdapter<>(context, numbers(24)));
        minuteWheel.setViewAdapter(new ArrayWheelAdapter<>(context, numbers(60)));
        dateWheel.setCurrentItem(startDay);
        // The index equals the hour value, so 30 minutes after 23:45 selects index 0, "00".
        hourWheel.setCurrentItem(start.get(Calendar.HOUR_OF_DAY));
        minuteWheel.setCurrentItem(start.get(Calendar.MINUTE));

        view.findViewById(R.id.tv_select_time_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.tv_select_time_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectTimeCallbackListener != null) {
                    // Builds "yyyy-MM-dd HH:mm". For example, date index 1, hour 0 and minute 15
                    // give the next date followed by " 00:15".
                    selectTimeCallbackListener.sureSelectTime(dates[dateWheel.getCurrentItem()] + " "
                            + String.format(Locale.CHINA, "%02d:%02d", hourWheel.getCurrentItem(), minuteWheel.getCurrentItem()));
                }
                // Dismisses after the callback, so a listener cannot keep the popup open.
                dismiss();
            }
        });

        setContentView(view);
        // Spans the full width, with height taken from the content.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /** "00".."count-1"，两位 */
    private static String[] numbers(int count) {
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = String.format(Locale.CHINA, "%02d", i);
        }
        return items;
    }

    public void setSelectTimeCallbackListener(SelectTimeCallbackListener selectTimeCallbackListener) {
        this.selectTimeCallbackListener = selectTimeCallbackListener;
    }

    /** 确定选择时间的回调 */
    public interface SelectTimeCallbackListener {
        void sureSelectTime(String time);
    }
}
