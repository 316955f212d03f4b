// Stand-in server (stubs/): one object the stand-in keeps in memory, with its handle, name,
// parent, registration, properties and numbered lists. Not the real server's data model.
package com.brirelor.tm1.standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Obj {
    static final int NONE = 0, PUBLIC = 1, PRIVATE = 2;

    final int id;
    int type;
    String name = "";
    Obj parent;
    int list;                     // the parent's list it is registered in
    int reg = NONE;
    String owner;                 // the client that registered it privately
    boolean udc;                  // sent with minor index -1
    int version = 1;              // property 25, raised on every change
    long updated = System.currentTimeMillis() / 1000;
    final Map<Integer, Object> props = new HashMap<Integer, Object>();
    final Map<String, Object> named = new HashMap<String, Object>();
    final Map<Obj, Integer> rights = new HashMap<Obj, Integer>();   // by group
    final Map<String, String> capabilities = new HashMap<String, String>();
    int security;                 // property 8: 0 free, 4 reserved, 5 locked
    String securityOwner = "";    // property 9
    private final Map<Integer, List<Obj>> lists = new HashMap<Integer, List<Obj>>();
    private final Map<String, Map<Integer, List<Obj>>> privateLists =
            new HashMap<String, Map<Integer, List<Obj>>>();

    Obj(int id, int type, String name) {
        this.id = id;
        this.type = type;
        this.name = name == null ? "" : name;
    }

    List<Obj> list(int n) {
        List<Obj> l = lists.get(n);
        if (l == null)
            lists.put(n, l = new ArrayList<Obj>());
        return l;
    }

    List<Obj> privateList(String client, int n) {
        Map<Integer, List<Obj>> m = privateLists.get(client.toLowerCase());
        if (m == null)
            privateLists.put(client.toLowerCase(), m = new HashMap<Integer, List<Obj>>());
        List<Obj> l = m.get(n);
        if (l == null)
            m.put(n, l = new ArrayList<Obj>());
        return l;
    }

    /** Copies the lists of another object as they are (the same items). */
    void copyLists(Obj from) {
        for (Map.Entry<Integer, List<Obj>> e : from.lists.entrySet())
            list(e.getKey()).addAll(e.getValue());
    }

    static Obj byName(List<Obj> l, String name) {
        for (Obj o : l)
            if (o.name.equalsIgnoreCase(name))
                return o;
        return null;
    }

    void changed() {
        version++;
        updated = System.currentTimeMillis() / 1000;
    }

    /** The type byte of its handle: the object type, 64 when registered, 128 while writable. */
    int typeByte() {
        return type | (reg != NONE || type == 3 ? 64 : 128);
    }

    int major() {
        return id | (reg == PUBLIC ? 0x80000000 : reg == PRIVATE ? 0x40000000 : 0);
    }

    @Override
    public String toString() {
        return Names.objectType(type) + ":" + (name.isEmpty() ? "#" + id : name);
    }
}
