// Stand-in for WorkManager's ConstraintTracker under its shortened name: a() = the current state
// (readSystemState), set through setState.
package q0;

public class e_2 {
    private volatile Object state;

    public e_2(Object initialState) {
        this.state = initialState;
    }

    public Object a() {
        return state;
    }

    public void setState(Object newState) {
        this.state = newState;
    }
}
