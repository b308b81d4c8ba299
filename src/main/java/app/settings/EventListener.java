package app.settings;

/**
 * Receives the scan engine's check events (SmartMedicJni callbackEvent): the event code (file
 * start, file end, ...) and its text (the file, or what was detected in it).
 */
public interface EventListener {
    void onEvent(int code, String text);
}
