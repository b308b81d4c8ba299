// Stand-in for Play services' LocationRequest (com.google.android.gms.location): priority and
// update interval, built with LocationRequest.Builder.
package com.google.android.gms.location;

/**
 * Play services' LocationRequest also holds minimum update interval, maximum delay and more; this
 * stub keeps just two.
 */
public final class LocationRequest {
    public final int priority;
    public final long intervalMillis;

    LocationRequest(int priority, long intervalMillis) {
        this.priority = priority;
        this.intervalMillis = intervalMillis;
    }

    public int getPriority() {
        return priority;
    }

    public long getIntervalMillis() {
        return intervalMillis;
    }

    public static final class Builder {
        private final int priority;
        private final long intervalMillis;

        public Builder(int priority, long intervalMillis) {
            l1.h.a(priority);
            if (intervalMillis < 0) {
                throw new IllegalArgumentException("intervalMillis must be greater than or equal to 0");
            }
            this.priority = priority;
            this.intervalMillis = intervalMillis;
        }

        public LocationRequest build() {
            return new LocationRequest(priority, intervalMillis);
        }
    }
}
