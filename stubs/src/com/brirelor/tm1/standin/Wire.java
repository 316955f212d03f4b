// Stand-in server (stubs/): the wire protocol as the library's TM1NetClass and TM1Server write and
// read it: 6-byte packets (plain or deflated), typed values, progress packets.
package com.brirelor.tm1.standin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Reads requests and writes replies in packets whose 6-byte header holds a u16 size and an i32
 * checksum, where a checksum of 1 marks a deflated body. need() joins packet bodies into one
 * buffer, so a value read by u8, u16, i32 or value() may span packets. value() decodes one typed
 * argument: it resolves handles through the Store and type-10 references to earlier results. put()
 * gathers replies big-endian in one buffer, sending null as true and unknown objects as strings.
 * flush() then cuts that buffer into packets, deflating chunks over 1460 bytes when compression is
 * on. progress() sets the high bit of the size and carries an XOR checksum of its body.
 */
final class Wire {
    /** An error value (type 6): an index into TM1ErrorMsgs. */
    static final class Err {
        final int code;
        Err(int code) { this.code = code; }
        @Override public String toString() { return "error " + code; }
    }

    /** A value sent with the extended header: type mask bits and cell properties. */
    static final class Cell {
        final Object value;
        final int mask, properties;
        Cell(Object value, int mask, int properties) {
            this.value = value; this.mask = mask; this.properties = properties;
        }
        @Override public String toString() { return String.valueOf(value); }
    }

    /** An object handle the stand-in does not hold (or a blank object). */
    static final class Handle {
        final int type, major, minor;
        Handle(int type, int major, int minor) { this.type = type; this.major = major; this.minor = minor; }
        @Override public String toString() { return "handle(" + type + "," + minor + ")"; }
    }

    static final int MAX_PACKET = 32767;
    static final int HEADER = 6;

    private final DataInputStream in;
    private final OutputStream out;
    private final ByteArrayOutputStream reply = new ByteArrayOutputStream();
    private byte[] buf = new byte[0];
    private int pos;
    boolean compression;

    Wire(InputStream in, OutputStream out) {
        this.in = new DataInputStream(in);
        this.out = out;
    }

    // ---- reading: the request stream is a byte stream cut into packets ----

    private void need(int n) throws IOException {
        while (buf.length - pos < n) {
            int size = in.readUnsignedShort();
            int checksum = in.readInt();
            byte[] body = new byte[size - HEADER];
            in.readFully(body);
            if (checksum == 1)
                body = inflate(body);
            byte[] joined = new byte[buf.length - pos + body.length];
            System.arraycopy(buf, pos, joined, 0, buf.length - pos);
            System.arraycopy(body, 0, joined, buf.length - pos, body.length);
            buf = joined;
            pos = 0;
        }
    }

    private static byte[] inflate(byte[] body) throws IOException {
        Inflater inflater = new Inflater();
        inflater.setInput(body);
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(chunk);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
                    break;
                o.write(chunk, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IOException("bad deflated packet", e);
        }
        return o.toByteArray();
    }

    int u8() throws IOException { need(1); return buf[pos++] & 0xff; }

    int u16() throws IOException { need(2); int v = ((buf[pos] & 0xff) << 8) | (buf[pos + 1] & 0xff); pos += 2; return v; }

    int i32() throws IOException { return (u16() << 16) | u16(); }

    byte[] bytes() throws IOException {
        int n = u16();
        need(n);
        byte[] b = new byte[n];
        System.arraycopy(buf, pos, b, 0, n);
        pos += n;
        return b;
    }

    String string() throws IOException { return new String(bytes(), StandardCharsets.UTF_8); }

    /** Reads one argument; a reference (type 10) is replaced by that earlier result. */
    Object value(List<Object> results, Store store) throws IOException {
        int type = u8();
        switch (type) {
            case 1: return Double.longBitsToDouble(((long) i32() << 32) | (i32() & 0xffffffffL));
            case 2: case 14: return string();
            case 3: return i32();
            case 4: return u16() != 0;
            case 5: {
                int t = u8(), major = i32(), minor = i32();
                Obj o = store.find(minor == -1 ? major & 0x1FFFFFFF : minor);
                return o != null ? o : new Handle(t, major, minor);
            }
            case 6: return new Err(i32());
            case 7: {
                int n = i32();
                List<Object> l = new ArrayList<Object>();
                for (int i = 0; i < n; i++)
                    l.add(value(results, store));
                return l;
            }
            case 10: {
                int at = u16();
                return at < results.size() ? results.get(at) : null;
            }
            case 15: return bytes();
            default: return null;   // types written without a payload
        }
    }

    // ---- writing: replies go out together at the end of a batch ----

    void put(Object v) {
        if (v instanceof Cell) {
            Cell c = (Cell) v;
            reply.write(c.mask);
            short16(c.properties);
            put(c.value);
        } else if (v instanceof Double || v instanceof Float) {
            reply.write(1);
            long bits = Double.doubleToLongBits(((Number) v).doubleValue());
            int32((int) (bits >> 32));
            int32((int) bits);
        } else if (v instanceof Integer || v instanceof Long) {
            reply.write(3);
            int32(((Number) v).intValue());
        } else if (v instanceof Boolean) {
            reply.write(4);
            short16((Boolean) v ? 1 : 0);
        } else if (v instanceof byte[]) {
            reply.write(15);
            raw((byte[]) v);
        } else if (v instanceof Obj) {
            Obj o = (Obj) v;
            reply.write(5);
            reply.write(o.typeByte());
            int32(o.major());
            int32(o.udc ? -1 : o.id);
        } else if (v instanceof Err) {
            reply.write(6);
            int32(((Err) v).code);
        } else if (v instanceof List) {
            List<?> l = (List<?>) v;
            reply.write(7);
            int32(l.size());
            for (Object e : l)
                put(e);
        } else if (v == null) {
            put(Boolean.TRUE);
        } else {
            reply.write(14);
            raw(String.valueOf(v).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void raw(byte[] b) {
        short16(b.length);
        reply.write(b, 0, b.length);
    }

    void short16(int v) { reply.write(v >> 8); reply.write(v); }

    void int32(int v) { short16(v >>> 16); short16(v & 0xffff); }

    /** Sends what put() gathered, in packets; a deflated body when compression is on. */
    void flush() throws IOException {
        byte[] all = reply.toByteArray();
        reply.reset();
        int chunk = compression ? 16000 : MAX_PACKET - HEADER;
        int at = 0;
        do {
            int n = Math.min(chunk, all.length - at);
            byte[] body = new byte[n];
            System.arraycopy(all, at, body, 0, n);
            int checksum = 0xFFFF;
            if (compression && n > 1460) {
                Deflater d = new Deflater();
                d.setInput(body);
                d.finish();
                byte[] packed = new byte[n + 64];
                int size = d.deflate(packed);
                body = new byte[size];
                System.arraycopy(packed, 0, body, 0, size);
                checksum = 1;
            }
            packet(body.length + HEADER, checksum, body);
            at += n;
        } while (at < all.length);
        out.flush();
    }

    private void packet(int size, int checksum, byte[] body) throws IOException {
        byte[] p = new byte[HEADER + body.length];
        p[0] = (byte) (size >> 8); p[1] = (byte) size;
        p[2] = (byte) (checksum >> 24); p[3] = (byte) (checksum >> 16);
        p[4] = (byte) (checksum >> 8); p[5] = (byte) checksum;
        System.arraycopy(body, 0, p, HEADER, body.length);
        out.write(p);
    }

    /** A progress packet: i32 job, u8 object type, u8 kind, i32 step, u16 + UTF-8 message. */
    void progress(int job, int objectType, int kind, int step, String message) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] m = message.getBytes(StandardCharsets.UTF_8);
        int[] ints = { job >>> 24, job >>> 16, job >>> 8, job, objectType, kind,
                step >>> 24, step >>> 16, step >>> 8, step, m.length >> 8, m.length };
        for (int x : ints)
            b.write(x);
        b.write(m, 0, m.length);
        byte[] body = b.toByteArray();
        byte[] sum = new byte[4];
        for (int i = 0; i < body.length; i++)
            sum[3 - (i % 4)] ^= body[i];
        int checksum = ((sum[0] & 0xff) << 24) | ((sum[1] & 0xff) << 16) | ((sum[2] & 0xff) << 8) | (sum[3] & 0xff);
        packet(HEADER + (0x8000 | body.length), checksum, body);
        out.flush();
    }

    /** A packet of the admin host: same header, plain body. */
    static void adminPacket(OutputStream out, byte[] body) throws IOException {
        new Wire(null, out).packet(body.length + HEADER, 0xFFFF, body);
        out.flush();
    }
}
