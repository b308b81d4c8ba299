// Stand-in for a library listener interface that HeaderBuilder declares; none of its members are
// called in this code, so it holds none.
package connection;

public interface ConnectionListener {
}
