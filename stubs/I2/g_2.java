// Stand-in for kotlin's lazy { } (SynchronizedLazyImpl) under its shortened name: the value is
// made once, on first use, by the given initializer.
package I2;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class g_2 implements c_2 {
    private final Lazy<Object> lazy;

    public g_2(Function0<?> initializer) {
        this.lazy = LazyKt.lazy((Function0<Object>) initializer);
    }

    public Object a() {
        return lazy.getValue();
    }

    @Override
    public Object getValue() {
        return lazy.getValue();
    }

    @Override
    public boolean isInitialized() {
        return lazy.isInitialized();
    }
}
