package callbacks;

import java.util.ArrayList;

/**
 * A scan listener given as a function: called with the detected apps.
 */
public interface ActionCallback {
    void onResult(ArrayList items);
}
