package com.alvotro.testsupport;

import com.alibaba.fastjson.JSON;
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
    private final AtomicLong ctx = new AtomicLong(1);
    private final Map<Long, CompletableFuture<JSONObject>> replies = new ConcurrentHashMap<>();
    /** What the server sent on a ctx whose first reply had come already (pushes of a long-lived request). */
    public final List<JSONObject> pushes = new CopyOnWriteArrayList<>();

    public NjsPeer(String loginName) {
        StandInServer.ensureStarted();
        try {
            IO.Options options = new IO.Options();
            options.transports = new String[]{"websocket"};
            options.forceNew = true;
            socket = IO.socket("http://nodejs.test.streamapp.example:20000", options);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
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
        JSONObject login = new JSONObject();
        login.put("login_name", loginName);
        login.put("encryptMode", "AES");
        call("login", login);
        call("set_login_time", new JSONObject());
    }

    /** Sends {ctx, mn, body} and returns the first reply ({ctx, mn, code, body}). */
    public JSONObject call(String mn, JSONObject body) {
        long c = ctx.getAndIncrement();
        CompletableFuture<JSONObject> f = new CompletableFuture<>();
        replies.put(c, f);
        JSONObject m = new JSONObject();
        m.put("ctx", c);
        m.put("mn", mn);
        m.put("body", body);
        socket.emit("videboc10", m.toJSONString());
        try {
            return f.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException("no reply to " + mn, e);
        }
    }

    /** Sends a text message (type 1) to a group and returns its mid. */
    public long say(long gid, String content) {
        JSONObject message = new JSONObject();
        message.put("type", 1);
        message.put("gid", gid);
        message.put("content", content);
        message.put("send_time", System.currentTimeMillis());
        JSONObject body = new JSONObject();
        body.put("message", message);
        return call("send_chat", body).getJSONObject("body").getLongValue("mid");
    }

    @Override
    public void close() {
        socket.off();
        socket.close();
    }
}
