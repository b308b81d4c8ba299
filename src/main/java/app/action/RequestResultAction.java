package app.action;

import app.device.LocationHelper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * Callback whose work is picked by kind:
 * 3 - a permission request's Boolean result is stored in the Ref.BooleanRef target;
 * 0 - (built with a helper) a last-location result goes on to the callback target.
 */
public final class RequestResultAction implements Function1<Object, Object> {
    public final int kind;
    public final Object target;
    public final LocationHelper helper;

    public RequestResultAction(int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.helper = null;
    }

    public RequestResultAction(Function1<Object, Object> callback, LocationHelper helper) {
        this.kind = 0;
        this.target = callback;
        this.helper = helper;
    }

    @Override
    public final Object invoke(Object param) {
        switch (kind) {
            case 3:
                ((Ref.BooleanRef) target).element = (Boolean) param;
                break;
            default:
                ((Function1<Object, Object>) target).invoke(param);
                break;
        }
        return Unit.INSTANCE;
    }
}
