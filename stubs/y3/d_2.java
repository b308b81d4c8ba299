// Stand-in for okio's InputStream source and its timeout-guarded wrapper (shortened name y3.d_2),
// handing on to the served okio.
package y3;

import java.io.IOException;
import java.io.InputStream;

import okio.Buffer;
import okio.Okio;
import okio.Source;
import okio.Timeout;

public final class d_2 implements Source {
    private final Source delegate;

    public d_2(InputStream in, int kind, x_2 timeout) {
        this.delegate = Okio.source(in);
    }

    public d_2(x_2 timeout, int kind, d_2 source) {
        this.delegate = timeout.source(source);
    }

    @Override
    public long read(Buffer sink, long byteCount) throws IOException {
        return delegate.read(sink, byteCount);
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
