/*
 * Builds and shows a two-button confirmation AlertDialog whose positive button calls the caller's
 * listener instead of the builder's handler.
 */
package com.tellefen.airepairmanage.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 确认框："确定"不会自动关闭，由onConfirm决定是否dismiss；"取消"关闭
 */
public class CustomDialog {

    public static AlertDialog confirmDialog(Context context, String msg, final DialogInterface.OnClickListener onConfirm) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle("提示")
                .setMessage(msg)
                .setPositiveButton("确定", null)
                .setNegativeButton("取消", null)
                .show();
        // show之后换掉按钮的点击，AlertDialog就不会在点击后自动关闭
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the dialog itself, so it can call dismiss once its check
                // passes; if it does not call dismiss, the dialog stays open.
                onConfirm.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
        });
        return dialog;
    }
}
