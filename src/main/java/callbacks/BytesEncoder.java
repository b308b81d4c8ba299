package callbacks;

/**
 * The listener AntiCapture is built with (ServiceFactory kind 3). AntiCapture calls no method on
 * it: it only keeps it, hands it out through getListener, and, when overlay permission is missing,
 * casts it to VpnEventHandler to reach the MainActivity.
 */
public interface BytesEncoder {
}
