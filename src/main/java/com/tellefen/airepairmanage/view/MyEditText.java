/*
 * Hooks onKeyPreIme so that a back-key release reaches the listener before the input method
 * consumes it to hide itself.
 */
package com.tellefen.airepairmanage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入法弹出时按返回键会通知BackListener的EditText
 */
public class MyEditText extends EditText {
    private BackListener backListener;

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackListener(BackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up triggers, so one press calls back once rather than on both down and up;
        // the event still goes to super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && backListener != null) {
            backListener.back(this);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface BackListener {
        void back(TextView textView);
    }
}
