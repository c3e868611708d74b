// Stand-in for the messenger host: a screen, shown in its activity.
package org.telegram.ui.ActionBar;

import android.app.Activity;

public class BaseFragment {

    private final Activity parentActivity;

    public BaseFragment(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    public Activity getParentActivity() {
        return parentActivity;
    }
}
