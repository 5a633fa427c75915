// Stand-in for the analytics service and the conversions gateway: a local HTTP server that keeps
// the requests it receives and answers with the status its caller sets.
package standin

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

class StandInServer : AutoCloseable {
    class Received(val method: String, val path: String, val body: String)

    val received = CopyOnWriteArrayList<Received>()

    @Volatile
    var status = 200
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    val baseUrl: String get() = "http://${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            received.add(Received(exchange.requestMethod, exchange.requestURI.toString(), body))
            val answer = "{}".toByteArray()
            exchange.sendResponseHeaders(status, answer.size.toLong())
            exchange.responseBody.use { it.write(answer) }
        }
        server.start()
    }

    override fun close() = server.stop(0)
}
