/*
 * Shows a titled AlertDialog with one button, with an overload that passes no listener.
 */
package com.tellefen.airepairmanage.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 只有一个"确定"按钮的提示框
 */
public class CustomHintDialog {

    public static AlertDialog showCustomHintDialog(Context context, String msg) {
        return showCustomHintDialog(context, msg, null);
    }

    /**
     * listener为null时"确定"直接关闭；否则调用listener，参数是这个对话框
     */
    public static AlertDialog showCustomHintDialog(Context context, String msg, DialogInterface.OnClickListener listener) {
        // The dialog is shown before it is returned, so callers always get one that is already
        // visible.
        return new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", listener)
                .show();
    }
}
