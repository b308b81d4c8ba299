package app.location;

import android.os.Binder;

/**
 * Binder subclass with no members of its own; behaves exactly as Binder.
 */
public final class LocalBinder extends Binder {
}
