/*
 * A titleless Dialog that shows the progress layout and ignores taps outside it; because the
 * constructor is private, instances come only from createDialog.
 */
package com.tellefen.airepairmanage.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.tellefen.airepairmanage.R;

/**
 * 网络请求时的加载框：转圈和"加载中..."
 */
public class CustomProgressDialog extends Dialog {

    private CustomProgressDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_progress);
        setCanceledOnTouchOutside(false);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }
}
