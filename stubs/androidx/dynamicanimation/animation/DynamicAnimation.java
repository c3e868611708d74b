// Stand-in for the spring animation library: the view properties it animates.
package androidx.dynamicanimation.animation;

import android.util.Property;
import android.view.View;

public abstract class DynamicAnimation {

    public static final Property<View, Float> SCALE_X = View.SCALE_X;
    public static final Property<View, Float> SCALE_Y = View.SCALE_Y;
}
