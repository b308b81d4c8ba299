/*
 * Connection callback whose behaviour depends on mode. With mode 0 the owner is an AxMainService
 * that receives a remote-service handle and registers its callback on it. Any other mode treats
 * the owner as a MainActivity and only switches its locationBound flag on connect and disconnect.
 */
package app.service

import android.content.ComponentName
import android.content.ContextWrapper
import android.content.ServiceConnection
import android.os.IBinder
import android.os.RemoteException
import app.location.LocalBinder
import com.welvovio.sslvpncservice.service.AxMainService
import com.nl.emergency.view.MainActivity

class ServiceConnectionHandler(
    private val owner: ContextWrapper,
    private val mode: Int
) : ServiceConnection {

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        val o = owner
        when (mode) {
            0 -> {
                // AxMainService
                if (service != null) {
                    val iface = service.queryLocalInterface("com.welvovio.sslvpncservice.service.IRemoteService")
                    // An in-process binder that already implements RemoteService is used directly;
                    // otherwise a proxy forwards calls through the binder.
                    val rs: RemoteService = if (iface != null && iface is RemoteService) iface else RemoteServiceProxy().apply {
                        remote = service
                    }
                    val svc = o as AxMainService
                    svc.remoteService = rs
                    try {
                        // A RemoteException here is ignored, and remoteService stays set even
                        // though no callback was registered.
                        rs.registerCallback(svc.serviceCallback)
                    } catch (e: RemoteException) {
                    }
                }
            }
            else -> {
                // MainActivity
                service as LocalBinder
                // The binder is cast to LocalBinder first, so a different binder type throws
                // before the flag is set.
                val loc = o as MainActivity
                loc.locationBound = true
            }
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        when (mode) {
            0 -> {
                val svc = owner as AxMainService
                svc.remoteService?.let {
                    try { it.unregisterCallback(svc.serviceCallback) } catch (e: RemoteException) { }
                }
                // Cleared after unregistering, so later code sees no connected remote service.
                svc.remoteService = null
            }
            else -> {
                val loc = owner as MainActivity
                loc.locationBound = false
            }
        }
    }
}
