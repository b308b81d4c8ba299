// Stand-in for AndroidX's synchronous-result holder (ActivityResultContract.SynchronousResult)
// under the name the code calls: value = the result.
package app.values;

public class ResultHolder {
    public final Object value;

    public ResultHolder(Object value) {
        this.value = value;
    }
}
