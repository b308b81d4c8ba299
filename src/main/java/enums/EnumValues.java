package enums;

/**
 * Value lists of the keypad's option sets, by kind.
 */
public final class EnumValues {
    /** Kind 1: the licence option codes the embedded keypad knows (none in this version). */
    private static final int[] LICENSE_OPTIONS = {};

    private EnumValues() {
    }

    public static int[] values(int kind) {
        return kind == 1 ? LICENSE_OPTIONS.clone() : new int[0];
    }
}
