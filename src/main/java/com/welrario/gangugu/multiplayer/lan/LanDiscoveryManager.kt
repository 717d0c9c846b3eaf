/*
 * Searches the local network over Android NSD for services of SERVICE_TYPE, resolves each one it
 * finds, and publishes the results as a StateFlow list of rooms. startDiscovery resets the list,
 * starts a pruning loop that runs once a second, and registers a fresh listener; stopDiscovery
 * cancels both and clears the list. Every later change to the list is launched on the Main
 * dispatcher, so the changes happen one after another. The identity of the current listener is
 * used to reject resolve results that belong to a session that has since been stopped.
 */
package com.welrario.gangugu.multiplayer.lan

import android.content.Context
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class LanDiscoveryManager(
    private val context: Context,
    private val scope: CoroutineScope
) {
    // Null where the device offers no NSD; the view model builds this at start-up, so it must not throw.
    private val nsdManager = context.getSystemService(Context.NSD_SERVICE) as? NsdManager
    
    /**
     * Rooms are unique by serviceName, and any entry last seen more than 5000 ms ago is dropped.
     */
    private val _rooms = MutableStateFlow<List<DiscoveredLanRoom>>(emptyList())
    val rooms: StateFlow<List<DiscoveredLanRoom>> = _rooms

    /**
     * Listener of the current session; a null value means no discovery is running.
     */
    private var discoveryListener: NsdManager.DiscoveryListener? = null
    private var cleanupJob: Job? = null

    fun startDiscovery() {
        // Stopping first makes a repeated start safe, because the old listener is unregistered and
        // its pruning loop cancelled before new ones are created.
        stopDiscovery()
        
        _rooms.value = emptyList()

        // Drops rooms that have not been seen for more than five seconds
        cleanupJob = scope.launch(Dispatchers.Main) {
            // The loop runs until stopDiscovery cancels the job, and delay is where that
            // cancellation takes effect.
            while(true) {
                delay(1000)
                val now = System.currentTimeMillis()
                val currentList = _rooms.value
                // Example: a room seen at 10 000 survives the check at 15 000 (a gap of 5000,
                // which is not more than 5000) but is dropped at 16 000.
                val updated = currentList.filter { now - it.lastSeenAt <= 5000 }
                _rooms.value = updated
            }
        }

        discoveryListener = object : NsdManager.DiscoveryListener {
            override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
                Log.w(TAG, "NSD discovery failed to start: error $errorCode")
            }

            override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
            }

            override fun onDiscoveryStarted(serviceType: String) {
                scope.launch(Dispatchers.Main) {
                    _rooms.value = emptyList()
                }
            }

            override fun onDiscoveryStopped(serviceType: String) {
            }

            override fun onServiceFound(serviceInfo: NsdServiceInfo) {
                if (serviceInfo.serviceType != SERVICE_TYPE) {
                    return
                }
                // Keeps a reference to this listener so the resolve callback can tell whether a
                // newer session has replaced it.
                val owner = this
                nsdManager?.resolveService(serviceInfo, object : NsdManager.ResolveListener {
                    override fun onResolveFailed(serviceInfo: NsdServiceInfo, errorCode: Int) {
                    }

                    override fun onServiceResolved(resolvedService: NsdServiceInfo) {
                        val now = System.currentTimeMillis()
                        // Example: "Hall_6" gives the name "Hall", level 6 and grid size 14.
                        val (name, level) = parseServiceName(resolvedService.serviceName)
                        // Maps the announced level to its grid size; unknown levels have none
                        val gridSize = when (level) {
                            5 -> 9
                            6 -> 14
                            7 -> 21
                            else -> null
                        }
                        
                        val room = DiscoveredLanRoom(
                            name,
                            level,
                            null,
                            null,
                            gridSize,
                            resolvedService.serviceName,
                            resolvedService.serviceType,
                            resolvedService.host,
                            resolvedService.port,
                            now
                        )

                        scope.launch(Dispatchers.Main) {
                            // Discards results that arrive after stopDiscovery or a restart has
                            // swapped out the listener.
                            if (discoveryListener !== owner) return@launch
                            val updated = (_rooms.value + room)
                                .filter { now - it.lastSeenAt <= 5000 }
                                .distinctBy { it.serviceName }
                            _rooms.value = updated
                        }
                    }
                })
            }

            // Rooms are removed by serviceName alone, whatever their host or port.
            override fun onServiceLost(serviceInfo: NsdServiceInfo) {
                scope.launch(Dispatchers.Main) {
                    _rooms.value = _rooms.value.filter { it.serviceName != serviceInfo.serviceName }
                }
            }
        }

        try {
            // The elvis operator only logs when nsdManager is null.
            nsdManager?.discoverServices(
                SERVICE_TYPE,
                NsdManager.PROTOCOL_DNS_SD,
                discoveryListener!!
            ) ?: Log.w(TAG, "NSD is not available; no rooms can be discovered")
        } catch (e: Exception) {
            Log.w(TAG, "NSD discovery failed", e)
        }
    }

    fun stopDiscovery() {
        cleanupJob?.cancel()
        cleanupJob = null
        
        discoveryListener?.let {
            try {
                nsdManager?.stopServiceDiscovery(it)
            } catch (e: Exception) {}
        }
        discoveryListener = null

        // The clear is launched on Main, like every other change to the list.
        scope.launch(Dispatchers.Main) {
            _rooms.value = emptyList()
        }
    }

    // Splits a trailing "_<level>" part off the service name; falls back to the whole name and level 5
    private fun parseServiceName(raw: String): Pair<String, Int> {
        // Example: "My_Room_7x7" splits into three parts, and "7x7" reads as 7, giving ("My_Room",
        // 7). "Solo" gives ("Solo", 5), and so does "Room_abc", whose level part is not a number.
        val parts = raw.split("_")
        if (parts.size >= 2) {
            val levelPart = parts.last()
            val levelNum = levelPart.substringBefore("x").toIntOrNull()
            if (levelNum != null) {
                val rawName = parts.dropLast(1).joinToString("_")
                return rawName to levelNum
            }
        }
        return raw to 5
    }

    companion object {
        /**
         * Only found services whose type equals this string exactly are resolved.
         */
        const val SERVICE_TYPE = "_gangugu_lan._tcp."
        private const val TAG = "LanDiscovery"
    }
}
