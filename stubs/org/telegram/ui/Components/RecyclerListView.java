// Stand-in for the messenger host: the chat's message list.
package org.telegram.ui.Components;

import android.content.Context;
import android.widget.FrameLayout;

public class RecyclerListView extends FrameLayout {

    public RecyclerListView(Context context) {
        super(context);
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }
}
