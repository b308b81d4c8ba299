// Stand-in for okhttp's MediaType under its shortened name: the parse patterns (d: type/subtype,
// e: parameter) and the parsed value; it hands on to the served okhttp3.MediaType.
package l3;

import java.util.regex.Pattern;

public final class s_2 {
    private static final String TOKEN = "([a-zA-Z0-9-!#$%&'*+.^_`{|}~]+)";
    private static final String QUOTED = "\"([^\"]*)\"";
    public static final Pattern d = Pattern.compile(TOKEN + "/" + TOKEN);
    public static final Pattern e = Pattern.compile(";\\s*(?:" + TOKEN + "=(?:" + TOKEN + "|" + QUOTED + "))?");

    public final String mediaType;
    public final String type;
    public final String[] parameterNamesAndValues;

    public s_2(String mediaType, String type, String[] parameterNamesAndValues) {
        this.mediaType = mediaType;
        this.type = type;
        this.parameterNamesAndValues = parameterNamesAndValues;
    }

    public okhttp3.MediaType toMediaType() {
        return okhttp3.MediaType.get(mediaType);
    }

    @Override
    public String toString() {
        return mediaType;
    }
}
