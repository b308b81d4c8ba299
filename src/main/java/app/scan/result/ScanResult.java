package app.scan.result;

/**
 * The root check's result: its code (the severity as text) and the values it found (values[0]
 * names what was detected).
 */
public final class ScanResult {
    public final String code;
    public final String[] values;

    public ScanResult(String code, String[] values) {
        this.code = code;
        this.values = values;
    }
}
