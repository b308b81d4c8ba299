// Stand-in for Play services' location priority check (shortened l1.h): a(priority) accepts only
// the four Priority values (100 high accuracy, 102 balanced, 104 low power, 105 passive).
package l1;

public final class h {
    public static void a(int priority) {
        if (priority != 100 && priority != 102 && priority != 104 && priority != 105) {
            throw new IllegalArgumentException("priority " + priority + " must be a Priority.PRIORITY_* constant");
        }
    }
}
