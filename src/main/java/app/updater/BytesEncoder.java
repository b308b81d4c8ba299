package app.updater;

/** The updater's string holder: its texts were emptied, so it hands back what it is given. */
final class BytesEncoder {
    private BytesEncoder() {
    }

    static String decode(String text) {
        return text;
    }
}
