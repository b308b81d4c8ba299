// Stand-in for a success callback under its shortened name: i(result).
package J2;

public interface a_2 {
    void i(Object result);
}
