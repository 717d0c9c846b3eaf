// Stand-in for the game's servers, all on this machine's loopback address: one HTTP server for the
// payment backend, health and hint API, one HTTPS server for the update API and its APK download
// (the app takes updates over HTTPS only; its self-signed certificate for 127.0.0.1 is
// standin-tls.p12 beside this file), the room WebSocket server and the quick-match socket.io
// server. A port of 0 takes a free one. Tests start and stop them in-process; main runs them until
// the process is stopped.
package com.welrario.gangugu.stubs.server

import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StandInServers(
    private val httpPort: Int = 0,
    private val roomPort: Int = 0,
    private val quickMatchPort: Int = 0,
    private val updatePort: Int = 0,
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

    /** Base URL of the update API and its APK download, e.g. https://127.0.0.1:PORT */
    lateinit var updateBaseUrl: String
        private set

    /** URL of the room WebSocket server, e.g. ws://127.0.0.1:PORT/ws */
    lateinit var roomWebSocketUrl: String
        private set

    /** URL of the quick-match socket.io server, e.g. http://127.0.0.1:PORT */
    lateinit var quickMatchUrl: String
        private set

    private var http: HttpServer? = null
    private var https: HttpsServer? = null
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
            createContext("/api/match/", HintStandIn(quickMatch))
            createContext("/", paymentBackend)
            setExecutor(executor)
            start()
        }
        https = HttpsServer.create(InetSocketAddress(host, updatePort), 0).apply {
            httpsConfigurator = HttpsConfigurator(tlsContext())
            createContext("/api/app-update/", appUpdate)
            createContext("/downloads/", appUpdate)
            setExecutor(executor)
            start()
        }
        httpExecutor = executor

        httpBaseUrl = "http://${host.hostAddress}:${http!!.address.port}"
        updateBaseUrl = "https://${host.hostAddress}:${https!!.address.port}"
        roomWebSocketUrl = "ws://${host.hostAddress}:${rooms.port}/ws"
        quickMatchUrl = "http://${host.hostAddress}:$quickPort"
    }

    fun stop() {
        http?.stop(0)
        https?.stop(0)
        httpExecutor?.shutdownNow()
        if (::rooms.isInitialized) rooms.shutdown()
        if (::quickMatch.isInitialized) quickMatch.stop()
    }

    /** The HTTPS server's key and certificate, from the keystore named by standin.keystore. */
    private fun tlsContext(): SSLContext {
        val password = KEYSTORE_PASSWORD.toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        File(System.getProperty("standin.keystore", KEYSTORE)).inputStream().use { keyStore.load(it, password) }
        val keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keyStore, password) }
        return SSLContext.getInstance("TLS").apply { init(keys.keyManagers, null, null) }
    }

    companion object {
        /** The stand-in's keystore, from the project's directory; clients trust it as their trust store. */
        const val KEYSTORE = "stubs/com/welrario/gangugu/stubs/server/standin-tls.p12"
        const val KEYSTORE_PASSWORD = "standin"

        /**
         * Runs the stand-ins until the process is stopped. Ports come from the system properties
         * standin.httpPort, standin.roomPort, standin.quickMatchPort and standin.updatePort
         * (default 0: a free port).
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val servers = StandInServers(
                httpPort = Integer.getInteger("standin.httpPort", 0),
                roomPort = Integer.getInteger("standin.roomPort", 0),
                quickMatchPort = Integer.getInteger("standin.quickMatchPort", 0),
                updatePort = Integer.getInteger("standin.updatePort", 0),
            ).start()
            Runtime.getRuntime().addShutdownHook(Thread { servers.stop() })
            println("Backend, health and hint API: ${servers.httpBaseUrl}")
            println("Update API and APK download: ${servers.updateBaseUrl}")
            println("Room WebSocket server: ${servers.roomWebSocketUrl}")
            println("Quick-match socket.io server: ${servers.quickMatchUrl}")
            Thread.currentThread().join()
        }
    }
}
