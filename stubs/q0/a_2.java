// Stand-in for WorkManager's BatteryNotLowTracker under its shortened name; its state is a Boolean.
package q0;

public class a_2 extends e_2 {
    public a_2(Object initialState) {
        super(initialState);
    }
}
