/*
 * Drives DDHttpConnection against a local HTTP server and checks which Response callback fires and
 * with what data. Each connection starts on construction, so a test only builds one and then waits
 * on the future that the first callback completes. The server serves a fixed 300000-byte body,
 * echoes a posted body, answers 404, or holds its reply until the test releases a latch.
 */
package com.elritia.rugbynations11;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DDHttpConnectionTest {
    /**
     * The body is 300000 bytes so that file mode needs several packets, and its repeating byte
     * pattern makes a misplaced or dropped packet fail the array comparison.
     */
    private static final byte[] BODY = new byte[300000];

    static {
        for (int i = 0; i < BODY.length; i++) {
            BODY[i] = (byte) i;
        }
    }

    private HttpServer server;
    private String base;
    /**
     * Holds the /held reply until the cancel test has already called cancelDownload.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    /** Collects what a connection reports */
    private static class Response implements DDHttpResponse {
        final CompletableFuture<String> result = new CompletableFuture<>();
        final List<Integer> packets = new ArrayList<>();
        final ByteArrayOutputStream file = new ByteArrayOutputStream();
        byte[] data;
        boolean refuse;

        public void didComplete(int classid, int id, byte[] d, int dataLength) {
            // Only the first dataLength bytes are kept, so the comparison with BODY checks exactly
            // the length that was reported.
            data = d == null ? null : Arrays.copyOf(d, dataLength);
            result.complete("complete " + classid + " " + id + " " + dataLength);
        }

        public void didError(int classid, int id) {
            result.complete("error " + classid + " " + id);
        }

        public void didCancel(int classid, int id) {
            result.complete("cancel " + classid + " " + id);
        }

        public boolean writeDownloadPacketToOutputFile(byte[] d, int dataLength) {
            packets.add(dataLength);
            file.write(d, 0, dataLength);
            // Returning false after recording the packet lets a test see that no packet follows a
            // refused one.
            return !refuse;
        }

        String await() throws Exception {
            return result.get(10, TimeUnit.SECONDS);
        }
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, and base is built from the port that was
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/data", exchange -> reply(exchange, 200, BODY));
        server.createContext("/echo", exchange -> reply(exchange, 200, exchange.getRequestBody().readAllBytes()));
        server.createContext("/missing", exchange -> reply(exchange, 404, new byte[1]));
        server.createContext("/held", exchange -> {
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            reply(exchange, 200, BODY);
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void getIntoMemoryCompletesWithDataAndFullProgress() throws Exception {
        Response response = new Response();
        // The arguments are the class id, the request id, the URL, the POST body (null here) and
        // the file-mode flag, and both ids come back in every callback string.
        DDHttpConnection connection = new DDHttpConnection(response, 7, 9, base + "/data", null, false);
        assertEquals("complete 7 9 300000", response.await());
        assertArrayEquals(BODY, response.data);
        assertEquals(100, connection.getDownloadProgress());
    }

    @Test
    public void postSendsBody() throws Exception {
        Response response = new Response();
        new DDHttpConnection(response, 1, 2, base + "/echo", new byte[] { 4, 5, 6 }, false);
        assertEquals("complete 1 2 3", response.await());
        assertArrayEquals(new byte[] { 4, 5, 6 }, response.data);
    }

    @Test
    public void fileModeWritesPacketByPacketAndRefusedPacketIsAnError() throws Exception {
        Response response = new Response();
        new DDHttpConnection(response, 1, 2, base + "/data", null, true);
        assertEquals("complete 1 2 0", response.await());
        // 131072 + 131072 + 37856 = 300000, so the body arrives as two full packets and then the
        // rest, and in file mode the completion reports length 0.
        assertEquals(List.of(131072, 131072, 37856), response.packets);
        assertArrayEquals(BODY, response.file.toByteArray());

        Response refusing = new Response();
        refusing.refuse = true;
        new DDHttpConnection(refusing, 1, 3, base + "/data", null, true);
        assertEquals("error 1 3", refusing.await());
        // The first packet is refused, so no second one is written and the call ends as an error.
        assertEquals(List.of(131072), refusing.packets);
    }

    @Test
    public void cancelNon200AndBadUrlReachTheirCalls() throws Exception {
        Response cancelled = new Response();
        // cancelDownload runs while the server still holds its reply; the latch is released only
        // afterwards so the exchange can finish and the server can stop.
        new DDHttpConnection(cancelled, 1, 4, base + "/held", null, false).cancelDownload();
        release.countDown();
        assertEquals("cancel 1 4", cancelled.await());

        Response missing = new Response();
        new DDHttpConnection(missing, 1, 5, base + "/missing", null, false);
        assertEquals("error 1 5", missing.await());

        Response badUrl = new Response();
        new DDHttpConnection(badUrl, 1, 6, "not a url", null, false);
        assertEquals("error 1 6", badUrl.await());
    }
}
