// Stand-in for the offline anti-malware SDK's scan exception, under the name the code catches.
package app.updater;

public class UpdaterException extends Exception {
    public UpdaterException(String message) {
        super(message);
    }
}
