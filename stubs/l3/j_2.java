// Stand-in for the holder of a font callback under its shortened name: a = the callback.
package l3;

public class j_2 {
    public Object a;
}
