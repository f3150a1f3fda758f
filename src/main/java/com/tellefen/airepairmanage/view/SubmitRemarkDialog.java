/*
 * A titleless dialog built from a layout that holds a title, an input field and two buttons.
 * Callers read the field through getEditText and attach their own click handler to each button.
 */
package com.tellefen.airepairmanage.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.tellefen.airepairmanage.R;

/**
 * 带标题和输入框的对话框。"确定"不会自动关闭，由调用方决定
 */
public class SubmitRemarkDialog extends Dialog {
    private final EditText editText;

    public SubmitRemarkDialog(Context context) {
        this(context, "请输入");
    }

    public SubmitRemarkDialog(Context context, String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_submit_remark);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        editText = (EditText) findViewById(R.id.et_dialog_input);
    }

    public EditText getEditText() {
        return editText;
    }

    public void setOnPositiveClickListener(View.OnClickListener listener) {
        // The handler replaces any earlier one; nothing here dismisses the dialog, so the listener
        // must call dismiss itself.
        findViewById(R.id.btn_dialog_positive).setOnClickListener(listener);
    }

    public void setOnNegativeClickListener(View.OnClickListener listener) {
        findViewById(R.id.btn_dialog_negative).setOnClickListener(listener);
    }
}
