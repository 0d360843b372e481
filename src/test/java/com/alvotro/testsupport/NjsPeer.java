/*
 * Acts as a second client on the NJS port over socket.io. Every request is emitted on "videboc10"
 * as a JSON string tagged with a new ctx number, and replies come back on "videbonjs10". A map of
 * pending futures keyed by ctx pairs each first reply with the call waiting for it; a message
 * whose ctx has no entry goes to pushes. The constructor logs in and takes the server's login time
 * before any other call, and say() keeps its send times strictly rising from there.
 */
package com.alvotro.testsupport;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * A second member on the stand-in server's NJS port (another phone): logs in with a seed login name the
 * way NJSSession sends "login" and "set_login_time", in plain JSON (the server then answers in plain
 * JSON), and calls methods by mn, e.g. call("send_chat", {message: {type 1, gid, content}}).
 */
public final class NjsPeer implements AutoCloseable {
    private final Socket socket;
    /**
     * Starts at 1 and only grows, so every call of this peer has its own ctx.
     */
    private final AtomicLong ctx = new AtomicLong(1);
    private final Map<Long, CompletableFuture<JSONObject>> replies = new ConcurrentHashMap<>();
    /**
     * The last send time given: a phone's messages are sent one after another, never in the same millisecond,
     * and after its login (the server's clock, which runs ahead of this one after a burst of seed stamps).
     */
    private long sendTime;
    /** What the server sent on a ctx whose first reply had come already (pushes of a long-lived request). */
    public final List<JSONObject> pushes = new CopyOnWriteArrayList<>();

    public NjsPeer(String loginName) {
        StandInServer.ensureStarted();
        try {
            IO.Options options = new IO.Options();
            // WebSocket transport only; forceNew gives each peer its own connection instead of a
            // shared one.
            options.transports = new String[]{"websocket"};
            options.forceNew = true;
            socket = IO.socket("http://nodejs.test.streamapp.example:20000", options);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        // Registered before connect so no reply arrives unhandled. remove() lets only the first
        // message with a ctx complete its future; every later one is kept as a push.
        socket.on("videbonjs10", args -> {
            JSONObject m = JSON.parseObject(String.valueOf(args[0]));
            CompletableFuture<JSONObject> f = replies.remove(m.getLongValue("ctx"));
            if (f != null) {
                f.complete(m);
            } else {
                pushes.add(m);
            }
        });
        socket.connect();
        call("login", json("login_name", loginName, "encryptMode", "AES"));
        // Starts sendTime at the server's login time, so the first say() is never earlier than the
        // login even if this clock is behind.
        sendTime = call("set_login_time", new JSONObject()).getJSONObject("body").getLongValue("login_time");
    }

    /** Sends {ctx, mn, body} and returns the first reply ({ctx, mn, code, body}). */
    public JSONObject call(String mn, JSONObject body) {
        // The future is put in the map before the emit, so even a very fast reply finds it.
        long c = ctx.getAndIncrement();
        CompletableFuture<JSONObject> f = new CompletableFuture<>();
        replies.put(c, f);
        socket.emit("videboc10", json("ctx", c, "mn", mn, "body", body).toJSONString());
        try {
            // On a timeout the entry stays in replies, so a late reply completes the dropped
            // future instead of landing in pushes.
            return f.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("no reply to " + mn, e);
        }
    }

    /** Sends a text message (type 1) to a group and returns its mid. */
    public long say(long gid, String content) {
        // With the clock at 1000 and the last time 1000, the next is 1001; once the clock passes
        // the last time, the clock wins.
        sendTime = Math.max(System.currentTimeMillis(), sendTime + 1);
        JSONObject message = json("type", 1, "gid", gid, "content", content, "send_time", sendTime);
        // getLongValue gives 0 when the reply body has no mid.
        return call("send_chat", json("message", message)).getJSONObject("body").getLongValue("mid");
    }

    /** The group's last 100 messages, as this member reads them (get_chat_history_messages). */
    public JSONArray history(long gid) {
        return call("get_chat_history_messages", json("gid", gid, "count", 100)).getJSONObject("body").getJSONArray("messages");
    }

    /** Creates a resource ({resource_type, title, link...}, as the app's Resource sends it) and returns its rid. */
    public long create(JSONObject resource) {
        return call("create_resource", json("resource", resource)).getJSONObject("body").getLongValue("rid");
    }

    /** What the server now says of a resource (get_resource_info's content). */
    public JSONObject resource(long rid) {
        return call("get_resource_info", json("rid", rid)).getJSONObject("body").getJSONObject("content");
    }

    /** A JSON object of these keys and values: json("gid", 1, "content", "hi"). */
    public static JSONObject json(Object... keysAndValues) {
        JSONObject o = new JSONObject();
        // Read two at a time; keys must be Strings, and an odd count fails on the last key's
        // missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    @Override
    public void close() {
        // Listeners are removed first so nothing reaches pushes while the socket closes.
        socket.off();
        socket.close();
    }
}
