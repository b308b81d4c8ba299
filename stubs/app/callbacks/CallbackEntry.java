// Stand-in for AndroidX ActivityResultRegistry's CallbackAndContract under the name the code
// calls: callback = the registered callback, contract = its contract.
package app.callbacks;

public class CallbackEntry {
    public final ResultCallback callback;
    public final Object contract;

    public CallbackEntry(ResultCallback callback, Object contract) {
        this.callback = callback;
        this.contract = contract;
    }
}
