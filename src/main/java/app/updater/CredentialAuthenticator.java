/*
 * Supplies the update server's login by splitting the updater's credentials text at its first
 * colon into a user name and a password, read fresh on each authentication request.
 */
package app.updater;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/** Answers the update server's authentication with the updater's "user:password" credentials. */
final class CredentialAuthenticator extends Authenticator {
    private final Updater updater;

    CredentialAuthenticator(Updater updater) {
        this.updater = updater;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        String credentials = updater.credentials;
        // With no colon the whole text is the user and the password is empty; "bob:a:b" gives user
        // "bob" and password "a:b".
        int colon = credentials.indexOf(':');
        String user = colon < 0 ? credentials : credentials.substring(0, colon);
        String password = colon < 0 ? "" : credentials.substring(colon + 1);
        return new PasswordAuthentication(user, password.toCharArray());
    }
}
