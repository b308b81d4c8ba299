package app.settings;

import android.content.Context;

import com.solrelia.smartmedic.core.SmartMedicJni;

/**
 * The scan engine's primary store (SettingsManager.getPrimaryStore): the state of its full check.
 * launch() runs the engine's check in the background (busy until it ends) with callback as its
 * event listener; query() runs the root check; refresh() reloads the engine's databases.
 * enabled = a full check is allowed, avEnabled = apps are also scanned by the offline AV engine.
 */
public final class ResourceRef {
    public static final SettingsManager settings = SettingsManager.INSTANCE;
    public static ResourceRef instance;

    public final Context appContext;
    public boolean enabled;
    public boolean avEnabled = true;
    public volatile boolean busy;
    public Object callback;
    public boolean forced;
    public boolean pending;
    public boolean stopped;
    public String pendingPackage = "";
    public String pendingLabel = "";

    public ResourceRef(Context context) {
        Context application = context.getApplicationContext();
        this.appContext = application != null ? application : context;
    }

    public final void setPending(boolean pending) {
        this.pending = pending;
    }

    /** Drops a check that was asked for but not started. */
    public final void cancelPending() {
        if (!busy) {
            pending = false;
            pendingPackage = "";
        }
    }

    public final void refresh() {
        SmartMedicJni.getInstance(appContext).reloadDbPath();
    }

    /** Starts the engine's check (of everything when forced). */
    public final synchronized void launch() {
        if (busy) {
            return;
        }
        busy = true;
        stopped = false;
        final SmartMedicJni jni = SmartMedicJni.getInstance(appContext);
        if (callback instanceof EventListener) {
            jni.setCallback((EventListener) callback);
        }
        final boolean all = forced;
        new Thread(() -> {
            try {
                jni.checkAll(all);
            } finally {
                busy = false;
                pending = false;
            }
        }).start();
    }

    /** A check still running is asked to stop. */
    public final void retry() {
        if (busy && stopped) {
            SmartMedicJni.getInstance(appContext).cancelCheck();
        }
    }

    /** The root check: its code, with what it found in found[0]. */
    public final String query(boolean force, String[] found) {
        return SmartMedicJni.getInstance(appContext).checkRootWithPackages(appContext, force, found);
    }
}
