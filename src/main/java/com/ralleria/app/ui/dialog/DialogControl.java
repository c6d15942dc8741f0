/*
 * Shows a wait dialog with default, resource-id or text content, and hides it.
 */
package com.ralleria.app.ui.dialog;

public interface DialogControl {
    WaitDialog showWaitDialog();

    WaitDialog showWaitDialog(int resid);

    WaitDialog showWaitDialog(String content);

    void hideWaitDialog();
}
