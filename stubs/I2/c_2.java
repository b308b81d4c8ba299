// Stand-in for kotlin.Lazy under its shortened name.
package I2;

import kotlin.Lazy;

public interface c_2 extends Lazy<Object> {
}
