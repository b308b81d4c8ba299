/*
 * A Comparator over Comparable values where order 0 uses natural order and any other value swaps
 * the operands; the two shared instances are each other's reverse.
 */
package util.comparison;

import runtime.Intrinsics;

import java.util.Comparator;

/** Orders {@code Comparable} values either in their natural order or in reverse. */
public final class ComparableOrder implements Comparator {
    public static final ComparableOrder ASCENDING = new ComparableOrder(0);
    public static final ComparableOrder DESCENDING = new ComparableOrder(1);

    public final int order;

    public ComparableOrder(int order) {
        this.order = order;
    }

    @Override
    public final Comparator reversed() {
        // Only order 0 maps to DESCENDING; every other order, not just 1, reverses to ASCENDING.
        switch (order) {
            case 0:
                return DESCENDING;
            default:
                return ASCENDING;
        }
    }

    @Override
    public final int compare(Object first, Object second) {
        Comparable left = (Comparable) first;
        Comparable right = (Comparable) second;
        // Swapping the operands instead of negating the result keeps the answer valid even when
        // compareTo returns Integer.MIN_VALUE. For 1 and 2, ASCENDING returns a negative value and
        // DESCENDING a positive one.
        switch (order) {
            case 0:
                Intrinsics.checkNotNullParameter(left, "");
                Intrinsics.checkNotNullParameter(right, "");
                return left.compareTo(right);
            default:
                Intrinsics.checkNotNullParameter(left, "");
                Intrinsics.checkNotNullParameter(right, "");
                return right.compareTo(left);
        }
    }
}
