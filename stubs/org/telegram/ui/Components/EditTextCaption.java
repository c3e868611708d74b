// Stand-in for the messenger host: the message input field.
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.EditText;

public class EditTextCaption extends EditText {

    public EditTextCaption(Context context) {
        super(context);
    }
}
