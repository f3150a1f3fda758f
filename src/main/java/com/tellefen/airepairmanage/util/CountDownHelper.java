/*
 * Runs a countdown on a button. start disables the button and a second text view, each tick writes
 * the remaining seconds onto the button, and the finish re-enables both, restores the default text
 * and calls the optional listener.
 */
package com.tellefen.airepairmanage.util;

import android.os.CountDownTimer;
import android.widget.Button;
import android.widget.TextView;

/**
 * CountDownTimer封装
 */

public class CountDownHelper {
    private Button button;
    private TextView tv_sound_code;
    private CountDownTimer countDownTimer;
    private OnFinishListener finishListener;

    public CountDownHelper(final Button button, final TextView tv_sound_code, final String defaultString, int max, int interval) {
        this.button = button;
        this.tv_sound_code = tv_sound_code;
        // The timer lasts max seconds and ticks every interval seconds less 10 ms, e.g. max 60 and
        // interval 1 give 60000 ms with a tick every 990 ms.
        countDownTimer = new CountDownTimer(max * 1000, (interval * 1000) - 10) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 15 ms before the integer division keeps a tick that lands just under a
                // whole second on that second: 58990 ms left shows "59秒" rather than 58.
                button.setText((millisUntilFinished + 15) / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                button.setEnabled(true);//重新获得点击
                tv_sound_code.setEnabled(true);
                button.setText(defaultString);
                if (finishListener != null) {
                    finishListener.onFinish();
                }
            }
        };
    }

    public void start() {
        button.setEnabled(false);
        tv_sound_code.setEnabled(false);
        countDownTimer.start();
    }

    public void setOnFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    public interface OnFinishListener {
        void onFinish();
    }


}
