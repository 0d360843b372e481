/*
 * Makes sure the server from stubs/server/server.js answers before tests use it, and gives them a
 * plain HTTP client for its test hooks. ensureStarted always points the app's config at the TEST
 * environment. It then returns at once if all four ports accept; otherwise it launches node on the
 * script and polls until the ports answer, the process dies or 30 seconds pass. Every other method
 * goes through request, which talks only to the PHP port and turns any status but 200 into null.
 */
package com.alvotro.testsupport;

import com.alvotro.config.ApiEnvironment;
import com.alvotro.config.ConfigAlvotro;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Points the app at the stand-in server (stubs/server/server.js) and starts it once per JVM: call
 * {@link #ensureStarted()} from a test's @BeforeClass. The app reaches it through
 * ApiEnvironment.TEST, whose hosts stubs/hosts maps to 127.0.0.1 (surefire's -Djdk.net.hosts.file).
 * A server already answering on its ports (started by the README command) is used as it is; one
 * started here is stopped when the JVM exits. Its log is target/stand-in-server.log.
 */
public final class StandInServer {
    private static final String HOST = "127.0.0.1";
    private static final int PHP_PORT = 18080;
    /**
     * All four must accept a connection before the server counts as up.
     */
    private static final int[] PORTS = {20000, 20001, PHP_PORT, 8008};

    private StandInServer() {
    }

    /**
     * Synchronized, so tests calling at the same time launch at most one node process.
     */
    public static synchronized void ensureStarted() {
        // Set before the early return so the config is right even for a server started outside.
        ConfigAlvotro.API_NOW_CONFIG = ApiEnvironment.TEST;
        if (answers()) {
            return;
        }
        File script = script();
        // The log goes under target when it exists in the working directory, otherwise in the temp
        // directory.
        File log = new File(new File("target").isDirectory() ? "target" : System.getProperty("java.io.tmpdir"), "stand-in-server.log");
        try {
            Process process = new ProcessBuilder("node", script.getAbsolutePath())
                    .directory(script.getParentFile())
                    .redirectErrorStream(true)
                    .redirectOutput(log)
                    .start();
            // Only a process started here is destroyed at JVM exit; a server that was already
            // running is left alone.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            long end = System.currentTimeMillis() + 30000;
            while (!answers()) {
                // A dead process fails at once instead of waiting out the 30 seconds, and the
                // log's text goes into the message.
                if (!process.isAlive() || System.currentTimeMillis() > end) {
                    process.destroy();
                    throw new IllegalStateException("stand-in server did not start:\n" + new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8));
                }
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("cannot start node " + script, e);
        }
    }

    /** The verification code that the last get_verify_code.php sent to this phone (no SMS is sent), or null. */
    public static String lastVerifyCode(String zone, String phone) {
        String body = request("GET", "/_test/verify_code?zone=" + encode(zone) + "&phone=" + encode(phone));
        // Keeps the digits after "code":, quoted or not: {"code":"123456"} gives "123456". If the
        // pattern does not match, the body comes back unchanged.
        return body == null ? null : body.replaceAll(".*\"code\":\"?([0-9]+).*", "$1");
    }

    /** The account's {status, online}; a status given (1 frozen, 2 deleted, 0 normal) is set first. */
    public static String account(long uid, Integer status) {
        // Boxed, so null only reads the account without setting a status.
        return request("GET", "/_test/user?uid=" + uid + (status == null ? "" : "&status=" + status));
    }

    /** Puts the server's state back to its seed (stubs/server/seed.json). */
    public static void reset() {
        request("POST", "/_test/reset");
    }

    /** The body of a 200 answer to a request on the PHP port (e.g. a /_test/ hook of server.js), or null. */
    public static String request(String method, String path) {
        return request(method, path, null);
    }

    /** As request(method, path), sending these bytes as its body. */
    public static String request(String method, String path, byte[] body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://" + HOST + ":" + PHP_PORT + path).openConnection();
            c.setRequestMethod(method);
            if (body != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/octet-stream");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body);
                }
            }
            // A non-200 returns before getInputStream, which would throw for error statuses.
            if (c.getResponseCode() != 200) {
                return null;
            }
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server: " + path, e);
        }
    }

    private static String encode(String s) {
        try {
            // null is sent as an empty value.
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean answers() {
        for (int port : PORTS) {
            try (Socket s = new Socket()) {
                // Up to 500 ms per port; the first port that refuses ends the check with false.
                s.connect(new InetSocketAddress(HOST, port), 500);
            } catch (IOException e) {
                return false;
            }
        }
        return true;
    }

    private static File script() {
        // Looked up from the working directory, first one level up, then inside it.
        for (String dir : new String[]{"../stubs/server", "stubs/server"}) {
            File f = new File(dir, "server.js");
            if (f.isFile()) {
                return f;
            }
        }
        throw new IllegalStateException("stubs/server/server.js not found from " + new File("").getAbsolutePath());
    }
}
