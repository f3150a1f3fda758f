/*
 * Shows an update prompt with a title and text from the caller; onUpdate receives the dialog and
 * the positive button id, and either button closes the dialog.
 */
package com.tellefen.airepairmanage.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 版本更新提示："立即更新"交给onUpdate，"以后再说"关闭
 */
public class UpdateVersionDialog {

    public static AlertDialog showUpdateVersionDialog(Context context, String title, String description,
                                                      DialogInterface.OnClickListener onUpdate) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(description)
                .setPositiveButton("立即更新", onUpdate)
                .setNegativeButton("以后再说", null)
                .show();
    }
}
