// Stand-in for the game's servers, all on this machine's loopback address: one HTTP server for the
// payment backend, health, update API and hint API, the room WebSocket server and the quick-match
// socket.io server. A port of 0 takes a free one. Tests start and stop them in-process; main runs
// them until the process is stopped.
package com.welrario.gangugu.stubs.server

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StandInServers(
    private val httpPort: Int = 0,
    private val roomPort: Int = 0,
    private val quickMatchPort: Int = 0,
) {
    val paymentBackend = PaymentBackendStandIn()
    val appUpdate = AppUpdateStandIn()
    lateinit var quickMatch: QuickMatchStandIn
        private set
    lateinit var rooms: RoomServerStandIn
        private set

    /** Base URL of the payment backend, health, update API and hint API, e.g. http://127.0.0.1:PORT */
    lateinit var httpBaseUrl: String
        private set

    /** URL of the room WebSocket server, e.g. ws://127.0.0.1:PORT/ws */
    lateinit var roomWebSocketUrl: String
        private set

    /** URL of the quick-match socket.io server, e.g. http://127.0.0.1:PORT */
    lateinit var quickMatchUrl: String
        private set

    private var http: HttpServer? = null
    private var httpExecutor: ExecutorService? = null

    fun start(): StandInServers = apply {
        val host = InetAddress.getLoopbackAddress()
        // The socket.io server can't report a port it picked itself, so a free one is chosen here.
        val quickPort = quickMatchPort.takeIf { it > 0 } ?: ServerSocket(0, 1, host).use { it.localPort }
        quickMatch = QuickMatchStandIn(quickPort).start()
        rooms = RoomServerStandIn(roomPort).startAndWait()

        val executor = Executors.newCachedThreadPool { Thread(it, "http-stand-in").apply { isDaemon = true } }
        http = HttpServer.create(InetSocketAddress(host, httpPort), 0).apply {
            createContext("/health", HealthStandIn())
            createContext("/api/app-update/", appUpdate)
            createContext("/downloads/", appUpdate)
            createContext("/api/match/", HintStandIn(quickMatch))
            createContext("/", paymentBackend)
            setExecutor(executor)
            start()
        }
        httpExecutor = executor

        httpBaseUrl = "http://${host.hostAddress}:${http!!.address.port}"
        roomWebSocketUrl = "ws://${host.hostAddress}:${rooms.port}/ws"
        quickMatchUrl = "http://${host.hostAddress}:$quickPort"
    }

    fun stop() {
        http?.stop(0)
        httpExecutor?.shutdownNow()
        if (::rooms.isInitialized) rooms.shutdown()
        if (::quickMatch.isInitialized) quickMatch.stop()
    }

    companion object {
        /**
         * Runs the stand-ins until the process is stopped. Ports come from the system properties
         * standin.httpPort, standin.roomPort and standin.quickMatchPort (default 0: a free port).
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val servers = StandInServers(
                httpPort = Integer.getInteger("standin.httpPort", 0),
                roomPort = Integer.getInteger("standin.roomPort", 0),
                quickMatchPort = Integer.getInteger("standin.quickMatchPort", 0),
            ).start()
            Runtime.getRuntime().addShutdownHook(Thread { servers.stop() })
            println("Backend, health, update and hint API: ${servers.httpBaseUrl}")
            println("Room WebSocket server: ${servers.roomWebSocketUrl}")
            println("Quick-match socket.io server: ${servers.quickMatchUrl}")
            Thread.currentThread().join()
        }
    }
}
