// Stand-in server (stubs/): the requests of the protocol, served from what the stand-in keeps.
// This part holds login, the server's own requests and the generic object requests of TM1Object.
package com.brirelor.tm1.standin;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Requests {
    /** Thrown by a request that fails; the reply is the error value of this code. */
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code) {
            super("error " + code);
            this.code = code;
        }
    }

    /** The list an object of a type is registered in (TM1Properties), by the object type. */
    static final Map<Integer, Integer> LIST_OF_TYPE = new HashMap<Integer, Integer>();
    static {
        int[][] pairs = { { 1, 90 }, { 2, 93 }, { 4, 92 }, { 6, 95 }, { 7, 154 }, { 8, 97 }, { 9, 334 },
            { 10, 98 }, { 15, 100 }, { 16, 101 }, { 28, 160 }, { 29, 501 }, { 30, 507 }, { 35, 128 } };
        for (int[] p : pairs)
            LIST_OF_TYPE.put(p[0], p[1]);
    }

    final Session session;
    final Store store;
    final StandIn standIn;

    Requests(Session session) {
        this.session = session;
        this.store = session.store;
        this.standIn = session.standIn;
    }

    // ---- argument helpers ----

    static Obj obj(Object[] a, int i) {
        if (a[i] instanceof Obj)
            return (Obj) a[i];
        throw new Fail(42);   // ObjectHandleInvalid
    }

    /** An object argument of one type. */
    static Obj obj(Object[] a, int i, int type) {
        Obj o = obj(a, i);
        if (o.type != type)
            throw new Fail(47);   // ObjectIncompatibleTypes
        return o;
    }

    static String str(Object[] a, int i) {
        Object v = a[i];
        if (v instanceof Obj)
            return ((Obj) v).name;
        if (v instanceof byte[])
            return new String((byte[]) v);
        return v == null ? "" : String.valueOf(v);
    }

    static int integer(Object[] a, int i) {
        Object v = a[i];
        if (v instanceof Number)
            return ((Number) v).intValue();
        if (v instanceof Boolean)
            return (Boolean) v ? 1 : 0;
        try {
            return Integer.parseInt(str(a, i).trim());
        } catch (NumberFormatException e) {
            throw new Fail(91);   // SystemParameterTypeInvalid
        }
    }

    static boolean bool(Object[] a, int i) {
        return a[i] instanceof Boolean ? (Boolean) a[i] : integer(a, i) != 0;
    }

    static List<Object> list(Object... values) {
        return new ArrayList<Object>(Arrays.asList(values));
    }

    boolean oldBlobProtocol() {
        return versionNumber(standIn.setting("version", "")) < versionNumber("8.4.4");
    }

    static int versionNumber(String v) {
        String[] p = v.split("\\.");
        int n = 0;
        for (int i = 0; i < 3; i++)
            n = n * 1000 + (i < p.length && p[i].matches("\\d+") ? Math.min(999, Integer.parseInt(p[i]) % 1000) : 0);
        return n;
    }

    // ---- dispatch ----

    Object serve(int code, Object[] a) {
        switch (code) {
            case 1: case 4: return login(a);
            case 5: case 6: case 8: case 9: return signIn(code, a);
            case 309: return config();
        }
        if (session.client == null)
            return new Wire.Err(79);   // SystemServerClientNotConnected
        switch (code) {
            case 2: store.loggedOut(session); return true;
            case 308: return session.clientMessagePort();
            case 147: return (int) (System.currentTimeMillis() / 1000);
            case 22: case 23: case 48: case 180: return delete(obj(a, 0), code == 22);
            case 34: return duplicate(obj(a, 0));
            case 35: return property(obj(a, 0), integer(a, 1));
            case 36: {
                Object v = obj(a, 0).named.get(str(a, 1));
                if (v == null)
                    throw new Fail(58);   // ObjectPropertyNotDefined
                return v;
            }
            case 37: return setProperty(obj(a, 0), integer(a, 1), a[2]);
            case 38: obj(a, 0).named.put(str(a, 1), a[2]); obj(a, 0).changed(); return true;
            case 39: return list(obj(a, 0), integer(a, 1)).size();
            case 40: return item(list(obj(a, 0), integer(a, 1)), a[2]);
            case 41: return item(list(obj(a, 0), integer(a, 1)), str(a, 2));
            case 50: return privateList(obj(a, 0), integer(a, 1)).size();
            case 51: return item(privateList(obj(a, 0), integer(a, 1)), a[2]);
            case 52: return item(privateList(obj(a, 0), integer(a, 1)), str(a, 2));
            case 33: return register(obj(a, 0), obj(a, 1), str(a, 2), false);
            case 47: case 215: return register(obj(a, 0), obj(a, 1), str(a, 2), true);
            case 49: return publish(obj(a, 0), str(a, 1));
            default: return more(code, a);
        }
    }

    /** Requests of the later parts of the stand-in; unknown here: the function does not apply. */
    Object more(int code, Object[] a) {
        // Any request code that neither this class nor a subclass serves ends here as a function
        // that does not apply, whereas a real server carries out the requests the library sends.
        throw new Fail(41);   // ObjectFunctionDoesNotApply
    }

    // ---- login and server ----

    private Object login(Object[] a) {
        if (!str(a, 1).equalsIgnoreCase(standIn.serverName()))
            return new Wire.Err(87);   // SystemServerNotFound
        Obj client = store.client(str(a, 2));
        if (client == null)
            return new Wire.Err(80);   // SystemServerClientNotFound
        if (!(a[3] instanceof byte[]) || !Arrays.equals(store.passwords.get(client), (byte[]) a[3]))
            return new Wire.Err(81);   // SystemServerClientPasswordInvalid
        return loggedIn(client, client.name);
    }

    /** Integrated and CAM logins; a later part of the stand-in serves them. */
    Object signIn(int code, Object[] a) {
        return new Wire.Err(159);   // SystemServerIntegratedSecurityRefused
    }

    Obj loggedIn(Obj client, String displayName) {
        session.client = client;
        session.displayName = displayName;
        store.loggedIn.add(session);
        return store.server;
    }

    /** Request 309 before login: the server's configuration as [name, value] pairs. */
    private Object config() {
        List<Object> r = new ArrayList<Object>();
        r.add(list("ServerName", standIn.serverName()));
        r.add(list("Version", standIn.setting("version", "")));
        r.add(list("SecurityMode", Integer.parseInt(standIn.setting("security.mode", "1"))));
        r.add(list("Compression", standIn.flag("compression") ? 1 : 0));
        r.add(list("SSL", standIn.flag("ssl")));
        r.add(list("ServerDirectory", directory().getPath()));
        return r;
    }

    File directory() {
        return standIn.file("directory", "data");
    }

    // ---- properties ----

    Object property(Obj o, int p) {
        Object v = typeProperty(o, p);
        if (v != null)
            return v;
        if (o.props.containsKey(p))
            return o.props.get(p);
        switch (p) {
            case 6: return o.name;
            case 7:
                if (o.parent == null)
                    throw new Fail(43);   // ObjectHasNoParent
                return o.parent;
            case 8: return o.security;
            case 9: return o.securityOwner;
            case 10: return o.version > 1;
            case 11: return (int) o.updated;
            case 13: return o.type;
            case 15: return o.reg == Obj.NONE ? 3 : o.reg;
            case 25: return o.version;
            default: throw new Fail(58);   // ObjectPropertyNotDefined
        }
    }

    /** Properties an object of a type computes; null where the generic ones apply. */
    Object typeProperty(Obj o, int p) {
        if (o == store.server) {
            switch (p) {
                case 91: return directory().getAbsolutePath();
                case 113: return standIn.flag("compression") ? 1 : 0;
                case 118: return standIn.setting("version", "");
                case 126: return session.clientName();
                case 127: return session.displayName;
            }
        }
        if (o.type == 1 && p == 62)
            return store.isLoggedIn(o) ? "ACTIVE" : "INACTIVE";
        return null;
    }

    Object setProperty(Obj o, int p, Object v) {
        writable(o);
        if (p == 6)
            o.name = String.valueOf(v);
        else
            o.props.put(p, v);
        o.changed();
        return true;
    }

    /** Another client's lock keeps an object from being written. */
    void writable(Obj o) {
        if (o.security == 5 && !o.securityOwner.equalsIgnoreCase(session.clientName()))
            throw new Fail(62);   // ObjectSecurityIsLocked
    }

    // ---- lists ----

    /** A public list of an object; types whose lists are computed override this. */
    List<Obj> list(Obj o, int n) {
        return o.list(n);
    }

    List<Obj> privateList(Obj o, int n) {
        return o.privateList(session.clientName(), n);
    }

    /** A list item by number (from 1) or by name. */
    static Obj item(List<Obj> l, Object key) {
        if (key instanceof Number) {
            int i = ((Number) key).intValue();
            if (i < 1 || i > l.size())
                throw new Fail(44);   // ObjectIndexInvalid
            return l.get(i - 1);
        }
        Obj o = Obj.byName(l, key instanceof Obj ? ((Obj) key).name : String.valueOf(key));
        if (o == null)
            throw new Fail(55);   // ObjectNotFound
        return o;
    }

    // ---- register, publish, duplicate, delete ----

    int listFor(Obj container, Obj o) {
        Integer n = LIST_OF_TYPE.get(o.type);
        if (n == null)
            throw new Fail(186);   // ObjectTypeInvalid
        return n;
    }

    Obj register(Obj container, Obj o, String name, boolean isPrivate) {
        if (name.trim().isEmpty())
            throw new Fail(53);   // ObjectNameIsBlank
        int n = listFor(container, o);
        List<Obj> l = isPrivate ? privateList(container, n) : container.list(n);
        Obj old = Obj.byName(l, name);
        if (old != null && old != o)
            throw new Fail(52);   // ObjectNameExists
        unlink(o);
        o.name = name;
        o.parent = container;
        o.list = n;
        o.reg = isPrivate ? Obj.PRIVATE : Obj.PUBLIC;
        o.owner = isPrivate ? session.clientName() : null;
        l.add(o);
        o.changed();
        container.changed();
        registered(o);
        return o;
    }

    /** Called when an object has been registered. */
    void registered(Obj o) {
    }

    private Obj publish(Obj o, String name) {
        if (o.reg != Obj.PRIVATE)
            throw new Fail(50);   // ObjectIsUnregistered
        return register(o.parent, o, name, false);
    }

    /** Takes an object out of the list it is registered in. */
    void unlink(Obj o) {
        if (o.reg == Obj.PUBLIC && o.parent != null)
            o.parent.list(o.list).remove(o);
        else if (o.reg == Obj.PRIVATE && o.parent != null)
            o.parent.privateList(o.owner, o.list).remove(o);
    }

    Object delete(Obj o, boolean destroy) {
        if (o == store.server || o.type == 1 && store.isLoggedIn(o) && o == session.client)
            throw new Fail(175);   // AttemptToDeleteSelf
        unlink(o);
        o.reg = Obj.NONE;
        if (o.parent != null)
            o.parent.changed();
        store.forget(o);
        return true;
    }

    Obj duplicate(Obj o) {
        Obj d = store.create(o.type, o.name);
        d.parent = o.parent;
        d.props.putAll(o.props);
        d.named.putAll(o.named);
        copied(o, d);
        return d;
    }

    /** Copies what a type keeps beyond the generic fields. */
    void copied(Obj from, Obj to) {
    }
}
