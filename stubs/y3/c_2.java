// Stand-in for okio's OutputStream sink and its timeout-guarded wrapper (shortened name y3.c_2),
// handing on to the served okio.
package y3;

import java.io.IOException;
import java.io.OutputStream;

import okio.Buffer;
import okio.Okio;
import okio.Sink;
import okio.Timeout;

public final class c_2 implements Sink {
    private final Sink delegate;

    public c_2(OutputStream out, x_2 timeout) {
        this.delegate = Okio.sink(out);
    }

    public c_2(x_2 timeout, c_2 sink) {
        this.delegate = timeout.sink(sink);
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        delegate.write(source, byteCount);
    }

    @Override
    public void flush() throws IOException {
        delegate.flush();
    }

    @Override
    public Timeout timeout() {
        return delegate.timeout();
    }

    @Override
    public void close() throws IOException {
        delegate.close();
    }
}
