/*
 * Repeatedly sends a fixed 20-byte keep-alive packet on its own thread until stopped, writing
 * either straight to the socket channel or through the tunnel writer when the device port uses
 * SSL. The packet is built once in the constructor and its position is rewound before each send.
 * Any write failure ends the loop and posts message 0 to the handler unless the sender was stopped
 * first.
 */
package app.service;

import android.os.Handler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SocketChannel;

import app.net.util.VpnSettings;
import cipher.CipherSpec;
import app.protocol.KeyEncoder;

public final class KeepAliveSender implements Runnable {
    public final SocketChannel channel;
    public final Handler handler;
    /**
     * Setting this from another thread ends the loop at its next check and suppresses the failure
     * message.
     */
    public boolean stopped = false;
    public final ByteBuffer buffer;
    public final long delayMs;
    public final TunnelWriter writer;
    public final boolean useWriter;

    public KeepAliveSender(SocketChannel channel, TunnelWriter tunnelWriter, long keepAliveTime, Handler eventHandler) {
        this.channel = channel;
        this.writer = tunnelWriter;
        // The capacity and limit are 20 bytes regardless of how many bytes the encoder writes, so
        // every send transmits all 20 bytes, and unwritten bytes stay zero.
        this.buffer = ByteBuffer.allocate(20);
        // Sends slightly ahead of the keep-alive period; for example 30000 gives a 29900 ms pause.
        this.delayMs = keepAliveTime - 100;
        KeyEncoder keyEncoder = new KeyEncoder(CipherSpec.KEEP_ALIVE);
        this.buffer.put(keyEncoder.toBytes());
        // The order is set after the encoded bytes are written, so it does not change them.
        this.buffer.order(ByteOrder.LITTLE_ENDIAN);
        this.handler = eventHandler;
        this.stopped = false;
        this.useWriter = VpnSettings.isDevicePortSsl();
    }

    @Override
    public final void run() {
        // The interrupt flag and stopped are checked only at the top of each cycle. An interrupt
        // that arrives during sleep is consumed by the empty catch, so stopped is the reliable way
        // to end the loop.
        while (!Thread.currentThread().isInterrupted() && !this.stopped) {
            try {
                this.buffer.position(0);
                // over SSL the packet goes through the tunnel writer, otherwise straight to the channel
                if (!this.useWriter || this.writer == null) {
                    if (this.channel != null) {
                        // The lock serializes these writes with any other code that locks the same
                        // channel, and the inner loop repeats because a non-blocking channel may
                        // write only part of the buffer.
                        synchronized (this.channel) {
                            while (this.buffer.hasRemaining()) {
                                this.channel.write(this.buffer);
                            }
                        }
                    }
                } else {
                    synchronized (this.writer) {
                        this.writer.write(this.buffer);
                    }
                }
                try {
                    Thread.sleep(this.delayMs);
                } catch (Exception unused) {
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Re-marks the thread as interrupted before returning, so code above the loop can
                // see why it ended.
                Thread.currentThread().interrupt();
                if (!this.stopped) {
                    this.handler.sendEmptyMessage(0);
                }
                return;
            }
        }
    }
}
