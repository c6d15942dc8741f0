package com.ralleria.app.ui.dialog;

import android.content.Context;

/**
 * 对话框工厂
 */
public class DialogHelper {

    /**
     * A common dialog that closes on back and on a touch outside it.
     */
    public static CommonDialog getPinterestDialogCancelable(Context context) {
        CommonDialog dialog = new CommonDialog(context);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public static WaitDialog getWaitDialog(Context context, String message) {
        return new WaitDialog(context, message);
    }
}
