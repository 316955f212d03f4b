// Stand-in server (stubs/): sandboxes (a client's own layer of cell changes until merge), the
// application folder tree of the settings, the REST pass-through, and session utilities
// (change sets, the write lock, the session locale, unit tests).
package com.brirelor.tm1.standin;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.brirelor.tm1.TM1ConflictResolutionType;

class Apps extends Jobs {
    static final int SANDBOX = 35, ENTRY = 41, SANDBOXES = 128, ENTRIES = 640;
    static final List<String> ENTRY_TYPES = Arrays.asList("", "folder", "cube", "dimension", "process", "chore",
        "view", "subset", "blob", "external");
    /** The name isSandboxQueued gives the base cells, where every merge goes. */
    static final String BASE = "Base";

    Apps(Session session) {
        super(session);
    }

    @Override
    Object more(int code, Object[] a) {
        switch (code) {
            case 368: {
                enabled();
                String name = str(a, 1);
                if (name.trim().isEmpty())
                    throw new Fail(53);   // ObjectNameIsBlank
                if (Obj.byName(privateList(store.server, SANDBOXES), name) != null)
                    throw new Fail(52);   // ObjectNameExists
                return sandbox(name);
            }
            case 372: {
                if (session.sandbox == null)
                    throw new Fail(227);   // ActiveSandboxNotSet
                return session.sandbox;
            }
            case 373: {
                enabled();
                Obj s = a[1] instanceof Obj ? (Obj) a[1] : null;
                if (s != null && !privateList(store.server, SANDBOXES).contains(s))
                    throw new Fail(55);   // ObjectNotFound
                session.sandbox = s;
                return true;
            }
            case 369: sandbox(a, 0).props.put(-369, true); return true;
            case 370: sandbox(a, 0).props.remove(-369); return true;
            case 374: {   // the changes so far are kept; discard returns to them
                Obj s = sandbox(a, 0);
                s.props.put(-374, copy(changes(s)));
                return true;
            }
            case 375: case 378: {
                Obj s = sandbox(a, 0);
                @SuppressWarnings("unchecked")
                Map<Obj, Map<List<Obj>, Object>> saved = (Map<Obj, Map<List<Obj>, Object>>) s.props.get(-374);
                changes(s).clear();
                if (code == 375 && saved != null)
                    changes(s).putAll(copy(saved));
                if (code == 378)
                    s.props.remove(-374);
                return true;
            }
            case 401: {
                Obj from = sandbox(a, 0);
                if (Obj.byName(privateList(store.server, SANDBOXES), str(a, 1)) != null)
                    throw new Fail(52);
                Obj s = sandbox(str(a, 1));
                changes(s).putAll(copy(changes(from)));
                overwritten(s).putAll(overwritten(from));
                return s;
            }
            case 371: return "<merge_result><return_status>" + merge(sandbox(a, 0), integer(a, 2))
                    + "</return_status><error_string></error_string></merge_result>";
            case 409: {
                Obj s = sandbox(a, 0);
                s.props.put(-409, integer(a, 2));   // the conflict rule of the queued merge
                return true;
            }
            case 411: {
                Obj s = Obj.byName(privateList(store.server, SANDBOXES), str(a, 1));
                if (s == null)
                    throw new Fail(234);   // SandboxNotFoundInQueue
                List<Object> r = new ArrayList<Object>();
                for (int i = 0; i < list(a, 2).size(); i++)
                    r.add(s.props.containsKey(-409) && BASE.equalsIgnoreCase(str(list(a, 2).toArray(), i)));
                return r;
            }
            case 413: return mergeStatus(cubeNamed(str(a, 1)), integer(a, 2), bool(a, 3));
            case 238: return addEntry(obj(a, 0), bool(a, 2), str(a, 3));
            case 436: return rest(list(a, 1), list(a, 2));
            case 387: {
                if (session.changeSet != null)
                    throw new Fail(220);   // ChangeSetAlreadyOpen
                session.changeSet = new ArrayList<Object[]>();
                store.changeSets.add(session.changeSet);
                return store.changeSets.size();
            }
            case 388: {
                if (session.changeSet == null)
                    throw new Fail(219);   // ChangeSetNotOpen
                int id = 1;
                while (store.changeSets.get(id - 1) != session.changeSet)
                    id++;
                session.changeSet = null;
                return id;
            }
            case 389: return undo(integer(a, 1));
            case 149: case 150: {
                if (store.writeLock != null && store.writeLock != session)
                    throw new Fail(62);   // ObjectSecurityIsLocked
                store.writeLock = code == 149 ? session : null;
                return true;
            }
            case 440: session.locale = java.util.Locale.forLanguageTag(str(a, 1).replace('_', '-')); return true;
            case 455: return true;
            case 426: {
                double sum = 0;
                if (a[3] instanceof List)
                    for (Object v : (List<?>) a[3])
                        sum += v instanceof Number ? ((Number) v).doubleValue() : 0;
                return list(integer(a, 1), a[2] instanceof List ? a[2] : list(), sum);
            }
            default: return super.more(code, a);
        }
    }

    // ---- sandboxes ----

    private void enabled() {
        if (!standIn.flag("sandbox.enabled"))
            throw new Fail(41);   // ObjectFunctionDoesNotApply
    }

    private Obj sandbox(String name) {
        Obj s = store.create(SANDBOX, name);
        s.parent = store.server;
        s.reg = Obj.PRIVATE;
        s.owner = session.clientName();
        s.list = SANDBOXES;
        privateList(store.server, SANDBOXES).add(s);
        return s;
    }

    static Obj sandbox(Object[] a, int i) {
        return obj(a, i, SANDBOX);
    }

    Map<Obj, Map<List<Obj>, Object>> changes(Obj sandbox) {
        return Store.get(store.sandboxCells, sandbox, new HashMap<Obj, Map<List<Obj>, Object>>());
    }

    static Map<Obj, Map<List<Obj>, Object>> copy(Map<Obj, Map<List<Obj>, Object>> m) {
        Map<Obj, Map<List<Obj>, Object>> c = new HashMap<Obj, Map<List<Obj>, Object>>();
        for (Map.Entry<Obj, Map<List<Obj>, Object>> e : m.entrySet())
            c.put(e.getKey(), new HashMap<List<Obj>, Object>(e.getValue()));
        return c;
    }

    /** The base value under each cell a sandbox wrote, by [cube, path], as it was at that write. */
    @SuppressWarnings("unchecked")
    static Map<List<Object>, Object> overwritten(Obj s) {
        return (Map<List<Object>, Object>) Store.get(s.props, -371, new HashMap<List<Object>, Object>());
    }

    @Override
    void changed(Obj cube, List<Obj> p, Object old, Object value) {
        if (session.sandbox != null)
            overwritten(session.sandbox).put(list(cube, p), Store.get(store.cells, cube, new HashMap<List<Obj>, Object>()).get(p));
        super.changed(cube, p, old, value);
    }

    /**
     * Writes a sandbox's changes into the base cells and empties it; 1 is success. A base cell that
     * changed since the sandbox wrote over it is a conflict, which the target (the base) wins under
     * RESOLVE_CONFLICTS_USING_TARGET and the sandbox under the other rules.
     */
    int merge(Obj s, int rule) {
        Map<List<Object>, Object> overwritten = overwritten(s);
        for (Map.Entry<Obj, Map<List<Obj>, Object>> e : changes(s).entrySet()) {
            Map<List<Obj>, Object> base = Store.get(store.cells, e.getKey(), new HashMap<List<Obj>, Object>());
            for (Map.Entry<List<Obj>, Object> c : e.getValue().entrySet()) {
                List<Object> key = list(e.getKey(), c.getKey());
                if (rule == TM1ConflictResolutionType.RESOLVE_CONFLICTS_USING_TARGET && overwritten.containsKey(key)
                        && !java.util.Objects.equals(overwritten.get(key), base.get(c.getKey())))
                    continue;
                Object old = base.put(c.getKey(), c.getValue());
                Obj active = session.sandbox;
                session.sandbox = null;
                changed(e.getKey(), c.getKey(), old == null ? 0.0 : old, c.getValue());
                session.sandbox = active;
            }
        }
        changes(s).clear();
        s.props.remove(-371);
        s.props.remove(-374);
        s.props.remove(-409);
        return 1;
    }

    /** Queued merges, any client's, are carried out before the next request that is not isSandboxQueued. */
    @Override
    Object serve(int code, Object[] a) {
        if (code != 411)
            for (Obj c : store.server.list(Store.CLIENTS))
                for (Obj s : store.server.privateList(c.name, SANDBOXES))
                    if (s.props.containsKey(-409))
                        merge(s, (Integer) s.props.get(-409));
        return super.serve(code, a);
    }

    /** [number of differences, then up to limit [cell, base value, sandbox value]] of the active sandbox. */
    private Object mergeStatus(Obj cube, int limit, boolean summaryOnly) {
        if (session.sandbox == null)
            throw new Fail(227);   // ActiveSandboxNotSet
        Map<List<Obj>, Object> changed = changes(session.sandbox).get(cube);
        Map<List<Obj>, Object> base = Store.get(store.cells, cube, new HashMap<List<Obj>, Object>());
        List<Object> r = new ArrayList<Object>();
        r.add(changed == null ? 0 : changed.size());
        if (changed != null && !summaryOnly)
            for (Map.Entry<List<Obj>, Object> c : changed.entrySet())
                if (r.size() <= limit || limit <= 0)
                    r.add(list(names(c.getKey()), base.containsKey(c.getKey()) ? base.get(c.getKey()) : "", c.getValue()));
        return r;
    }

    @Override
    Object delete(Obj o, boolean destroy) {
        if (o.type == SANDBOX) {
            store.sandboxCells.remove(o);
            for (Session s : store.loggedIn)
                if (s.sandbox == o)
                    s.sandbox = null;
        }
        return super.delete(o, destroy);
    }

    // ---- applications: folders and entries of the settings (app.<folder path>/<name>) ----

    /** The root folder, read from the settings the first time it is asked for. */
    Obj applications() {
        Obj root = (Obj) store.server.props.get(-119);
        if (root != null)
            return root;
        root = entry(null, "Applications", 1, "", "");
        store.server.props.put(-119, root);
        for (String key : new java.util.TreeSet<String>(standIn.settings.stringPropertyNames())) {
            if (!key.startsWith("app."))
                continue;
            String[] path = key.substring(4).split("/");
            String[] v = standIn.setting(key, "").split(",", 3);
            Obj folder = root;
            for (int i = 0; i + 1 < path.length; i++) {
                Obj next = Obj.byName(folder.list(ENTRIES), path[i]);
                folder = next != null ? next : entry(folder, path[i], 1, "", "");
            }
            int type = ENTRY_TYPES.indexOf(v[0].trim());
            if (type < 1)
                throw new IllegalArgumentException("setting " + key + ": unknown entry type " + v[0]);
            entry(folder, path[path.length - 1], type, v.length > 1 ? v[1].trim() : "", v.length > 2 ? v[2].trim() : "");
        }
        return root;
    }

    private Obj entry(Obj folder, String name, int type, String reference, String xml) {
        Obj e = store.create(ENTRY, name);
        String suffix = type == 1 ? "" : "." + ENTRY_TYPES.get(type);
        e.props.put(6, name + suffix);
        e.props.put(21, name);
        e.props.put(641, type);
        e.props.put(642, reference);
        e.props.put(643, xml);
        if (folder != null)
            store.register(folder, ENTRIES, e);
        return e;
    }

    /** FolderEntryAdd: the reference tm1://server/type/PUBLIC/cube[/view] names the entry's object. */
    private Obj addEntry(Obj folder, boolean isPrivate, String reference) {
        if (folder.type != ENTRY || !Integer.valueOf(1).equals(folder.props.get(641)))
            throw new Fail(163);   // InvalidParentFolder
        String[] p = reference.startsWith("tm1://") ? reference.substring(6).split("/") : new String[0];
        int type = p.length > 3 ? ENTRY_TYPES.indexOf(p[1].toLowerCase()) : 9;
        if (type < 1)
            throw new Fail(162);   // InvalidURLDefinition
        if (type == 2 || type == 6) {
            Obj cube = cubeNamed(p[3]);
            if (type == 6 && (p.length < 5 || Obj.byName(cube.list(VIEWS), p[4]) == null))
                throw new Fail(55);   // ObjectNotFound
        }
        String name = reference.substring(reference.lastIndexOf('/') + 1);
        List<Obj> l = isPrivate ? privateList(folder, ENTRIES) : folder.list(ENTRIES);
        if (Obj.byName(l, name) != null)
            throw new Fail(52);   // ObjectNameExists
        Obj e = entry(null, name, type, reference, "");
        e.parent = folder;
        e.list = ENTRIES;
        e.reg = isPrivate ? Obj.PRIVATE : Obj.PUBLIC;
        e.owner = isPrivate ? session.clientName() : null;
        l.add(e);
        return e;
    }

    // ---- REST pass-through ----

    /** The whole body joined from its chunks: [200, method, url, content type, length, body chunks]. */
    private Object rest(List<Object> headers, List<Object> chunks) {
        if (headers.size() != 5)
            throw new Fail(247);   // NGAPIMalformedJSONRequest
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (Object c : chunks)
            body.write((byte[]) c, 0, ((byte[]) c).length);
        byte[] all = body.toByteArray();
        standIn.say("REST " + headers.get(0) + " " + headers.get(1) + ": " + all.length + " bytes in " + chunks.size()
                + " chunks");
        // The request is not carried out: the joined body is sent straight back in 3000-byte
        // chunks with status 200, unlike a TM1 server, whose REST API runs the request and answers
        // with its result.
        List<Object> back = new ArrayList<Object>();
        for (int at = 0; at < all.length; at += 3000)
            back.add(Arrays.copyOfRange(all, at, Math.min(all.length, at + 3000)));
        return list(200, headers.get(0), headers.get(1), headers.get(2), all.length, back);
    }

    // ---- change sets ----

    private Object undo(int id) {
        if (id < 1 || id > store.changeSets.size() || store.changeSets.get(id - 1) == session.changeSet)
            throw new Fail(221);   // ChangeSetUndoFailed
        List<Object[]> changes = store.changeSets.get(id - 1);
        Obj active = session.sandbox;
        for (int i = changes.size() - 1; i >= 0; i--) {
            Object[] c = changes.get(i);
            session.sandbox = (Obj) c[3];
            @SuppressWarnings("unchecked")
            List<Obj> p = (List<Obj>) c[1];
            target((Obj) c[0]).put(p, c[2]);
        }
        session.sandbox = active;
        changes.clear();
        return true;
    }

    // ---- properties ----

    @Override
    Object typeProperty(Obj o, int p) {
        if (o == store.server && p == 130)
            return standIn.flag("sandbox.enabled");
        if (o == store.server && p == 119)
            return applications();
        return super.typeProperty(o, p);
    }

    @Override
    Object writeStatus(Obj cube, List<Obj> p) {
        if (store.writeLock != null && store.writeLock != session)
            return 146;   // CubeCellWriteStatusCubeLocked
        return super.writeStatus(cube, p);
    }
}
