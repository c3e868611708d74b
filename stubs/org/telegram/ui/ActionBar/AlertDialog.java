// Stand-in for the messenger host: its alert dialog.
package org.telegram.ui.ActionBar;

import android.content.Context;

public class AlertDialog extends android.app.AlertDialog {

    public AlertDialog(Context context) {
        super(context);
    }
}
