// Stand-in for kotlin.jvm.internal.Intrinsics under its shortened name; each call hands on to
// the real kotlin-stdlib method.
package V2;

import kotlin.jvm.internal.Intrinsics;

public final class h {
    private h() {
    }

    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }

    public static void b(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void c(Object value) {
        Intrinsics.checkNotNull(value);
    }

    public static void e(Object value, String expression) {
        Intrinsics.checkNotNullExpressionValue(value, expression);
    }

    public static void f(Object value, String parameter) {
        Intrinsics.checkNotNullParameter(value, parameter);
    }

    public static void g(Object value, String parameter) {
        Intrinsics.checkNotNullParameter(value, parameter);
    }

    /** Drops the stack frames up to and including the last one in className. */
    public static <T extends Throwable> T j(T throwable, String className) {
        StackTraceElement[] trace = throwable.getStackTrace();
        int last = -1;
        for (int k = 0; k < trace.length; k++) {
            if (className.equals(trace[k].getClassName())) {
                last = k;
            }
        }
        throwable.setStackTrace(java.util.Arrays.copyOfRange(trace, last + 1, trace.length));
        return throwable;
    }

    /** Intrinsics.createParameterIsNullExceptionMessage: names the method that called the checker. */
    public static String i(String parameterName) {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        // [0] getStackTrace, [1] this method, [2] the checker, [3] the method being checked
        StackTraceElement caller = trace[Math.min(3, trace.length - 1)];
        return "Parameter specified as non-null is null: method " + caller.getClassName() + "." + caller.getMethodName() + ", parameter " + parameterName;
    }

    public static void k(String propertyName) {
        Intrinsics.throwUninitializedPropertyAccessException(propertyName);
    }
}
