package jaltatix;

/**
 * The listener JaltaTix is constructed with. No code calls a method on it: JaltaTix never stores
 * it, and JaltaTixVerifyContinuation only reads the (null) field before each throw.
 */
public interface UpdateResultListener {
}
