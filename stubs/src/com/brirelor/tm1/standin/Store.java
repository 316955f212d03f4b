// Stand-in server (stubs/): what the stand-in keeps in memory: its objects by handle, the server
// object with its lists, passwords, the sessions logged in, and the message log.
package com.brirelor.tm1.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.brirelor.tm1.TM1Val;

final class Store {
    // the server's lists (TM1Properties)
    static final int CLIENTS = 90, DIMENSIONS = 92, GROUPS = 93, CONNECTIONS = 95, CUBES = 97, BLOBS = 98,
            CHORES = 100, PROCESSES = 101, CLIENT_GROUPS = 60;

    final Obj server;
    private final Map<Integer, Obj> objects = new HashMap<Integer, Obj>();
    private int nextId = 1;
    /** Passwords as the protocol sends them, encoded by TM1Val.Encryption. */
    final Map<Obj, byte[]> passwords = new HashMap<Obj, byte[]>();
    final Map<String, java.util.Set<String>> camIds = new java.util.TreeMap<String, java.util.Set<String>>();
    /** Weights of components, by parent element and child. */
    final Map<Obj, Map<Obj, Double>> weights = new HashMap<Obj, Map<Obj, Double>>();
    /** Attribute values of an object, by attribute. */
    final Map<Obj, Map<Obj, Object>> values = new HashMap<Obj, Map<Obj, Object>>();
    /** The selected positions (from 0) of a subset. */
    final Map<Obj, java.util.Set<Integer>> selection = new HashMap<Obj, java.util.Set<Integer>>();
    /** Leaf cells of each cube by their elements; a sandbox keeps its own changed cells. */
    final Map<Obj, Map<List<Obj>, Object>> cells = new HashMap<Obj, Map<List<Obj>, Object>>();
    final Map<Obj, Map<Obj, Map<List<Obj>, Object>>> sandboxCells = new HashMap<Obj, Map<Obj, Map<List<Obj>, Object>>>();
    /** Lines of rules and processes, rows of extracts and drill tables. */
    final Map<Obj, List<Object>> rows = new HashMap<Obj, List<Object>>();
    /** The transaction log: one entry a cell change. */
    final List<List<Object>> transactions = new ArrayList<List<Object>>();
    /** Change sets in the order they were begun (ids from 1): cube, path, old value, sandbox. */
    final List<List<Object[]>> changeSets = new ArrayList<List<Object[]>>();
    /** The session that holds the server's write lock, if any. */
    Session writeLock;
    final List<Session> loggedIn = new ArrayList<Session>();
    final List<String> messages = new ArrayList<String>();

    Store(StandIn standIn) {
        server = create(3, standIn.serverName());
        server.reg = Obj.PUBLIC;
        for (String g : standIn.setting("groups", "ADMIN").split(","))
            register(server, GROUPS, create(2, g.trim()));
        for (String key : new java.util.TreeSet<String>(standIn.settings.stringPropertyNames())) {
            if (key.startsWith("connection.")) {   // a replication connection: user, password, frequency
                String[] v = standIn.setting(key, "").split(",");
                Obj c = register(server, CONNECTIONS, create(6, key.substring(11)));
                c.props.put(241, v[0].trim());
                c.props.put(242, encoded(v.length > 1 ? v[1].trim() : ""));
                c.props.put(243, Integer.parseInt(v.length > 2 ? v[2].trim() : "0"));
                c.props.put(244, "");
                c.props.put(245, 0);
            }
            if (!key.startsWith("user."))
                continue;
            String[] v = standIn.setting(key, "").split(",");
            Obj client = create(1, key.substring(5));
            register(server, CLIENTS, client);
            passwords.put(client, encoded(v[0].trim()));
            for (int i = 1; i < v.length; i++) {
                Obj g = Obj.byName(server.list(GROUPS), v[i].trim());
                if (g != null)
                    client.list(CLIENT_GROUPS).add(g);
            }
        }
    }

    Obj create(int type, String name) {
        Obj o = new Obj(nextId++, type, name);
        objects.put(o.id, o);
        return o;
    }

    static <K, V> V get(Map<K, V> map, K key, V fresh) {
        V v = map.get(key);
        if (v == null)
            map.put(key, v = fresh);
        return v;
    }

    Obj find(int id) {
        return objects.get(id);
    }

    void forget(Obj o) {
        objects.remove(o.id);
    }

    /** Puts o into a public list of its parent under its name. */
    Obj register(Obj parent, int list, Obj o) {
        o.parent = parent;
        o.list = list;
        o.reg = Obj.PUBLIC;
        parent.list(list).add(o);
        parent.changed();
        return o;
    }

    Obj client(String name) {
        return Obj.byName(server.list(CLIENTS), name);
    }

    /** Passwords travel in the protocol's own encoding (TM1Val.Encryption); compare them so. */
    static byte[] encoded(String password) {
        TM1Val v = new TM1Val(password);
        v.Encryption(true);
        return v.getBytes();
    }

    void message(String line) {
        synchronized (messages) {
            messages.add(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()) + " " + line);
        }
    }

    synchronized void loggedOut(Session s) {
        loggedIn.remove(s);
        if (writeLock == s)
            writeLock = null;
    }

    boolean isLoggedIn(Obj client) {
        for (Session s : loggedIn)
            if (s.client == client)
                return true;
        return false;
    }
}
