package app.service;

import com.welvovio.sslvpncservice.service.AxMainService;

import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

import app.net.util.NetUtils;
import app.net.util.VpnSettings;

/**
 * Runnable started by AxMainService.
 *
 * mode 0: starts PublicIpFetcher on a new thread
 * mode 1: waits while a tun interface still holds an address, then shuts down or reports disconnection
 */
public final class ShutdownTask implements Runnable {

    public final int mode;
    public final AxMainService service;

    public ShutdownTask(AxMainService service, int mode) {
        this.mode = mode;
        this.service = service;
    }

    @Override
    public final void run() {
        AxMainService svc = service;
        switch (mode) {
            case 0: {
                PublicIpFetcher fetcher = new PublicIpFetcher();
                fetcher.connManager = null;
                fetcher.mainService = svc;
                new Thread(fetcher).start();
                return;
            }

            default: // mode 1: check tun interface addresses
                // retryCount counts waits across all rescans. The total wait is therefore capped
                // near 5 × 500 ms = 2.5 s, after which shutdown continues anyway.
                int retryCount = 0;
                // rescan up to 5 times, 500 ms apart, while a numbered tun interface has a non-0.0.0.0 address
                while (true) {
                    try {
                        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                        boolean continueLoop = false;
                        while (networkInterfaces.hasMoreElements()) {
                            NetworkInterface ni = networkInterfaces.nextElement();
                            List<InterfaceAddress> iaList = ni.getInterfaceAddresses();
                            if (ni.getDisplayName().contains("tun") && iaList.size() > 0) {
                                boolean isNumeric = false;
                                // "tun" is stripped from the name and the rest must parse as an
                                // integer. "tun0" qualifies; "tunl0" does not.
                                String tunIndex = ni.getDisplayName().replace("tun", "");
                                try {
                                    Integer.valueOf(tunIndex);
                                    isNumeric = true;
                                } catch (Exception e) {
                                }
                                if (isNumeric) {
                                    boolean hasAddress = false;
                                    for (int i = 0; i < iaList.size(); i++) {
                                        if (!iaList.get(i).toString().contains("0.0.0.0")) {
                                            hasAddress = true;
                                            break;
                                        }
                                    }
                                    if (hasAddress) {
                                        if (retryCount < 5) {
                                            retryCount++;
                                            try {
                                                Thread.sleep(500L);
                                            } catch (InterruptedException e) {
                                            }
                                            continueLoop = true;
                                            // This leaves the interface scan so the next pass
                                            // starts a fresh enumeration after the sleep.
                                            break;
                                        } else {
                                            // After the fifth wait the check gives up.
                                            // continueLoop stays false, so the outer loop ends
                                            // too.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        if (!continueLoop) {
                            break;
                        }
                    } catch (SocketException e) {
                        // If interfaces cannot be listed, waiting stops and the exit decision
                        // runs.
                        break;
                    }
                }
                if (NetUtils.hasTunInterface()) {
                    // A tun interface that still holds an address is only released with the
                    // process. The preference and crashed are set before onDestroy runs, so the
                    // service sends "disconnected" when it is started again; then the process exits
                    // with status 0. Otherwise the service stays up and reports "disconnected".
                    VpnSettings.putEncryptedString("forceShutdown", "true");
                    svc.crashed = true;
                    svc.onDestroy();
                    System.exit(0);
                } else {
                    svc.sendStatus("disconnected");
                    svc.finishDisconnect();
                }
        }
    }
}
