/*
 * Runs the network helpers under Robolectric against loopback peers: a DirServer byte range, a
 * download queueing that must fail, a name taken from a redirect target and a request bounded by
 * its timeout. Three of the tests open their own server or socket on a port the system picks.
 */
package me.altedor.tools

import com.sun.net.httpserver.HttpServer
import me.altedor.tools.net.Http
import me.altedor.tools.net.Request
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NetToolsTest {

    @Test
    fun dirServerSendsExactlyTheAskedRange() {
        // Byte i holds i, so any slice can be checked by value: bytes 10 to 19 must read 10 to 19.
        val file = File.createTempFile("body", ".bin").apply { writeBytes(ByteArray(1000) { it.toByte() }) }
        // The handler gives the full 1000-byte length, so the 10-byte length and the content-range
        // in the reply must come from DirServer.
        val server = DirServer({}, { DirServer.ResponseData(mutableMapOf("content-length" to "1000"), file) })
        Thread { server.loop() }.start()
        val reply = Socket("127.0.0.1", server.port).use {
            it.getOutputStream().write("GET /f HTTP/1.1\r\nRange: bytes=10-19\r\n\r\n".toByteArray())
            // readBytes reads until end of stream, so this waits until the server closes the
            // connection.
            it.getInputStream().readBytes()
        }
        val head = String(reply).substringBefore("\r\n\r\n")
        assertTrue(head, head.startsWith("HTTP/1.1 206") && head.contains("content-length: 10\r\n") && head.contains("content-range: bytes 10-19/1000"))
        // The body starts after the head and its four-byte blank-line separator.
        assertArrayEquals(ByteArray(10) { (it + 10).toByte() }, reply.copyOfRange(head.length + 4, reply.size))
        assertTrue(server.shutdown())
    }

    @Test
    fun aFailedQueueingIsReported() {
        assertThrows(IllegalStateException::class.java) {
            // download must throw IllegalStateException for this ftp URL.
            DownloadFile(RuntimeEnvironment.getApplication(), "d").download("a", "ftp://127.0.0.1/a")
        }
    }

    @Test
    fun aRedirectedFileIsNamedAfterItsFinalUrl() {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val base = "http://127.0.0.1:${server.address.port}"
        server.createContext("/get") { it.responseHeaders.add("Location", "$base/files/report.pdf"); it.sendResponseHeaders(302, -1); it.close() }
        server.createContext("/files/") { it.sendResponseHeaders(200, 1); it.responseBody.write(1); it.close() }
        server.start()
        try {
            assertEquals("report.pdf", RemoteFileTools.info("$base/get").name)
            assertEquals("report.pdf", RemoteFileTools.filenameOfUrl("$base/get"))
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun theRequestTimeoutBoundsAHostThatNeverAnswers() {
        // Nothing ever accepts or answers on this socket, so only the 300 given to Request can end
        // the call.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            val call = Executors.newSingleThreadExecutor { Thread(it).apply { isDaemon = true } }
                .submit<Boolean> { Http.get(Request("http://127.0.0.1:${silent.localPort}/", 300, null)).isFailed }
            // The 10-second wait bounds the test, and the daemon worker can't keep the JVM alive
            // if the call hangs.
            assertTrue(call.get(10, TimeUnit.SECONDS))
        }
    }
}
