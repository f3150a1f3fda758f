/*
 * Shows a two-button alert for a work order; the listener receives the dialog and the positive
 * button's id, and either button closes the dialog.
 */
package com.tellefen.airepairmanage.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 推送的工单提醒："查看"交给listener，"取消"关闭
 */
public class ReceiveTaskDialog {

    public static AlertDialog showReceiveTaskDialog(Context context, String alert, DialogInterface.OnClickListener listener) {
        return new AlertDialog.Builder(context)
                .setTitle("工单提醒")
                .setMessage(alert)
                .setPositiveButton("查看", listener)
                .setNegativeButton("取消", null)
                .show();
    }
}
