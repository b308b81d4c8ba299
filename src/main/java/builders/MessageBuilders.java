package builders;

/**
 * Log-line starters of the scan result database. The hidden text each is given stays unused:
 * each returns a new, empty StringBuilder.
 */
public final class MessageBuilders {
    private MessageBuilders() {
    }

    public static StringBuilder beginMessage(String hidden) {
        return new StringBuilder();
    }

    public static StringBuilder startMessage(String hidden) {
        return new StringBuilder();
    }
}
