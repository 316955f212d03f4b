// Stand-in server (stubs/): processes and chores (their runs are recorded and reported through
// progress packets, not interpreted), blobs, replication connections, the message log and the
// text files of the server directory.
package com.brirelor.tm1.standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class Jobs extends Mdx {
    static final int PARAMETERS = 560, DEFAULTS = 590, CHORE_STEPS = 532, BLOB_SIZE = 120;
    private static int jobs = 1000;

    Jobs(Session session) {
        super(session);
    }

    @Override
    Object more(int code, Object[] a) {
        switch (code) {
            case 156: {
                Obj p = store.create(16, "");
                p.props.put(PARAMETERS, new ArrayList<Object>());
                p.props.put(DEFAULTS, new ArrayList<Object>());
                return p;
            }
            case 157: {
                Obj p = process(a, 0);
                if (((List<?>) p.props.get(PARAMETERS)).size() != ((List<?>) p.props.get(DEFAULTS)).size())
                    throw new Fail(122);   // ProcessParameterDefaultValueNotDefined
                return true;
            }
            case 158: return run(process(a, 0), list(a, 1));
            case 196: return list(run(process(a, 0), list(a, 1)), session.job);
            case 154: {
                Obj c = store.create(15, "");
                c.props.put(CHORE_STEPS, new ArrayList<Object>());
                return c;
            }
            case 155: {
                Obj chore = obj(a, 0);
                if (chore.type != 15)
                    throw new Fail(47);
                for (Object step : (List<?>) chore.props.get(CHORE_STEPS)) {
                    List<?> s = step instanceof List ? (List<?>) step : Arrays.asList(step);
                    if (s.isEmpty() || !(s.get(0) instanceof Obj) || ((Obj) s.get(0)).type != 16)
                        throw new Fail(46);   // ObjectInvalid
                    run((Obj) s.get(0), new ArrayList<Object>(s.subList(1, s.size())));
                }
                return true;
            }
            case 11: {
                String name = str(a, 1);
                if (Obj.byName(store.server.list(Store.BLOBS), name) != null)
                    throw new Fail(52);   // ObjectNameExists
                Obj blob = store.register(store.server, Store.BLOBS, store.create(10, name));
                blob.props.put(-10, new byte[0]);
                return blob;
            }
            case 13: blob(a, 0).props.put(-13, true); return true;
            case 12: {
                Obj blob = blob(a, 0);
                open(blob);
                blob.props.remove(-13);
                write(new File(directory(), blob.name), (byte[]) blob.props.get(-10));
                return true;
            }
            case 14: {
                Obj blob = blob(a, 0);
                open(blob);
                byte[] content = (byte[]) blob.props.get(-10);
                int from = integer(a, 1), n = integer(a, 2);
                if (from < 0 || n < 0 || from > content.length)
                    throw new Fail(3);   // BlobGetFailed
                return Arrays.copyOfRange(content, from, Math.min(content.length, from + n));
            }
            case 15: {
                Obj blob = blob(a, 0);
                open(blob);
                byte[] bytes;
                if (a.length == 3) {   // the old protocol: offset and one piece
                    bytes = (byte[]) a[2];
                } else {
                    java.io.ByteArrayOutputStream joined = new java.io.ByteArrayOutputStream();
                    for (Object chunk : list(a, 3))
                        joined.write((byte[]) chunk, 0, ((byte[]) chunk).length);
                    bytes = joined.toByteArray();
                    if (bytes.length != integer(a, 2))
                        throw new Fail(6);   // BlobPutFailed
                }
                int at = integer(a, 1);
                byte[] content = (byte[]) blob.props.get(-10);
                byte[] now = Arrays.copyOf(content, Math.max(content.length, at + bytes.length));
                System.arraycopy(bytes, 0, now, at, bytes.length);
                blob.props.put(-10, now);
                blob.changed();
                return bytes.length;
            }
            case 242: {
                File f = serverFile(str(a, 1));
                Obj blob = store.create(10, f.getName());
                blob.props.put(-10, read(f));
                return blob;
            }
            case 112: {
                Obj c = connection(a, 0);
                unlink(c);
                store.forget(c);
                return true;
            }
            case 113: connection(a, 0).props.put(-113, true); return true;
            case 114: {
                Obj c = connection(a, 0);
                if (!Boolean.TRUE.equals(c.props.get(-113)))
                    throw new Fail(84);   // SystemServerConnectionFailed
                c.props.put(244, new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()));
                return c;
            }
            case 139: {
                synchronized (store.messages) {
                    session.cursor = new ArrayList<Object>(store.messages);
                }
                return true;
            }
            case 140: {
                Object line = next();
                return line instanceof String ? line : "";
            }
            case 141: session.cursor = null; return true;
            case 146: store.server.props.put(-146, str(a, 1)); return true;
            case 190: serverFile(str(a, 1)); session.files.add(str(a, 1).toLowerCase()); return true;
            case 192: opened(str(a, 1)); session.files.remove(str(a, 1).toLowerCase()); return true;
            case 193: return lines(opened(str(a, 1))).size();
            case 191: {
                List<String> lines = lines(opened(str(a, 1)));
                List<Object> r = new ArrayList<Object>();
                for (int i = Math.max(1, integer(a, 2)); i < integer(a, 2) + integer(a, 3) && i <= lines.size(); i++)
                    r.add(lines.get(i - 1));
                return r;
            }
            default: return super.more(code, a);
        }
    }

    // ---- processes and chores ----

    static Obj process(Object[] a, int i) {
        return obj(a, i, 16);
    }

    /**
     * A run: the values received are recorded and printed, missing ones taken from the defaults;
     * progress packets report its steps, and a cancel on the side connection ends it.
     */
    Object run(Obj process, List<Object> received) {
        List<?> names = (List<?>) process.props.get(PARAMETERS);
        List<?> defaults = (List<?>) process.props.get(DEFAULTS);
        List<Object> values = new ArrayList<Object>();
        for (int i = 0; i < names.size(); i++)
            values.add(i < received.size() ? received.get(i) : i < defaults.size() ? defaults.get(i) : "");
        synchronized (Jobs.class) {
            session.job = ++jobs;
        }
        standIn.say("process " + process.name + " run " + session.job + ": received " + Names.show(received)
                + ", parameters " + Names.show(values));
        store.message("process " + process.name + " run by " + session.clientName() + " with " + Names.show(values));
        int steps = Integer.parseInt(standIn.setting("process.steps", "3"));
        long pause = Long.parseLong(standIn.setting("process.step.ms", "10"));
        session.cancelled = false;
        session.running = true;
        try {
            for (int step = 1; step <= steps; step++) {
                session.wire.progress(session.job, 16, step == 1 ? 1 : step == steps ? 3 : 2, step * 100 / steps,
                        "Process " + process.name + ": step " + step + " of " + steps);
                Thread.sleep(pause);
                if (session.cancelled) {
                    standIn.say("process " + process.name + " run " + session.job + " ended by a cancel");
                    throw new Fail(174);   // SystemServerOperationCanceled
                }
            }
        } catch (IOException e) {
            throw new Fail(85);   // SystemServerConnectionInvalid
        } catch (InterruptedException e) {
            throw new Fail(174);
        } finally {
            session.running = false;
        }
        process.props.put(-158, values);
        return true;
    }

    @Override
    Object setProperty(Obj o, int p, Object v) {
        if ((o.type == 16 && (p == PARAMETERS || p == DEFAULTS) || o.type == 15 && p == CHORE_STEPS) && !(v instanceof List))
            throw new Fail(91);   // SystemParameterTypeInvalid
        return super.setProperty(o, p, v);
    }

    @Override
    Object delete(Obj o, boolean destroy) {
        if (o.type == 16)
            for (Obj chore : store.server.list(Store.CHORES))
                for (Object step : (List<?>) chore.props.get(CHORE_STEPS))
                    if (step == o || step instanceof List && ((List<?>) step).contains(o))
                        throw new Fail(70);   // ProcessIsBeingUsedByChore
        return super.delete(o, destroy);
    }

    // ---- blobs ----

    static Obj blob(Object[] a, int i) {
        return obj(a, i, 10);
    }

    static void open(Obj blob) {
        if (!Boolean.TRUE.equals(blob.props.get(-13)))
            throw new Fail(4);   // BlobNotOpen
    }

    @Override
    Object typeProperty(Obj o, int p) {
        if (o.type == 10 && p == BLOB_SIZE)
            return ((byte[]) o.props.get(-10)).length;
        return super.typeProperty(o, p);
    }

    // ---- connections ----

    static Obj connection(Object[] a, int i) {
        return obj(a, i, 6);
    }

    // ---- files of the server directory ----

    File serverFile(String name) {
        File f = new File(directory(), name);
        if (name.isEmpty() || name.contains("..") || new File(name).isAbsolute() || !f.isFile())
            throw new Fail(40);   // ObjectFileNotFound
        return f;
    }

    private File opened(String name) {
        if (!session.files.contains(name.toLowerCase()))
            throw new Fail(56);   // ObjectNotLoaded
        return serverFile(name);
    }

    static List<String> lines(File f) {
        try {
            return Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new Fail(45);   // ObjectFileInvalid
        }
    }

    static byte[] read(File f) {
        try {
            return Files.readAllBytes(f.toPath());
        } catch (IOException e) {
            throw new Fail(40);
        }
    }

    @Override
    Object deleteFileOf(Obj o) {
        if (o.type != 10)
            return super.deleteFileOf(o);
        File f = new File(directory(), o.name);
        boolean existed = f.delete();
        o.props.put(-10, new byte[0]);
        if (!existed)
            throw new Fail(40);
        return true;
    }
}
