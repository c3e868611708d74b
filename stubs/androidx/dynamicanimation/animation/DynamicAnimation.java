// Stand-in for the spring animation library: the view properties it animates, and the listeners
// told when an animation has settled.
package androidx.dynamicanimation.animation;

import android.util.Property;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class DynamicAnimation {

    public static final Property<View, Float> SCALE_X = View.SCALE_X;
    public static final Property<View, Float> SCALE_Y = View.SCALE_Y;

    private final List<OnAnimationEndListener> endListeners = new ArrayList<>();

    public DynamicAnimation addEndListener(OnAnimationEndListener listener) {
        endListeners.add(listener);
        return this;
    }

    void notifyEnd(float value) {
        for (OnAnimationEndListener listener : endListeners) {
            listener.onAnimationEnd(this, false, value, 0);
        }
    }

    public interface OnAnimationEndListener {
        void onAnimationEnd(DynamicAnimation animation, boolean canceled, float value, float velocity);
    }
}
