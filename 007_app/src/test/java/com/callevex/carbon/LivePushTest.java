/*
 * Integration tests for live pushes over STOMP on SockJS, run after a form login. The server
 * monitor page and its pushed info are checked against the JVM's core count. The online log
 * subscription is checked to deliver new log lines and to stay bounded once the root level drops
 * to DEBUG. subscribe opens a session and stores it in the session field, which disconnect closes
 * after each test; find drains the queue that subscribe fills until a body matches or the deadline
 * passes. cookie, port, mapper, get, getJson and login are inherited from AppTestSupport.
 */
package com.callevex.carbon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.messaging.simp.stomp.StompFrameHandler;
import org.springframework.messaging.simp.stomp.StompHeaders;
import org.springframework.messaging.simp.stomp.StompSession;
import org.springframework.messaging.simp.stomp.StompSessionHandlerAdapter;
import org.springframework.web.socket.WebSocketHttpHeaders;
import org.springframework.web.socket.client.standard.StandardWebSocketClient;
import org.springframework.web.socket.messaging.WebSocketStompClient;
import org.springframework.web.socket.sockjs.client.SockJsClient;
import org.springframework.web.socket.sockjs.client.WebSocketTransport;

class LivePushTest extends AppTestSupport {

    /**
     * Set by subscribe and left null when a test never subscribes, which is why disconnect checks
     * it first.
     */
    private StompSession session;

    @AfterEach
    void disconnect() {
        if (session != null) {
            session.disconnect();
        }
    }

    /**
     * Subscribes over SockJS with the login cookie; the bodies of the messages go into the queue
     */
    private BlockingQueue<String> subscribe(String destination) throws Exception {
        // The SockJS client is given only the plain WebSocket transport and takes an http URL; the
        // test first shows that the /websocket/info request needs a login.
        WebSocketStompClient client = new WebSocketStompClient(new SockJsClient(
                Collections.singletonList(new WebSocketTransport(new StandardWebSocketClient()))));
        WebSocketHttpHeaders headers = new WebSocketHttpHeaders();
        // The login cookie rides on the handshake; without it the endpoint answers 302, as the
        // first test checks.
        headers.add(HttpHeaders.COOKIE, cookie);
        // Blocks for up to 10 seconds waiting for the connection; a timeout throws and fails the
        // test.
        session = client.connect("http://localhost:" + port + "/websocket", headers, new StompSessionHandlerAdapter() {
        }).get(10, TimeUnit.SECONDS);
        BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
        session.subscribe(destination, new StompFrameHandler() {
            @Override
            public Type getPayloadType(StompHeaders stompHeaders) {
                // Asking for raw bytes means handleFrame gets the body as sent and decodes it as
                // UTF-8 itself.
                return byte[].class;
            }

            @Override
            public void handleFrame(StompHeaders stompHeaders, Object payload) {
                // Frames arrive on the client's receiving thread; the unbounded queue hands them
                // to the test thread without dropping any.
                bodies.add(new String((byte[]) payload, StandardCharsets.UTF_8));
            }
        });
        return bodies;
    }

    /**
     * First body containing text within the time, else null
     */
    private static String find(BlockingQueue<String> bodies, String text, long millis) throws InterruptedException {
        // The deadline is fixed once, so each poll waits only for the time left; with millis 8000
        // and a non-matching body after 3000, the next poll waits at most about 5000.
        long end = System.currentTimeMillis() + millis;
        // poll returns null on timeout, and a wait of zero or less returns at once, which ends the
        // loop; bodies that do not match are dropped from the queue.
        for (String body; (body = bodies.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (body.contains(text)) {
                return body;
            }
        }
        return null;
    }

    @Test
    void serverMonitorShowsASnapshotAndPushesMore() throws Exception {
        // Without a cookie the SockJS info request is redirected, showing that the endpoint needs
        // a session.
        cookie = null;
        assertEquals(302, get("/websocket/info").getStatusCodeValue());
        login();
        int cores = Runtime.getRuntime().availableProcessors();
        // The page renders the processor count into the cpuCores element.
        assertTrue(get("/core/server/index").getBody().contains("id=\"cpuCores\">" + cores + "<"));

        // Eight seconds allows for the subscription to register and for the next push to arrive;
        // the first body with a cpuCores key is the one parsed.
        String info = find(subscribe("/servermonitor/info"), "\"cpuCores\"", 8000);
        assertNotNull(info);
        assertEquals(cores, mapper.readTree(info).get("cpuCores").asInt());
    }

    @Test
    void onlineLogShowsTheRootLevelAndSendsNewLinesWithoutLooping() throws Exception {
        // The root level is saved and restored in finally because changeRootLevel changes the
        // shared Logback context for every later test.
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger("ROOT");
        ch.qos.logback.classic.Level before = root.getLevel();
        login();
        try {
            getJson("/core/logger/changeRootLevel?level=INFO");
            assertTrue(get("/core/logger/index").getBody().contains("<option selected>INFO</option>"));

            BlockingQueue<String> lines = subscribe("/onlinelog/log");
            // nanoTime makes the marker unique, so lines from other tests cannot match it.
            String marker = "online-log-" + System.nanoTime();
            String line = null;
            // the subscription reaches the broker a little later: log until a line arrives
            for (int i = 0; i < 20 && line == null; i++) {
                LoggerFactory.getLogger(LivePushTest.class).info(marker);
                // Up to 20 tries of 500 ms, about 10 seconds in all.
                line = find(lines, marker, 500);
            }
            assertNotNull(line);
            assertTrue(line.contains("INFO") && line.contains(LivePushTest.class.getSimpleName()), line);

            // sending a line logs at DEBUG; those lines must not be sent again and again
            getJson("/core/logger/changeRootLevel?level=DEBUG");
            assertTrue(get("/core/logger/index").getBody().contains("<option selected>DEBUG</option>"));
            // Two seconds lets any repeating cycle, where sending lines writes DEBUG lines that
            // are sent in turn, fill the queue; 1000 or more queued lines show such a cycle.
            Thread.sleep(2000);
            assertTrue(lines.size() < 1000, lines.size() + " lines");
        } finally {
            root.setLevel(before);
        }
    }
}
