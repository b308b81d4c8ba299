// Stand-in for Play services' ListenerHolder.Notifier under its shortened name:
// a(listener) = notifyListener.
package Y0;

public interface g_2 {
    void a(Object listener);
}
