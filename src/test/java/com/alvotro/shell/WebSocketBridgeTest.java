/*
 * Checks that the page's WebSocket bridge opens, sends and closes sockets against a local echo
 * server. Sockets the page opened close when the activity stops and open again when it resumes,
 * but not once the page has closed them itself. The echo server records every open, close and text
 * message in one list, and the test counts those entries to see connections come and go. The
 * page's side is checked through the javascript: calls that event builds and Shell.callback is
 * given.
 */
package com.alvotro.shell;

import com.alvotro.testsupport.Ui;
import com.alvotro.vcloud.script.JavaScriptInterface;
import com.alvotro.vcloud.ui.activity.WebContentActivity;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Bridge "MobileSocketFactory": the page's WebSockets, against a WebSocket server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class WebSocketBridgeTest {

    /** Echoes what it is sent, and counts the connections it has had. */
    private static final class Echo extends WebSocketServer {
        /**
         * Written on the server's own threads and read by the test thread, hence a copy-on-write
         * list. Entries are "open", "close" or the message text, in order of arrival.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        Echo(int port) {
            super(new InetSocketAddress("127.0.0.1", port));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            events.add("open");
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            events.add("close");
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            events.add(message);
            // The reply is prefixed so the page's onmessage can be told apart from what it sent:
            // "hello" comes back as "echo hello".
            conn.send("echo " + message);
        }

        /**
         * Errors are ignored; a failed connection shows up only as an "open" missing from events.
         */
        @Override
        public void onError(WebSocket conn, Exception ex) {
        }
    }

    private static String event(String name, String url, String data) {
        return "javascript:WebSocket." + name + "({\"_target\":\"" + url + "\",\"data\":\"" + data + "\"})";
    }

    @Test
    public void aPageTalksOverAWebSocketThatFollowsTheAppToTheBackgroundAndBack() throws Exception {
        int port;
        // Asks the OS for a free port and releases it at once so the echo server can bind it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Echo server = new Echo(port);
        server.start();
        // start() binds on another thread, so the test retries a plain connection until the port
        // accepts.
        Ui.waitUntil("the WebSocket server", () -> {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        String url = "ws://127.0.0.1:" + port + "/chat";
        ActivityController<WebContentActivity> controller = Shell.open();
        WebContentActivity shell = controller.get();
        JavaScriptInterface page = Shell.bridge(shell, "MobileSocketFactory");

        page.NewWebSocket(url);
        Shell.callback(shell, event("onopen", url, ""));
        page.send(url, "hello");
        Shell.callback(shell, event("onmessage", url, "echo hello"));

        // the app goes to the background: the page is told, and its sockets close
        controller.pause().stop();
        Ui.waitUntil("the close", () -> server.events.contains("close"));
        Shell.callback(shell, event("onclose", url, ""));
        // Checked only after the page has heard onclose, so the socket is known to be down.
        assertNull(page.NewWebSocket(url)); // none opens while in the background
        // back in the foreground they open again
        controller.restart().resume();
        Shell.callback(shell, event("onopen", url, ""));
        // One open from the first NewWebSocket and one from the resume, so the refused
        // NewWebSocket opened nothing.
        assertEquals(2, server.events.stream().filter("open"::equals).count());

        // the page closes its socket: it is gone, and does not come back with the app
        page.close(url);
        Ui.waitUntil("the second close", () -> server.events.stream().filter("close"::equals).count() == 2);
        // Sent after the page closed the socket; the final assertion checks that "lost" never
        // reached the server.
        page.send(url, "lost");
        controller.pause().stop();
        controller.restart().resume();
        // There is no event to wait for when nothing should happen, so the looper just runs long
        // enough for a wrong reopen to show.
        Ui.settle(500);
        assertTrue(server.events.toString(), server.events.stream().filter("open"::equals).count() == 2 && !server.events.contains("lost"));
        server.stop();
    }
}
