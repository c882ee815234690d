/*
 * Stand-in for a radio station's stream server (the real ones are outside servers that cannot be
 * reached here). Serves on 127.0.0.1, on the port it is given (0 picks a free one):
 *   /live.wav  an endless live stream: a 16-bit mono PCM WAV of a 440 Hz tone it generates
 *   /stall     sends its headers, then holds the connection without sending audio
 *   /hls/live.m3u8  the same tone over HLS: ten minutes of 2 s fragmented-MP4 segments of PCM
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
        s.createContext("/hls/", StreamServer::hls);
        ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stream-server"); t.setDaemon(true); return t; });
        s.setExecutor(pool);
        s.start();
        return new StreamServer(s, pool);
    }

    public int port() { return server.getAddress().getPort(); }

    public String url(String path) { return "http://127.0.0.1:" + port() + path; }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** [frames] frames of the 440 Hz tone from frame [from] on, as 16-bit little-endian PCM. */
    private static byte[] pcm(long from, int frames) {
        ByteBuffer b = ByteBuffer.allocate(frames * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (long f = from; f < from + frames; f++) b.putShort((short) (Math.sin(2 * Math.PI * 440 * f / RATE) * 8000));
        return b.array();
    }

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
        byte[] second = pcm(0, RATE);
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

    private static final int SEGMENT = 2 * RATE, SAMPLE = RATE / 10;   // frames: 2 s segments of 0.1 s samples

    private static void hls(HttpExchange x) throws IOException {
        String name = x.getRequestURI().getPath().substring("/hls/".length());
        byte[] body;
        if (name.equals("live.m3u8")) {
            StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:7\n#EXT-X-TARGETDURATION:2\n"
                + "#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-MAP:URI=\"init.mp4\"\n");
            for (int i = 0; i < 300; i++) m.append("#EXTINF:2.0,\nseg").append(i).append(".m4s\n");
            body = m.append("#EXT-X-ENDLIST\n").toString().getBytes();
            x.getResponseHeaders().set("Content-Type", "application/vnd.apple.mpegurl");
        } else if (name.equals("init.mp4")) {
            body = init();
        } else if (name.matches("seg\\d+\\.m4s")) {
            body = segment(Integer.parseInt(name.substring(3, name.length() - 4)));
        } else {
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        x.sendResponseHeaders(200, body.length);
        try (OutputStream out = x.getResponseBody()) { out.write(body); }
    }

    /** An MP4 box: its size, its type, then its contents. */
    private static byte[] box(String type, byte[]... parts) {
        int size = 8;
        for (byte[] p : parts) size += p.length;
        ByteBuffer b = ByteBuffer.allocate(size).putInt(size).put(type.getBytes());
        for (byte[] p : parts) b.put(p);
        return b.array();
    }

    private static byte[] ints(int... v) {
        ByteBuffer b = ByteBuffer.allocate(4 * v.length);
        for (int i : v) b.putInt(i);
        return b.array();
    }

    /** The init segment: one track of 16-bit little-endian mono PCM ('sowt'). */
    private static byte[] init() {
        int[] matrix = {0x10000, 0, 0, 0, 0x10000, 0, 0, 0, 0x40000000};
        byte[] mvhd = box("mvhd", ints(0, 0, 0, RATE, 0, 0x10000, 0x01000000, 0, 0), ints(matrix), ints(0, 0, 0, 0, 0, 0, 2));
        byte[] tkhd = box("tkhd", ints(7, 0, 0, 1, 0, 0, 0, 0, 0, 0x01000000), ints(matrix), ints(0, 0));
        byte[] mdhd = box("mdhd", ints(0, 0, 0, RATE, 0, 0x55c40000));
        byte[] hdlr = box("hdlr", ints(0, 0), "soun".getBytes(), ints(0, 0, 0), new byte[1]);
        ByteBuffer entry = ByteBuffer.allocate(28).putInt(0).putShort((short) 0).putShort((short) 1)
            .putInt(0).putInt(0).putShort((short) 1).putShort((short) 16).putInt(0).putInt(RATE << 16);
        byte[] stbl = box("stbl", box("stsd", ints(0, 1), box("sowt", entry.array())),
            box("stts", ints(0, 0)), box("stsc", ints(0, 0)), box("stsz", ints(0, 0, 0)), box("stco", ints(0, 0)));
        byte[] minf = box("minf", box("smhd", ints(0, 0)), box("dinf", box("dref", ints(0, 1), box("url ", ints(1)))), stbl);
        byte[] moov = box("moov", mvhd, box("trak", tkhd, box("mdia", mdhd, hdlr, minf)),
            box("mvex", box("trex", ints(0, 1, 1, 0, 0, 0))));
        return concat(box("ftyp", "iso6".getBytes(), ints(0), "iso6isom".getBytes()), moov);
    }

    /** Media segment [n]: the tone from frame n * SEGMENT on, in samples of SAMPLE frames. */
    private static byte[] segment(int n) {
        byte[] moof = moof(n, moof(n, 0).length + 8);   // the data follows the moof and the mdat header
        return concat(moof, box("mdat", pcm((long) n * SEGMENT, SEGMENT)));
    }

    private static byte[] moof(int n, int dataOffset) {
        int samples = SEGMENT / SAMPLE;
        ByteBuffer trun = ByteBuffer.allocate(12 + 8 * samples).putInt(0x301).putInt(samples).putInt(dataOffset);
        for (int i = 0; i < samples; i++) trun.putInt(SAMPLE).putInt(SAMPLE * 2);
        return box("moof", box("mfhd", ints(0, n + 1)), box("traf", box("tfhd", ints(0x20000, 1)),
            box("tfdt", ints(0x01000000, 0, n * SEGMENT)), box("trun", trun.array())));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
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
        System.out.println("stream stand-in: " + s.url("/live.wav") + "  " + s.url("/hls/live.m3u8") + "  " + s.url("/stall"));
    }
}
