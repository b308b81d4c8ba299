/*
 * Abstract holder for a Slot array with public position and limit fields.
 */
package coroutine;

public abstract class BufferHolder {
    public Slot[] segments;
    public int position;
    public int limit;
    public BufferHolder() {
    }
}
