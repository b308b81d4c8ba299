// Stand-in for a result-intent consumer under the name the code calls:
// onIntent(requestCode, intent).
package app.intents;

import android.content.Intent;

public interface IntentReceiver {
    void onIntent(int requestCode, Intent intent);
}
