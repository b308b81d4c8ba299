package app.client.api;

import app.signing.ConnectionOutcome;

/**
 * Single-method callback that receives a ConnectionOutcome.
 */
public interface ResultCallback {
   void onResult(ConnectionOutcome outcome);
}
