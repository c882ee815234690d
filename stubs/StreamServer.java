/*
 * Stand-in for a radio station's stream server (the real ones are outside servers that cannot be
 * reached here). Serves on 127.0.0.1, on the port it is given (0 picks a free one):
 *   /live.wav  an endless live stream: a 16-bit mono PCM WAV of a 440 Hz tone it generates
 *   /stall     sends its headers, then holds the connection without sending audio
 * By hand: java stubs/StreamServer.java [port]    Tests: StreamServer.start(0), url(path), stop().
 */
package com.fensavan.pl680.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StreamServer {
    private static final int RATE = 22050;
    private final HttpServer server;
    private final ExecutorService pool;

    private StreamServer(HttpServer server, ExecutorService pool) { this.server = server; this.pool = pool; }

    public static StreamServer start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.createContext("/live.wav", StreamServer::live);
        s.createContext("/stall", StreamServer::stall);
        ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stream-server"); t.setDaemon(true); return t; });
        s.setExecutor(pool);
        s.start();
        return new StreamServer(s, pool);
    }

    public int port() { return server.getAddress().getPort(); }

    public String url(String path) { return "http://127.0.0.1:" + port() + path; }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** WAV header of an unbounded stream: the sizes are left at their maximum. */
    private static byte[] wavHeader() {
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(-1).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
            .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(-1);
        return b.array();
    }

    private static void live(HttpExchange x) throws IOException {
        try {
            Thread.sleep(300);   // a station's answer takes a moment, as over a network
        } catch (InterruptedException stopped) {
            return;
        }
        x.getResponseHeaders().set("Content-Type", "audio/wav");
        x.sendResponseHeaders(200, 0);
        // One second of the tone: 440 whole periods, so it repeats without a seam.
        byte[] second = new byte[RATE * 2];
        for (int i = 0; i < RATE; i++) {
            short v = (short) (Math.sin(2 * Math.PI * 440 * i / RATE) * 8000);
            second[2 * i] = (byte) v;
            second[2 * i + 1] = (byte) (v >> 8);
        }
        try (OutputStream out = x.getResponseBody()) {
            out.write(wavHeader());
            while (true) {
                out.write(second);
                Thread.sleep(100);   // ten times real time: the player buffers ahead
            }
        } catch (IOException | InterruptedException closed) {
            // the player went away
        }
    }

    private static void stall(HttpExchange x) throws IOException {
        x.getResponseHeaders().set("Content-Type", "audio/mpeg");
        x.sendResponseHeaders(200, 0);
        x.getResponseBody().flush();
        try {
            Thread.sleep(Long.MAX_VALUE);   // held open until the server stops
        } catch (InterruptedException stopped) {
            x.close();
        }
    }

    public static void main(String[] args) throws IOException {
        StreamServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("stream stand-in: " + s.url("/live.wav") + "  " + s.url("/stall"));
    }
}
