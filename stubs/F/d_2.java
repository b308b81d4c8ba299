// Stand-in for androidx.core.util.Consumer under its shortened name: accept(value).
package F;

public interface d_2 {
    void accept(Object value);
}
