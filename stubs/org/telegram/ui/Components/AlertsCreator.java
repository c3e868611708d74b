// Stand-in for the messenger host: builds its dialogs.
package org.telegram.ui.Components;

import android.content.DialogInterface;

import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;

public class AlertsCreator {

    /**
     * OK runs onOk when given; the cancel button is there only with a cancelText.
     */
    public static AlertDialog createAlert(BaseFragment fragment, String title, String message, String cancelText, String okText, Runnable onOk) {
        AlertDialog dialog = new AlertDialog(fragment.getParentActivity());
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, okText, (d, which) -> {
            if (onOk != null) {
                onOk.run();
            }
        });
        if (cancelText != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, cancelText, (d, which) -> { });
        }
        return dialog;
    }
}
