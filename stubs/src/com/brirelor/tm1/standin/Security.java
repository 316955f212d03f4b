// Stand-in server (stubs/): security administration: clients, groups and passwords, rights of
// groups on objects, locks and reservations, capabilities, and CAM ID associations.
package com.brirelor.tm1.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class Security extends Requests {
    static final int NONE = 1, RESERVE = 4, LOCK = 5, ADMIN = 6;

    Security(Session session) {
        super(session);
    }

    @Override
    Object more(int code, Object[] a) {
        switch (code) {
            case 57: return add(Store.CLIENTS, 1, str(a, 1), 18);   // ClientAlreadyExists
            case 63: return add(Store.GROUPS, 2, str(a, 1), 33);    // GroupAlreadyExists
            case 58: {
                Obj group = group(a, 1);
                if (!clientOf(a).list(Store.CLIENT_GROUPS).contains(group))
                    clientOf(a).list(Store.CLIENT_GROUPS).add(group);
                return true;
            }
            case 59: return clientOf(a).list(Store.CLIENT_GROUPS).contains(group(a, 1));
            case 60: return clientOf(a).list(Store.CLIENT_GROUPS).remove(group(a, 1));
            case 61: store.passwords.put(clientOf(a), (byte[]) a[1]); return true;
            case 16: store.passwords.put(session.client, (byte[]) a[1]); return true;
            case 31: return right(obj(a, 0), obj(a, 1));
            case 32: {
                Obj o = obj(a, 0);
                writable(o);
                o.rights.put(group(a, 1), integer(a, 2));
                o.changed();
                return true;
            }
            case 27: return lock(obj(a, 0), LOCK);
            case 29: return lock(obj(a, 0), RESERVE);
            case 28: case 30: return unlock(obj(a, 0), code == 30 ? LOCK : RESERVE);
            case 211: return true;
            case 348: return policy(clientOf(a), str(a, 1));
            case 349: {
                String v = obj(a, 0).capabilities.get(str(a, 1));
                if (v == null)
                    throw new Fail(216);   // InvalidCapabilityFeature
                return v;
            }
            case 350: obj(a, 0).capabilities.put(str(a, 2), str(a, 3)); return true;
            case 351: return features();
            case 352: return permissions(str(a, 1));
            case 458: {
                if (Obj.byName(store.server.list(Store.GROUPS), str(a, 2)) == null)
                    throw new Fail(55);   // ObjectNotFound
                Set<String> groups = store.camIds.get(str(a, 1));
                if (groups == null)
                    store.camIds.put(str(a, 1), groups = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER));
                groups.add(str(a, 2));
                return true;
            }
            case 459: {
                Set<String> groups = store.camIds.get(str(a, 1));
                if (groups == null || !groups.remove(str(a, 2)))
                    throw new Fail(261);   // GroupAssociationNotFound
                return true;
            }
            case 460:
                if (store.camIds.remove(str(a, 1)) == null)
                    throw new Fail(261);
                return true;
            case 461: {
                List<Object> ids = new ArrayList<Object>();
                for (Map.Entry<String, Set<String>> e : store.camIds.entrySet())
                    if (e.getValue().contains(str(a, 1)))
                        ids.add(e.getKey());
                return ids;
            }
            case 462: {
                Set<String> groups = store.camIds.get(str(a, 1));
                return groups == null ? new ArrayList<Object>() : new ArrayList<Object>(groups);
            }
            default: return super.more(code, a);
        }
    }

    private Object add(int list, int type, String name, int exists) {
        if (Obj.byName(store.server.list(list), name) != null)
            throw new Fail(exists);
        if (name.trim().isEmpty())
            throw new Fail(53);   // ObjectNameIsBlank
        Obj o = store.register(store.server, list, store.create(type, name));
        if (type == 1)
            store.passwords.put(o, Store.encoded(""));
        return true;
    }

    private static Obj clientOf(Object[] a) {
        return obj(a, 0, 1);
    }

    private static Obj group(Object[] a, int i) {
        return obj(a, i, 2);
    }

    /** A group's right on an object (ADMIN has admin rights); a client's is its groups' highest. */
    int right(Obj o, Obj who) {
        if (who.type == 1) {
            int best = NONE;
            for (Obj g : who.list(Store.CLIENT_GROUPS))
                best = Math.max(best, right(o, g));
            return best;
        }
        if (who.name.equalsIgnoreCase("ADMIN"))
            return ADMIN;
        Integer r = o.rights.get(who);
        return r == null ? NONE : r;
    }

    private Object lock(Obj o, int kind) {
        if (right(o, session.client) < kind)
            throw new Fail(kind == LOCK ? 64 : 66);   // ObjectSecurityNoLockRights, NoReserveRights
        if (o.security != 0 && !o.securityOwner.equalsIgnoreCase(session.clientName()))
            throw new Fail(62);   // ObjectSecurityIsLocked
        o.security = kind;
        o.securityOwner = session.clientName();
        return true;
    }

    private Object unlock(Obj o, int kind) {
        boolean owner = o.securityOwner.equalsIgnoreCase(session.clientName());
        if (o.security != 0 && !owner && right(o, session.client) < ADMIN)
            throw new Fail(62);
        if (o.security == kind || o.security == 0) {
            o.security = 0;
            o.securityOwner = "";
        }
        return true;
    }

    /** A client's policy for a capability: the value its groups have, GRANT before DENY. */
    private Object policy(Obj client, String capability) {
        String found = null;
        for (Obj g : client.list(Store.CLIENT_GROUPS)) {
            String v = g.capabilities.get(capability);
            if (v != null && (found == null || v.equalsIgnoreCase("GRANT")))
                found = v;
        }
        if (found == null)
            throw new Fail(218);   // InvalidCapabilityPolicy
        return found;
    }

    /** [feature, value] pairs: each capability set on a group, with the number of groups that have it. */
    private Object features() {
        TreeSet<String> names = new TreeSet<String>();
        for (Obj g : store.server.list(Store.GROUPS))
            names.addAll(g.capabilities.keySet());
        List<Object> r = new ArrayList<Object>();
        for (String n : names)
            r.add(list(n, ((List<?>) permissions(n)).size()));
        return r;
    }

    /** [group, value] pairs of one capability. */
    private Object permissions(String capability) {
        List<Object> r = new ArrayList<Object>();
        for (Obj g : store.server.list(Store.GROUPS))
            if (g.capabilities.containsKey(capability))
                r.add(list(g.name, g.capabilities.get(capability)));
        return r;
    }

    @Override
    Object typeProperty(Obj o, int p) {
        if (o.type == 1 && p == 61)
            return store.passwords.get(o);
        return super.typeProperty(o, p);
    }

    @Override
    void copied(Obj from, Obj to) {
        to.copyLists(from);
        to.rights.putAll(from.rights);
        to.capabilities.putAll(from.capabilities);
        if (store.passwords.containsKey(from))
            store.passwords.put(to, store.passwords.get(from));
        super.copied(from, to);
    }
}
