/*
 * Serves the IRemoteService Binder interface for one VPN service object: stopping the tunnel,
 * enabling or disabling it, and registering or unregistering state callbacks. Every method
 * switches on type, casts vpnService to DcubeVpnService for 0 or DcubeVpnTlsService otherwise, and
 * runs the same steps on that class's fields. onTransact handles the revoke code first;
 * dispatchTransact then checks the interface token, unmarshals the arguments and calls the
 * matching method. A callback binder is used directly when it is local and is otherwise wrapped in
 * a RemoteCallbackProxy.
 */
package app.service;

import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.welvovio.sslvpncservice.service.DcubeVpnService;
import com.welvovio.sslvpncservice.service.DcubeVpnTlsService;

import app.net.util.VpnSettings;
import app.util4.AppHelper;

/**
 * Binder stub for IRemoteService, shared by DcubeVpnService and DcubeVpnTlsService.
 */
public final class VpnServiceStub extends Binder
        implements RemoteService {

    public static final int DEFAULT_TYPE = 0;

    /**
     * type == 0: DcubeVpnService
     * otherwise: DcubeVpnTlsService
     */
    public final int type;
    /**
     * Must be an instance of the class that type selects, or every cast below throws
     * ClassCastException.
     */
    public final VpnService vpnService;

    public VpnServiceStub(VpnService service, int type) {
        this.type = type;
        this.vpnService = service;
        this.attachInterface(this, "com.welvovio.sslvpncservice.service.IRemoteService");
    }

    @Override public final IBinder asBinder() {
        return this;
    }

    @Override public final void stopService() {
        switch (type) {
            case 0: {
                AppHelper.logCaller();
                DcubeVpnService svc = (DcubeVpnService) this.vpnService;
                AppHelper.logCaller();
                // When tunnelState is not 1 and the execute or sender thread is already
                // interrupted, the tunnel is torn down locally with no server logout. Flags are
                // cleared, tunnelState becomes 1, handler message 2 is sent and the idle monitor's
                // secondary mode is switched off.
                if (svc.tunnelState != 1) {
                    Thread executeThread = svc.executeThread;
                    if (executeThread != null && svc.senderThread != null &&
                            (executeThread.isInterrupted() || svc.senderThread.isInterrupted())) {
                        svc.stopRequested = true;
                        svc.running = false;
                        svc.tunnelState = 1;
                        svc.handler.sendEmptyMessage(2);
                        IdleMonitor monitor = svc.idleMonitor;
                        if (monitor != null) {
                            monitor.secondaryEnabled = false;
                        }
                    } else {
                        try {
                            // Otherwise logout runs on a new thread against the stored auth server
                            // address and port; this branch passes the service as the fifth
                            // argument and the TLS branch as the sixth. A non-numeric port, or any
                            // other exception here, leads to a local stop that leaves tunnelState
                            // unchanged.
                            new Thread(new LogoutTask(VpnSettings.getDecryptedPref("authServerAddr"),
                                    Integer.valueOf(VpnSettings.getDecryptedPref("authServerAddrPort")).intValue(),
                                    VpnSettings.isDevicePortSsl(), DcubeVpnService.connectionInfo, svc, null)).start();
                            svc.logoutRequested = true;
                        } catch (Exception e) {
                            svc.running = false;
                            svc.stopRequested = true;
                            svc.handler.sendEmptyMessage(2);
                        }
                    }
                } else {
                    // With tunnelState 1 the stop is local, and a pending restart or reconnect
                    // request restarts the service. Only restartPending is cleared here;
                    // reconnectRequested keeps its value.
                    svc.running = false;
                    svc.stopRequested = true;
                    svc.handler.sendEmptyMessage(2);
                    if (svc.restartPending || svc.reconnectRequested) {
                        svc.restartPending = false;
                        svc.restart();
                    }
                }
                // stopCalled is set on every path, including the path that only starts the logout
                // thread.
                svc.stopCalled = true;
                return;
            }
            default: {
                AppHelper.logCaller();
                DcubeVpnTlsService svc = (DcubeVpnTlsService) this.vpnService;
                AppHelper.logCaller();
                // Same steps as the DcubeVpnService branch, applied to the TLS service's fields.
                if (svc.tunnelState != 1) {
                    Thread executeThread = svc.executeThread;
                    if (executeThread != null && svc.senderThread != null &&
                            (executeThread.isInterrupted() || svc.senderThread.isInterrupted())) {
                        svc.stopRequested = true;
                        svc.running = false;
                        svc.tunnelState = 1;
                        svc.handler.sendEmptyMessage(2);
                        IdleMonitor monitor = svc.idleMonitor;
                        if (monitor != null) {
                            monitor.secondaryEnabled = false;
                        }
                    } else {
                        try {
                            new Thread(new LogoutTask(VpnSettings.getDecryptedPref("authServerAddr"),
                                    Integer.valueOf(VpnSettings.getDecryptedPref("authServerAddrPort")).intValue(),
                                    VpnSettings.isDevicePortSsl(), DcubeVpnTlsService.connectionInfo, null, svc)).start();
                            svc.logoutRequested = true;
                        } catch (Exception e) {
                            svc.running = false;
                            svc.stopRequested = true;
                            svc.handler.sendEmptyMessage(2);
                        }
                    }
                } else {
                    svc.running = false;
                    svc.stopRequested = true;
                    svc.handler.sendEmptyMessage(2);
                    if (svc.restartPending || svc.reconnectRequested) {
                        svc.restartPending = false;
                        svc.restart();
                    }
                }
                svc.stopCalled = true;
                return;
            }
        }
    }

    @Override public final void setEnabled(boolean enabled) {
        switch (type) {
            case 0: {
                // enabled maps to tunnelState 2 and disabled to 3, and the idle monitor's
                // secondary mode is on only in state 3. For example, setEnabled(false) sets state
                // 3 and secondaryEnabled true.
                int mode = enabled ? 2 : 3;
                DcubeVpnService svc = (DcubeVpnService) this.vpnService;
                svc.tunnelState = mode;
                IdleMonitor monitor = svc.idleMonitor;
                if (monitor != null) {
                    monitor.secondaryEnabled = mode == 3;
                }
                return;
            }
            default: {
                int mode = enabled ? 2 : 3;
                DcubeVpnTlsService svc = (DcubeVpnTlsService) this.vpnService;
                svc.tunnelState = mode;
                IdleMonitor monitor = svc.idleMonitor;
                if (monitor != null) {
                    monitor.secondaryEnabled = mode == 3;
                }
                return;
            }
        }
    }

    @Override public final boolean registerCallback(RemoteCallback callback) {
        switch (type) {
            case 0: {
                // A null callback returns false without touching the callback list; otherwise the
                // list's own register result is returned.
                return callback != null ? ((DcubeVpnService) this.vpnService).callbacks.register(callback) : false;
            }
            default: {
                return callback != null ? ((DcubeVpnTlsService) this.vpnService).callbacks.register(callback) : false;
            }
        }
    }

    @Override public final boolean unregisterCallback(RemoteCallback callback) {
        switch (type) {
            case 0: {
                // Same null rule as registerCallback, applied to removal.
                return callback != null ? ((DcubeVpnService) this.vpnService).callbacks.unregister(callback) : false;
            }
            default: {
                return callback != null ? ((DcubeVpnTlsService) this.vpnService).callbacks.unregister(callback) : false;
            }
        }
    }

    @Override public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (type) {
            case 0: {
                // DcubeVpnService: 0xFFFFFF → onRevoke(), else → dispatchTransact
                boolean isRevoke = code == 16777215;
                // Code 16777215 is caught here before dispatchTransact, so it calls onRevoke with
                // no interface-token check and writes no reply.
                if (isRevoke) {
                    ((DcubeVpnService) this.vpnService).onRevoke();
                    return true;
                }
                return dispatchTransact(code, data, reply, flags);
            }
            default: {
                // DcubeVpnTlsService: 0xFFFFFF → onRevoke(), else → dispatchTransact
                boolean isRevoke = code == 16777215;
                if (isRevoke) {
                    ((DcubeVpnTlsService) this.vpnService).onRevoke();
                    return true;
                }
                return dispatchTransact(code, data, reply, flags);
            }
        }
    }

    public final boolean dispatchTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // Codes 1–16777215 must carry the IRemoteService token, and 1598968902 is answered with
        // the descriptor string.
        if (code >= 1 && code <= 16777215) {
            data.enforceInterface("com.welvovio.sslvpncservice.service.IRemoteService");
        }
        if (code == 1598968902) {
            reply.writeString("com.welvovio.sslvpncservice.service.IRemoteService");
        } else {
            boolean result2;
            switch (code) {
                case 3:
                    this.stopService();
                    reply.writeNoException();
                    break;
                case 4: {
                    // Any nonzero int counts as true.
                    boolean enabled = data.readInt() != 0 ? true : false;
                    this.setEnabled(enabled);
                    reply.writeNoException();
                    break;
                }
                case 1: {
                    // A binder whose local interface is a RemoteCallback, which happens when the
                    // caller is in this process, is used directly. Any other binder is wrapped in
                    // a new RemoteCallbackProxy. A null binder reaches registerCallback as null
                    // and gets false.
                    android.os.IBinder iBinder = data.readStrongBinder();
                    RemoteCallback p1;
                    if (iBinder == null) {
                        p1 = null;
                    } else {
                        android.os.IInterface local = iBinder.queryLocalInterface("com.welvovio.sslvpncservice.service.IRemoteServiceCallback");
                        if (local != null && local instanceof RemoteCallback) {
                            p1 = (RemoteCallback) local;
                        } else {
                            RemoteCallbackProxy proxy = new RemoteCallbackProxy();
                            proxy.remote = iBinder;
                            p1 = proxy;
                        }
                    }
                    boolean success = this.registerCallback(p1);
                    reply.writeNoException();
                    // The result is returned as 1 or 0 after the no-exception header.
                    reply.writeInt(success ? 1 : 0);
                    break;
                }
                case 2: {
                    android.os.IBinder iBinder = data.readStrongBinder();
                    RemoteCallback p1;
                    if (iBinder == null) {
                        p1 = null;
                    } else {
                        android.os.IInterface local = iBinder.queryLocalInterface("com.welvovio.sslvpncservice.service.IRemoteServiceCallback");
                        if (local != null && local instanceof RemoteCallback) {
                            p1 = (RemoteCallback) local;
                        } else {
                            RemoteCallbackProxy proxy = new RemoteCallbackProxy();
                            proxy.remote = iBinder;
                            p1 = proxy;
                        }
                    }
                    boolean success = this.unregisterCallback(p1);
                    reply.writeNoException();
                    reply.writeInt(success ? 1 : 0);
                    break;
                }
                default:
                    // Unknown codes fall through to Binder's default handling.
                    result2 = super.onTransact(code, data, reply, flags);
                    return result2;
            }
        }
        return true;
    }
}
