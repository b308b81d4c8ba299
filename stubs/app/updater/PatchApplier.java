// Stand-in for the anti-malware SDK's binary patcher, which is not served. It applies a plain
// copy/insert delta: the patch is a sequence of records, 'C' offset(8) length(4) copies bytes of
// the old file, 'I' length(4) bytes inserts new ones; the digest of what it wrote is returned.
package app.updater;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

final class PatchApplier {

    /** Whether the old file can be patched: it must be readable and not empty. */
    static boolean verify(RandomAccessFile oldFile) throws IOException {
        return oldFile.length() > 0;
    }

    byte[] apply(RandomAccessFile oldFile, RandomAccessFile patch, OutputStream out) throws Exception {
        MessageDigest digest = Updater.createDigest();
        byte[] buffer = new byte[8192];
        try {
            while (patch.getFilePointer() < patch.length()) {
                int kind = patch.read();
                if (kind == 'C') {
                    oldFile.seek(patch.readLong());
                    copy(oldFile, patch.readInt(), buffer, out, digest);
                } else if (kind == 'I') {
                    copy(patch, patch.readInt(), buffer, out, digest);
                } else {
                    throw new IOException("bad patch record " + kind);
                }
            }
        } finally {
            out.close();
        }
        return digest.digest();
    }

    private static void copy(RandomAccessFile from, int length, byte[] buffer, OutputStream out, MessageDigest digest)
            throws IOException {
        while (length > 0) {
            int read = from.read(buffer, 0, Math.min(buffer.length, length));
            if (read < 0) {
                throw new IOException("patch runs past its input");
            }
            out.write(buffer, 0, read);
            digest.update(buffer, 0, read);
            length -= read;
        }
    }
}
