/*
 * Checked exception for rejected signature input that carries only a message, with a static XOR
 * string helper beside it.
 */
package crypto2;

public final class SignatureException2 extends Exception {
    /**
     * Backward alternating XOR as in CryptoUtils, with 2 on the last character and every second
     * one before it and 0x39 on the rest.
     */
    public static String unmaskMessage(String input) {
        int length = input.length();
        char[] chars = new char[length];
        int pos = length - 1;
        while (pos >= 0) {
            chars[pos] = (char) (input.charAt(pos) ^ 2);
            int prev = pos - 1;
            if (prev < 0) {
                break;
            }
            pos -= 2;
            chars[prev] = (char) (input.charAt(prev) ^ 0x39);
        }
        return new String(chars);
    }

    public SignatureException2(String message) {
        super(message);
    }
}
