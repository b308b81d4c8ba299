package engine;

import android.content.Context;

/**
 * The scan engine manager's companion (EngineManager.Companion): hands out the one manager, and
 * the default version tag of signature updates.
 */
public final class EngineManagerCompanion {
    public static final String defaultConfig = null;

    private EngineManager instance;

    public final synchronized EngineManager getInstance(Context context) {
        if (instance == null) {
            instance = new EngineManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }
}
