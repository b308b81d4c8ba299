// Stand-in for kotlin.ranges.IntRange under its shortened name (first, last, step).
package Z2;

public final class c_2 {
    public final int first;
    public final int last;
    public final int step;

    public c_2(int first, int last, int step) {
        this.first = first;
        this.last = last;
        this.step = step;
    }

    @Override
    public String toString() {
        return step > 0 ? first + ".." + last + " step " + step : first + " downTo " + last + " step " + -step;
    }
}
