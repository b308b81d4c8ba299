package app.client.api;

/**
 * Two-method callback for a connection becoming available or being suspended.
 */
public interface ConnectionCallbacks {
   void onConnected();

   void onConnectionSuspended(int reason);
}
