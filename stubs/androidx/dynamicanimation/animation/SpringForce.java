// Stand-in for the spring animation library: a damped spring towards a final position.
package androidx.dynamicanimation.animation;

public class SpringForce {

    /**
     * The library's default stiffness.
     */
    private static final double STIFFNESS = 1500;

    private double dampingRatio = 0.5;
    float finalPosition;

    public SpringForce setDampingRatio(float dampingRatio) {
        this.dampingRatio = dampingRatio;
        return this;
    }

    public SpringForce setFinalPosition(float finalPosition) {
        this.finalPosition = finalPosition;
        return this;
    }

    /**
     * Seconds until the swing is under a thousandth of where it began.
     */
    double settleTime() {
        return Math.log(1000) / (Math.min(dampingRatio, 1) * Math.sqrt(STIFFNESS));
    }

    /**
     * Where the spring is t seconds after leaving start with the given velocity: a ratio below 1
     * swings past the final position, 1 or more creeps up to it.
     */
    float position(float start, float velocity, double t) {
        double omega = Math.sqrt(STIFFNESS);
        double offset = start - finalPosition;
        if (dampingRatio < 1) {
            double damped = omega * Math.sqrt(1 - dampingRatio * dampingRatio);
            double sine = (velocity + dampingRatio * omega * offset) / damped;
            return (float) (finalPosition + Math.exp(-dampingRatio * omega * t) * (offset * Math.cos(damped * t) + sine * Math.sin(damped * t)));
        }
        return (float) (finalPosition + Math.exp(-omega * t) * (offset + (velocity + omega * offset) * t));
    }
}
