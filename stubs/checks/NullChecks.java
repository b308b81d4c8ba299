// Stand-in for kotlin.jvm.internal.Intrinsics under the renamed holder the scan module calls;
// each call hands on to the real kotlin-stdlib method.
package checks;

import kotlin.jvm.internal.Intrinsics;

public final class NullChecks {
    private NullChecks() {
    }

    public static boolean areEqual(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void checkExpression(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void checkParameter(Object value, String parameter) {
        Intrinsics.checkNotNullParameter(value, parameter);
    }

    public static void requireParameter(Object value, String parameter) {
        Intrinsics.checkNotNullParameter(value, parameter);
    }

    public static void requireValue(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }
}
