// Stand-in for the spring animation library: moves a view's property along a spring, frame by
// frame on the main looper, ends exactly at the spring's final position and then tells its end
// listeners.
package androidx.dynamicanimation.animation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.util.Property;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Unlike the library, which starts from the property's current value when no start value is set,
 * start here jumps the view to startValue, which is 0 unless set.
 */
public class SpringAnimation extends DynamicAnimation {

    private final View view;
    private final Property<View, Float> property;
    private float startValue;
    private float startVelocity;
    private SpringForce spring;

    public SpringAnimation(View view, Property<View, Float> property) {
        this.view = view;
        this.property = property;
    }

    public SpringAnimation setStartValue(float startValue) {
        this.startValue = startValue;
        return this;
    }

    public SpringAnimation setStartVelocity(float startVelocity) {
        this.startVelocity = startVelocity;
        return this;
    }

    public SpringAnimation setSpring(SpringForce spring) {
        this.spring = spring;
        return this;
    }

    public void start() {
        property.set(view, startValue);
        double seconds = spring.settleTime();
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration((long) (seconds * 1000));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> property.set(view, a.getAnimatedFraction() >= 1
                ? spring.finalPosition
                : spring.position(startValue, startVelocity, a.getAnimatedFraction() * seconds)));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                notifyEnd(spring.finalPosition);
            }
        });
        animator.start();
    }
}
