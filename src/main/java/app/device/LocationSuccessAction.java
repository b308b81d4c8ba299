package app.device;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Success step of a current-location request: a fix goes on to the callback; with no fix the last
 * known location is asked for instead and goes to the same callback. Kind 0 is the only kind built.
 */
public final class LocationSuccessAction implements Function1<Object, Object> {
    public final Function1<Object, Object> callback;
    public final int kind;
    public final LocationHelper helper;

    public LocationSuccessAction(Function1<Object, Object> callback, int kind, LocationHelper helper) {
        this.callback = callback;
        this.kind = kind;
        this.helper = helper;
    }

    @Override
    public final Object invoke(Object location) {
        if (location != null) {
            callback.invoke(location);
        } else {
            helper.getLastLocation(callback);
        }
        return Unit.INSTANCE;
    }
}
