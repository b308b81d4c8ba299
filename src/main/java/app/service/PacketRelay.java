/*
 * Reads chunks from an input stream, wraps each into a framed packet of header, connection id,
 * both nonces, payload and a checksum, and sends it. Outside direct mode the framed body is
 * encrypted and written to the SocketChannel; in direct mode it stays plain and goes through the
 * TunnelWriter. run loops until read returns -1, the thread is interrupted or closed is set. Each
 * send is synchronized on the writer or channel, so threads sharing them do not interleave
 * packets. On an exception the handler gets message 0 unless closed is set.
 */
package app.service;

import android.os.Handler;

import app.net.util.AppUtil;
import app.net.util.VpnSettings;
import app.util4.AppHelper;
import crypto.CipherEngine;
import app.protocol.KeyEncoder;

import java.io.FileInputStream;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public final class PacketRelay implements Runnable {

    public final Handler handler;
    public FileInputStream input;
    public final boolean directMode;
    /**
     * Checked before each read and inside the channel send loop; when true, a failure does not
     * notify the handler.
     */
    public boolean closed = false;
    // header
    public final KeyEncoder header;
    // tunnel
    public final TunnelWriter writer;
    public final SocketChannel channel;
    public final CipherEngine crypter;
    public final byte[] connId;
    public final byte[] nonceB;
    public final byte[] nonceA;
    public final ByteBuffer readBuffer;

    public PacketRelay(FileInputStream in, byte[] key, byte[] connId, byte[] nonceA,
            byte[] nonceB, CipherEngine crypter, Handler h, SocketChannel s,
            TunnelWriter tw) throws SocketException {

        this.channel = s;
        this.writer = tw;
        this.input = in;
        // packetLength on this header is overwritten for every packet in wrapPacket.
        this.header = new KeyEncoder(key, null);
        this.connId = connId;
        this.nonceA = nonceA;
        this.nonceB = nonceB;
        this.crypter = crypter;
        this.readBuffer = ByteBuffer.allocate(16384);
        this.handler = h;
        // The mode is read once here, so a later settings change does not affect this relay.
        this.directMode = VpnSettings.isDevicePortSsl();
        if (s != null && !directMode) {
            // The larger send buffer is set only when the SocketChannel path is in use.
            s.socket().setSendBufferSize(65536);
        }
        closed = false;
    }

    // Builds an outgoing packet: header, then connection id, nonces, payload and checksum
    // (encrypted unless in direct mode)
    private ByteBuffer wrapPacket(final int rem, ByteBuffer bb) {

        // For rem 100 this gives 118, stored as a short.
        final int pktlen = rem + 34 - 16;
        header.packetLength = (short) pktlen;

        byte[] dec = new byte[rem];
        System.arraycopy(bb.array(), 0, dec, 0, rem);
        // For rem 100 this is 114; connId, nonceA, nonceB and the payload must fit exactly, or put
        // throws BufferOverflowException.
        int aeslen = rem + 20 - 6;
        ByteBuffer abb = ByteBuffer.allocate(aeslen);
        abb.clear();
        abb.limit(aeslen);
        abb.position(0);
        abb.put(connId);
        abb.put(nonceA);
        abb.put(nonceB);
        abb.put(dec);
        ByteBuffer pb = ByteBuffer.allocate(pktlen);

        // The checksum covers the whole abb array and is appended right after it in pb.
        byte[] md5 = AppUtil.crc32Bytes(abb.array());
        pb.put(abb.array());
        pb.put(md5);

        if (directMode) {
            pb.position(0);
        } else {
            // wrap leaves position 0, so the whole encryptRaw output is copied into ret.
            pb = ByteBuffer.wrap(crypter.encryptRaw(pb.array()));
        }

        // For rem 100 this is 138; the header bytes plus pb must fit, or put throws.
        ByteBuffer ret = ByteBuffer.allocate(rem + 38);
        ret.put(header.toBytes());
        ret.put(pb);
        // Reset to the start so the writer or channel sends from the header onward.
        ret.position(0);
        abb.clear();
        return ret;
    }

    @Override
    public final void run() {

        int rem = 0;
        ByteBuffer bb;
        for (;;) {
            if (rem == -1) {
                break;
            }
            Thread.currentThread();
            if (Thread.interrupted() || closed) {
                break;
            }
            try {
                readBuffer.clear();
                readBuffer.position(0);
                // Reads up to 16384 bytes into the backing array; -1 ends the loop at the next
                // check, and 0 skips sending.
                rem = input.read(readBuffer.array());

                if (rem > 0) {
                    readBuffer.position(0);
                    bb = wrapPacket(rem, readBuffer);

                    // send
                    if (directMode && writer != null && !closed) {
                        synchronized (writer) {
                            Thread.currentThread();
                            if (Thread.interrupted()) {
                                throw new Exception();
                            }
                            writer.write(bb);
                        }
                    } else if (channel != null) {
                        synchronized (channel) {
                            // A channel write may send only part of the buffer, so it repeats
                            // until the buffer is drained or closed is set.
                            while (bb.hasRemaining() && !closed) {
                                Thread.currentThread();
                                if (Thread.interrupted()) {
                                    throw new Exception();
                                }
                                channel.write(bb);
                            }

                        }
                    }
                    bb.clear();

                }

            } catch (Exception ex) {
                AppHelper.logCaller();
                // Sets the interrupt flag, then notifies the handler only if the relay was not
                // closed on purpose.
                Thread.currentThread().interrupt();
                if (!closed) {
                    handler.sendEmptyMessage(0);
                }
                input = null;
                break;

            }
        }

        // The interrupt flag is set on every exit path, including end of stream.
        Thread.currentThread().interrupt();
    }
}
