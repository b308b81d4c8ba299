// Stand-in for a value holder under its shortened name: b = the held value.
package O;

public class e_2 {
    public Object b;
}
