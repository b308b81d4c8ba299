package app.service;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Writes tunnel frames to the gateway over TLS (DevicePortSSL), where there is no SocketChannel to
 * write to: the frames go to the TLS socket's output stream. Senders synchronize on the writer.
 */
public final class TunnelWriter {

    public final OutputStream out;

    public TunnelWriter(OutputStream out) {
        this.out = out;
    }

    /** Writes the buffer's remaining bytes and flushes them. */
    public void write(ByteBuffer buffer) throws IOException {
        int length = buffer.remaining();
        if (buffer.hasArray()) {
            out.write(buffer.array(), buffer.arrayOffset() + buffer.position(), length);
            buffer.position(buffer.limit());
        } else {
            byte[] bytes = new byte[length];
            buffer.get(bytes);
            out.write(bytes);
        }
        out.flush();
    }
}
