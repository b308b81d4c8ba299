package app.checksum;

import com.welvovio.sslvpncservice.R;
import com.welvovio.sslvpncservice.service.AxMainService;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * The service's checksum thread (server setting ShowChecksum = 1): takes the CRC32 of the installed
 * package when it starts and checks it again every minute; if the package has changed while the
 * service runs, the connection is ended with the security-threat message. Runs until interrupted.
 */
public final class ChecksumTask implements Runnable {

    private static final long INTERVAL_MS = 60000;

    private final AxMainService service;

    public ChecksumTask(AxMainService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        String path = service.getPackageCodePath();
        long first;
        try {
            first = crc32(path);
        } catch (IOException e) {
            return;
        }
        while (!Thread.currentThread().isInterrupted()) {
            try {
                Thread.sleep(INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
            long current;
            try {
                current = crc32(path);
            } catch (IOException e) {
                continue;
            }
            if (current != first) {
                service.terminate(service.getString(R.string.auth_failure_security_threat));
                return;
            }
        }
    }

    private static long crc32(String path) throws IOException {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(path)) {
            int read;
            while ((read = in.read(buffer)) > 0) {
                crc.update(buffer, 0, read);
            }
        }
        return crc.getValue();
    }
}
