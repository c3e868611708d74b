/*
 * Value holder for a timer's start string and duration, with equality, hashing and toString over
 * both fields.
 */
package org.telegram;

public class TimerToken {
    public String start;
    public long duration;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes with getClass means a subclass instance never equals a TimerToken.
        if (o == null || TimerToken.class != o.getClass()) return false;

        TimerToken that = (TimerToken) o;

        if (duration != that.duration) return false;
        return start != null ? start.equals(that.start) : that.start == null;
    }

    @Override
    public int hashCode() {
        int result = start != null ? start.hashCode() : 0;
        // Folds the 64-bit duration into an int by XORing its high and low halves, as
        // Long.hashCode does, so equal tokens hash equally.
        result = 31 * result + (int) (duration ^ (duration >>> 32));
        return result;
    }

    @Override
    public String toString() {
        return "TimerToken{" +
                "start='" + start + '\'' +
                ", duration=" + duration +
                '}';
    }
}
