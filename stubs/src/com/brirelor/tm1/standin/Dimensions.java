// Stand-in server (stubs/): dimensions, their elements (simple, consolidated, string) with
// weighted components, attributes, and subsets of a dimension's elements.
package com.brirelor.tm1.standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Dimensions extends Security {
    static final int ELEMENTS = 152, SUBSETS = 154, CUBES_USING = 155, COMPONENTS = 184, PARENTS = 185,
            ATTRIBUTES = 1, SUBSET_ELEMENTS = 270;
    static final int SIMPLE = 21, CONSOLIDATED = 22, STRING = 23;

    Dimensions(Session session) {
        super(session);
    }

    @Override
    Object more(int code, Object[] a) {
        switch (code) {
            case 64: return store.create(4, "");
            case 65: return insertElement(dimension(a, 0), a[1], str(a, 2), integer(a, 3));
            case 66: return deleteElement(element(a, 0));
            case 67: return addComponent(element(a, 0), element(a, 1), number(a, 2));
            case 68: {
                Obj parent = element(a, 0), child = element(a, 1);
                if (!parent.list(COMPONENTS).remove(child))
                    throw new Fail(25);   // DimensionElementComponentDoesNotExist
                weights(parent).remove(child);
                parent.parent.changed();
                return true;
            }
            case 69: {
                Double w = weights(element(a, 0)).get(element(a, 1));
                if (w == null)
                    throw new Fail(25);
                return w;
            }
            case 70: return check(dimension(a, 0));
            case 71: {
                Obj dim = dimension(a, 0);
                copyElements(dimension(a, 1), dim);
                dim.changed();
                return dim;
            }
            case 302: return roots(dimension(a, 0));
            case 457: {
                Obj dim = dimension(a, 0);
                if (dim.props.containsKey(-2))
                    throw new Fail(254);   // CannotCreateAlternateHierarchyFromAlternateHierarchy
                Obj alternate = store.create(4, dim.name);
                copyElements(dim, alternate);
                alternate.props.put(-2, dim);
                return alternate;
            }
            case 467: return caption(element(a, 0));
            case 53: return insertAttribute(obj(a, 0), a[1], str(a, 2), a[3]);
            case 54: {
                Obj dim = owner(obj(a, 0)), attr = obj(a, 1);
                if (!dim.list(ATTRIBUTES).remove(attr))
                    throw new Fail(36);   // ObjectAttributeNotDefined
                return true;
            }
            case 55: {
                Obj o = obj(a, 0), attr = attribute(o, a[1]);
                Object v = values(o).get(attr);
                return v != null ? v : attr.props.get(30).equals(26) ? (Object) 0.0 : "";
            }
            case 56: {
                Obj o = obj(a, 0), attr = attribute(o, a[1]);
                boolean numeric = attr.props.get(30).equals(26);
                if (numeric != a[2] instanceof Number)
                    throw new Fail(37);   // ObjectAttributeInvalidType
                values(o).put(attr, a[2]);
                o.changed();
                return true;
            }
            default: return subsets(code, a);
        }
    }

    // ---- dimensions and elements ----

    static Obj dimension(Object[] a, int i) {
        return obj(a, i, 4);
    }

    static Obj element(Object[] a, int i) {
        return obj(a, i, 20);
    }

    static double number(Object[] a, int i) {
        if (!(a[i] instanceof Number))
            throw new Fail(91);   // SystemParameterTypeInvalid
        return ((Number) a[i]).doubleValue();
    }

    Map<Obj, Double> weights(Obj parent) {
        return Store.get(store.weights, parent, new HashMap<Obj, Double>());
    }

    Map<Obj, Object> values(Obj o) {
        return Store.get(store.values, o, new HashMap<Obj, Object>());
    }

    private Obj insertElement(Obj dim, Object parent, String name, int type) {
        if (name.trim().isEmpty())
            throw new Fail(53);   // ObjectNameIsBlank
        if (Obj.byName(dim.list(ELEMENTS), name) != null)
            throw new Fail(23);   // DimensionElementAlreadyExists
        if (type != SIMPLE && type != CONSOLIDATED && type != STRING)
            throw new Fail(186);  // ObjectTypeInvalid
        writable(dim);
        Obj e = store.create(20, name);
        e.props.put(183, type);
        store.register(dim, ELEMENTS, e);
        if (parent instanceof Obj && ((Obj) parent).type == 20)
            addComponent((Obj) parent, e, 1.0);
        return e;
    }

    private Object addComponent(Obj parent, Obj child, double weight) {
        if (!parent.props.get(183).equals(CONSOLIDATED))
            throw new Fail(28);   // DimensionElementNotConsolidated
        if (parent.list(COMPONENTS).contains(child))
            throw new Fail(24);   // DimensionElementComponentAlreadyExists
        if (parent == child || descendants(child).contains(parent))
            throw new Fail(29);   // DimensionHasCircularReferences
        parent.list(COMPONENTS).add(child);
        weights(parent).put(child, weight);
        parent.parent.changed();
        return true;
    }

    private Object deleteElement(Obj e) {
        Obj dim = e.parent;
        writable(dim);
        for (Obj other : dim.list(ELEMENTS)) {
            other.list(COMPONENTS).remove(e);
            weights(other).remove(e);
        }
        unlink(e);
        store.forget(e);
        dim.changed();
        return true;
    }

    static Set<Obj> descendants(Obj e) {
        Set<Obj> all = new LinkedHashSet<Obj>();
        for (Obj c : e.list(COMPONENTS))
            if (all.add(c))
                all.addAll(descendants(c));
        return all;
    }

    static List<Obj> parents(Obj e) {
        List<Obj> l = new ArrayList<Obj>();
        if (e.parent != null)
            for (Obj o : e.parent.list(ELEMENTS))
                if (o.list(COMPONENTS).contains(e))
                    l.add(o);
        return l;
    }

    /** Leaves are level 0; a consolidation is one above its highest component. */
    static int level(Obj e) {
        int level = 0;
        for (Obj c : e.list(COMPONENTS))
            level = Math.max(level, level(c) + 1);
        return level;
    }

    static List<Object> roots(Obj dim) {
        List<Object> r = new ArrayList<Object>();
        for (Obj e : dim.list(ELEMENTS))
            if (parents(e).isEmpty())
                r.add(e);
        return r;
    }

    private Object check(Obj dim) {
        if (dim.list(ELEMENTS).isEmpty())
            throw new Fail(30);   // DimensionHasNoElements
        for (Obj e : dim.list(ELEMENTS))
            if (descendants(e).contains(e))
                throw new Fail(29);
        dim.props.put(-1, true);   // checked
        return true;
    }

    /** Makes to's elements, components, weights and attributes a copy of from's. */
    void copyElements(Obj from, Obj to) {
        for (Obj e : new ArrayList<Obj>(to.list(ELEMENTS)))
            store.forget(e);
        to.list(ELEMENTS).clear();
        to.list(ATTRIBUTES).clear();
        to.list(ATTRIBUTES).addAll(from.list(ATTRIBUTES));
        Map<Obj, Obj> copies = new HashMap<Obj, Obj>();
        for (Obj e : from.list(ELEMENTS)) {
            Obj c = store.create(20, e.name);
            c.props.putAll(e.props);
            values(c).putAll(values(e));
            store.register(to, ELEMENTS, c);
            copies.put(e, c);
        }
        for (Obj e : from.list(ELEMENTS))
            for (Obj child : e.list(COMPONENTS)) {
                copies.get(e).list(COMPONENTS).add(copies.get(child));
                weights(copies.get(e)).put(copies.get(child), weights(e).get(child));
            }
    }

    @Override
    void copied(Obj from, Obj to) {
        if (from.type == 4) {
            copyElements(from, to);
            to.props.remove(-4);   // the copy makes its own default hierarchy
        } else if (from.type == 7)
            to.list(SUBSET_ELEMENTS).addAll(from.list(SUBSET_ELEMENTS));
        else
            super.copied(from, to);
    }

    @Override
    void registered(Obj o) {
        if (o.type == 4 && !Boolean.TRUE.equals(o.props.get(-1)) && !o.list(ELEMENTS).isEmpty())
            check(o);
        super.registered(o);
    }

    /** An element's Caption attribute, or its name. */
    Object caption(Obj e) {
        Obj caption = Obj.byName(e.parent.list(ATTRIBUTES), "Caption");
        Object v = caption == null ? null : values(e).get(caption);
        return v == null ? e.name : v;
    }

    /** A user-defined consolidation of a subset's elements (minor index -1, see TM1Element.isUDC). */
    private Obj udc(Obj s) {
        Obj e = store.create(20, "}UDC_" + (s.name.isEmpty() ? s.id : s.name));
        e.udc = true;
        e.parent = s.parent;
        e.props.put(183, CONSOLIDATED);
        for (Obj c : s.list(SUBSET_ELEMENTS))
            if (!e.list(COMPONENTS).contains(c)) {
                e.list(COMPONENTS).add(c);
                weights(e).put(c, 1.0);
            }
        return e;
    }

    @Override
    Obj register(Obj container, Obj o, String name, boolean isPrivate) {
        if (o.type == 4 && o.props.containsKey(-2))   // an alternate hierarchy: a named hierarchy of its dimension
            return super.register((Obj) o.props.get(-2), o, name, isPrivate);
        return super.register(container, o, name, isPrivate);
    }

    @Override
    int listFor(Obj container, Obj o) {
        return o.type == 4 && container.type == 4 ? 168 : super.listFor(container, o);
    }

    // ---- attributes ----

    /** Attributes belong to a dimension; its elements share them. */
    static Obj owner(Obj o) {
        return o.type == 20 ? o.parent : o;
    }

    private Object insertAttribute(Obj target, Object before, String name, Object type) {
        Obj dim = owner(target);
        if (Obj.byName(dim.list(ATTRIBUTES), name) != null)
            throw new Fail(52);   // ObjectNameExists
        int t = type instanceof Number ? ((Number) type).intValue() : 25;
        if (t != 24 && t != 25 && t != 26)
            throw new Fail(37);   // ObjectAttributeInvalidType
        Obj attr = store.create(18, name);
        attr.props.put(30, t);
        attr.parent = dim;
        attr.reg = Obj.PUBLIC;
        attr.list = ATTRIBUTES;
        List<Obj> l = dim.list(ATTRIBUTES);
        int at = before instanceof Obj ? l.indexOf(before) : -1;
        l.add(at < 0 ? l.size() : at, attr);
        dim.changed();
        return true;
    }

    private static Obj attribute(Obj o, Object a) {
        if (!(a instanceof Obj) || !owner(o).list(ATTRIBUTES).contains(a))
            throw new Fail(36);   // ObjectAttributeNotDefined
        return (Obj) a;
    }

    // ---- properties and computed lists ----

    @Override
    Object typeProperty(Obj o, int p) {
        if (o.type == 4) {
            switch (p) {
                case 153: {
                    int levels = 0;
                    for (Obj e : o.list(ELEMENTS))
                        levels = Math.max(levels, level(e) + 1);
                    return levels;
                }
                case 157: {
                    int width = 0;
                    for (Obj e : o.list(ELEMENTS))
                        width = Math.max(width, e.name.length());
                    return width;
                }
                case 158: {
                    List<Object> roots = roots(o);
                    if (roots.isEmpty())
                        throw new Fail(30);
                    return roots.get(0);
                }
            }
        } else if (o.type == 20) {
            switch (p) {
                case 180: return o.udc ? 0 : o.parent.list(ELEMENTS).indexOf(o) + 1;
                case 181: return level(o);
            }
        } else if (o.type == 7) {
            switch (p) {
                case 274: return o.props.containsKey(274) ? o.props.get(274) : "";
                case 275: return o.props.containsKey(275) ? o.props.get(275) : "";
                case 281: return o.props.containsKey(281) ? o.props.get(281) : false;
                case 277: return udc(o);
            }
        } else if (o.type == 28 || o.type == 29 || o.type == 30) {
            Obj dim = o.type == 28 ? o.parent : o.parent.parent;
            if (dim.type == 4 && dim.props.get(-4) == (o.type == 28 ? o : o.parent))
                hierarchy(dim);
            if (o.type == 28 && (p == DEFAULT_MEMBER || p == ALL_MEMBER) && !o.props.containsKey(p))
                throw new Fail(30);   // DimensionHasNoElements
            if (o.type == 30 && p == 510 && !o.props.containsKey(510))
                throw new Fail(108);   // HierarchyMemberHasNoParent
            if (o.type == 30 && p == 517)
                return caption((Obj) o.props.get(512));
        }
        return super.typeProperty(o, p);
    }

    @Override
    List<Obj> list(Obj o, int n) {
        if (o.type == 20 && n == PARENTS)
            return parents(o);
        if (o.type == 20 && n == ATTRIBUTES)
            return o.parent.list(ATTRIBUTES);
        if (o.type == 7 && n == SUBSET_ELEMENTS)
            return new ArrayList<Obj>(o.list(n));
        if (o.type == 4 && n == 160) {
            List<Obj> l = new ArrayList<Obj>();
            l.add(hierarchy(o));
            l.addAll(o.list(n));
            return l;
        }
        if ((o.type == 28 || o.type == 29) && o.parent != null && o.parent.type != 3) {
            Obj dim = o.type == 28 ? o.parent : o.parent.parent;
            if (dim != null && dim.type == 4 && dim.props.get(-4) == (o.type == 28 ? o : o.parent))
                hierarchy(dim);
        }
        return super.list(o, n);
    }

    // ---- subsets: an ordered list of a dimension's elements, with a selection ----

    static Obj subset(Object[] a, int i) {
        return obj(a, i, 7);
    }

    Set<Integer> selection(Obj s) {
        return Store.get(store.selection, s, new java.util.TreeSet<Integer>());
    }

    Object subsets(int code, Object[] a) {
        switch (code) {
            case 79: {
                Obj s = store.create(7, "");
                s.parent = dimension(a, 0);
                return s;
            }
            case 81: {
                Obj s = subset(a, 0);
                editable(s);
                s.list(SUBSET_ELEMENTS).clear();
                s.list(SUBSET_ELEMENTS).addAll(s.parent.list(ELEMENTS));
                return true;
            }
            case 82: return insert(subset(a, 0), subset(a, 1).list(SUBSET_ELEMENTS), integer(a, 2));
            case 83: return insert(subset(a, 0), Collections.singletonList(element(a, 1)), integer(a, 2));
            case 84: selection(subset(a, 0)).clear(); return true;
            case 85: case 86: case 87: return select(subset(a, 0), code, a[1], bool(a, 2));
            case 91: case 92: {
                Obj s = subset(a, 0);
                editable(s);
                Set<Integer> sel = selection(s);
                List<Obj> kept = new ArrayList<Obj>();
                for (int i = 0; i < s.list(SUBSET_ELEMENTS).size(); i++)
                    if (sel.contains(i) == (code == 91))
                        kept.add(s.list(SUBSET_ELEMENTS).get(i));
                s.list(SUBSET_ELEMENTS).clear();
                s.list(SUBSET_ELEMENTS).addAll(kept);
                sel.clear();
                return true;
            }
            case 93: case 94: case 212: {
                Obj s = subset(a, 0);
                editable(s);
                List<Obj> l = s.list(SUBSET_ELEMENTS);
                List<Obj> out = new ArrayList<Obj>();
                for (int i = 0; i < l.size(); i++) {
                    if (code == 94 && selection(s).contains(i))
                        out.addAll(parents(l.get(i)));
                    out.add(l.get(i));
                    if (code != 94 && selection(s).contains(i))
                        out.addAll(code == 93 ? l.get(i).list(COMPONENTS) : new ArrayList<Obj>(descendants(l.get(i))));
                }
                l.clear();
                l.addAll(out);
                selection(s).clear();
                return true;
            }
            case 95: {
                final boolean ascending = !(a[1] instanceof Boolean) || (Boolean) a[1];
                sort(subset(a, 0), new Comparator<Obj>() {
                    public int compare(Obj x, Obj y) {
                        int c = x.name.compareToIgnoreCase(y.name);
                        return ascending ? c : -c;
                    }
                });
                return true;
            }
            case 96: {
                final Obj s = subset(a, 0);
                sort(s, new Comparator<Obj>() {
                    public int compare(Obj x, Obj y) {
                        return s.parent.list(ELEMENTS).indexOf(x) - s.parent.list(ELEMENTS).indexOf(y);
                    }
                });
                return true;
            }
            case 98: {
                Obj s = subset(a, 0);
                editable(s);
                s.list(SUBSET_ELEMENTS).removeAll(subset(a, 1).list(SUBSET_ELEMENTS));
                selection(s).clear();
                return true;
            }
            case 99: return display(subset(a, 0), integer(a, 1));
            case 275: {
                Obj s = subset(a, 0);
                Obj e = Obj.byName(s.list(SUBSET_ELEMENTS), str(a, 1));
                if (e == null)
                    throw new Fail(27);   // DimensionElementDoesNotExist
                return s.list(SUBSET_ELEMENTS).indexOf(e) + 1;
            }
            case 303: {
                Obj s = subset(a, 0);
                List<Object> r = new ArrayList<Object>();
                for (Obj e : s.list(SUBSET_ELEMENTS)) {
                    boolean root = true;
                    for (Obj p : parents(e))
                        root &= !s.list(SUBSET_ELEMENTS).contains(p);
                    if (root)
                        r.add(e);
                }
                return r;
            }
            case 88: case 89: return selectByAttribute(subset(a, 0), code, a);
            case 90: case 103: {
                Obj s = subset(a, 0);
                List<Obj> l = s.list(SUBSET_ELEMENTS);
                Set<Integer> sel = selection(s);
                if (code == 90 && !bool(a, 2))
                    sel.clear();
                List<Obj> kept = new ArrayList<Obj>();
                for (int i = 0; i < l.size(); i++) {
                    boolean allowed = right(l.get(i), session.client) >= integer(a, 1);
                    if (code == 90 && allowed)
                        sel.add(i);
                    if (allowed)
                        kept.add(l.get(i));
                }
                if (code == 103) {
                    editable(s);
                    l.retainAll(kept);
                    sel.clear();
                }
                return true;
            }
            case 97: {
                final List<Obj> order = new ArrayList<Obj>();
                Obj s = subset(a, 0);
                for (Object root : roots(s.parent)) {
                    order.add((Obj) root);
                    order.addAll(descendants((Obj) root));
                }
                sort(s, new Comparator<Obj>() {
                    public int compare(Obj x, Obj y) {
                        return order.indexOf(x) - order.indexOf(y);
                    }
                });
                return true;
            }
            case 207: {
                Obj s = subset(a, 0);
                editable(s);
                List<Obj> l = s.list(SUBSET_ELEMENTS);
                List<Obj> out = new ArrayList<Obj>();
                int under = -1;
                for (int i = 0; i < l.size(); i++) {
                    int d = depth(l, i);
                    if (under >= 0 && d > under)
                        continue;
                    under = selection(s).contains(i) ? d : -1;
                    out.add(l.get(i));
                }
                l.clear();
                l.addAll(out);
                selection(s).clear();
                return true;
            }
            case 194: {
                Obj basis = subset(a, 0), s = subset(a, 1);
                s.list(SUBSET_ELEMENTS).clear();
                s.list(SUBSET_ELEMENTS).addAll(basis.list(SUBSET_ELEMENTS));
                return true;
            }
            case 80: {
                Obj s = store.create(7, "");
                evaluate(s, str(a, 1));
                return s;
            }
            case 100: {
                List<Obj> l = subset(a, 0).list(SUBSET_ELEMENTS);
                int i = integer(a, 1) - 1;
                if (i < 0 || i >= l.size())
                    throw new Fail(44);
                Obj p = shownParent(l, i);
                return p == null ? 0 : l.subList(0, i).lastIndexOf(p) + 1;
            }
            case 101: {
                List<Obj> l = subset(a, 0).list(SUBSET_ELEMENTS);
                int i = integer(a, 1) - 1, last = 0;
                if (i < 0 || i >= l.size())
                    throw new Fail(44);
                for (int j = i + 1; j < l.size() && depth(l, j) > depth(l, i); j++)
                    if (shownParent(l, j) == l.get(i))
                        last = j + 1;
                return last;
            }
            case 292: {
                List<Obj> l = subset(a, 0).list(SUBSET_ELEMENTS);
                for (int i = Math.max(0, integer(a, 2) - 1); i < l.size(); i++)
                    if (matches(l.get(i).name, str(a, 1)))
                        return i + 1;
                return 0;
            }
            case 102: {
                Obj s = subset(a, 0);
                s.list(SUBSET_ELEMENTS).clear();
                s.list(SUBSET_ELEMENTS).addAll(subset(a, 1).list(SUBSET_ELEMENTS));
                selection(s).clear();
                return s;
            }
            case 340: {
                Obj s = subset(a, 0);
                List<Obj> l = s.list(SUBSET_ELEMENTS);
                List<Object> r = new ArrayList<Object>();
                for (int i = integer(a, 1); i < integer(a, 1) + integer(a, 2) && i <= l.size(); i++)
                    if (i >= 1)
                        r.add(l.get(i - 1));
                return r;
            }
            case 224: {
                Obj s = subset(a, 0);
                if (s.list(SUBSET_ELEMENTS).isEmpty() && !s.props.containsKey(275))
                    throw new Fail(51);   // ObjectListIsEmpty
                return s;
            }
            default: return super.more(code, a);
        }
    }

    /** The parent of element i of a subset that stands before it, if any. */
    private static Obj shownParent(List<Obj> l, int i) {
        for (int j = i - 1; j >= 0; j--)
            if (l.get(j).list(COMPONENTS).contains(l.get(i)))
                return l.get(j);
        return null;
    }

    private static int depth(List<Obj> l, int i) {
        Obj p = shownParent(l, i);
        return p == null ? 0 : 1 + depth(l, l.subList(0, i).lastIndexOf(p));
    }

    /**
     * The display bytes TM1Subset's decoders read: depth + 1, 3 plus or 2 minus, 2 tee or 3 ell,
     * the weight to its shown parent as an 8-byte real, the selection flag, then a line flag for each
     * level above it: 1 where the shown ancestor at that level has a later sibling.
     */
    private byte[] display(Obj s, int index) {
        List<Obj> l = s.list(SUBSET_ELEMENTS);
        if (index < 1 || index > l.size())
            throw new Fail(44);
        int i = index - 1;
        Obj e = l.get(i), parent = shownParent(l, i);
        int depth = depth(l, i);
        byte[] b = new byte[12 + depth];
        b[0] = (byte) (depth + 1);
        if (!e.list(COMPONENTS).isEmpty())
            b[1] = (byte) (i + 1 < l.size() && e.list(COMPONENTS).contains(l.get(i + 1)) ? 2 : 3);
        if (parent != null)
            b[2] = (byte) (laterSibling(l, i) ? 2 : 3);
        long w = Double.doubleToLongBits(parent == null ? 1.0 : weights(parent).get(e));
        for (int k = 0; k < 8; k++)
            b[3 + k] = (byte) (w >>> (56 - 8 * k));
        b[11] = (byte) (selection(s).contains(i) ? 1 : 0);
        for (int k = i, n = depth; n > 0; n--) {   // line n: the shown ancestor at depth n - 1
            k = l.subList(0, k).lastIndexOf(shownParent(l, k));
            b[11 + n] = (byte) (laterSibling(l, k) ? 1 : 0);
        }
        return b;
    }

    /** Whether a later element shows under the same parent (or as a root) before that parent's part ends. */
    private static boolean laterSibling(List<Obj> l, int i) {
        int depth = depth(l, i);
        Obj parent = shownParent(l, i);
        boolean later = false;
        for (int j = i + 1; j < l.size() && depth(l, j) >= depth; j++)
            later |= shownParent(l, j) == parent;
        return later;
    }

    /** An expression subset takes its elements from its expression only. */
    static void editable(Obj s) {
        if (s.props.containsKey(275) && !"".equals(s.props.get(275)))
            throw new Fail(129);   // SubsetDefinedByExpression
    }

    private Object insert(Obj s, List<Obj> elements, int position) {
        editable(s);
        List<Obj> l = s.list(SUBSET_ELEMENTS);
        int at = position < 1 || position > l.size() ? l.size() : position - 1;
        l.addAll(at, elements);
        selection(s).clear();
        s.changed();
        return true;
    }

    private Object select(Obj s, int code, Object key, boolean add) {
        Set<Integer> sel = selection(s);
        if (!add)
            sel.clear();
        List<Obj> l = s.list(SUBSET_ELEMENTS);
        for (int i = 0; i < l.size(); i++) {
            Obj e = l.get(i);
            if (code == 85 && ((Number) key).intValue() == i + 1
                    || code == 86 && ((Number) key).intValue() == level(e)
                    || code == 87 && matches(e.name, String.valueOf(key)))
                sel.add(i);
        }
        return true;
    }

    /** A name against a pattern with * and ? wildcards, case ignored. */
    static boolean matches(String name, String pattern) {
        return name.toLowerCase().matches(pattern.toLowerCase().replace(".", "\\.").replace("?", ".").replace("*", ".*"));
    }

    private void sort(Obj s, Comparator<Obj> order) {
        editable(s);
        Collections.sort(s.list(SUBSET_ELEMENTS), order);
        selection(s).clear();
    }

    // ---- attribute selections ----

    /** selectByQuery (88) and selectByAttribute (89): elements whose attribute compares true. */
    private Object selectByAttribute(Obj s, int code, Object[] a) {
        Obj attr;
        Object op, value;
        boolean add = false;
        if (code == 88) {
            attr = Obj.byName(owner(obj(a, 1)).list(ATTRIBUTES), str(a, 2));
            op = a[3];
            value = a[4];
        } else {
            attr = obj(a, 1);
            op = a[2];
            value = a[3];
            if (value instanceof Boolean) {   // the boolean form: the operand is the value, compared equal
                add = (Boolean) value;
                value = op;
                op = "=";
            }
        }
        if (attr == null || !owner(s.parent).list(ATTRIBUTES).contains(attr))
            throw new Fail(36);   // ObjectAttributeNotDefined
        Set<Integer> sel = selection(s);
        if (!add)
            sel.clear();
        List<Obj> l = s.list(SUBSET_ELEMENTS);
        for (int i = 0; i < l.size(); i++) {
            Object v = values(l.get(i)).get(attr);
            if (v != null && compare(v, String.valueOf(op).trim(), value))
                sel.add(i);
        }
        return true;
    }

    static boolean compare(Object v, String op, Object to) {
        int c;
        if (v instanceof Number && to instanceof Number)
            c = Double.compare(((Number) v).doubleValue(), ((Number) to).doubleValue());
        else
            c = String.valueOf(v).compareToIgnoreCase(String.valueOf(to));
        if (op.equals("<")) return c < 0;
        if (op.equals("<=")) return c <= 0;
        if (op.equals(">")) return c > 0;
        if (op.equals(">=")) return c >= 0;
        if (op.equals("<>") || op.equals("!=")) return c != 0;
        if (op.equals("=") || op.equals("==")) return c == 0;
        throw new Fail(90);   // SystemValueInvalid
    }

    // ---- expressions: {[dim].[elem], ...}, [dim].Members, [dim].[elem].Children ----

    /** Reads a set expression into the elements it names, in order. */
    List<Obj> members(String expression) {
        String e = expression.trim();
        if (e.isEmpty())
            throw new Fail(107);   // ViewExpressionEmpty
        if (e.startsWith("{") && e.endsWith("}"))
            e = e.substring(1, e.length() - 1).trim();
        List<Obj> r = new ArrayList<Obj>();
        if (e.isEmpty())
            return r;
        for (String item : splitTop(e, ','))
            r.addAll(member(item.trim()));
        return r;
    }

    /** Splits at a separator outside brackets, braces and parentheses. */
    static List<String> splitTop(String text, char separator) {
        List<String> parts = new ArrayList<String>();
        int depth = 0, from = 0;
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '[' && !quoted) quoted = true;
            else if (c == ']' && quoted) quoted = false;
            else if (!quoted && (c == '{' || c == '(')) depth++;
            else if (!quoted && (c == '}' || c == ')')) depth--;
            else if (!quoted && depth == 0 && c == separator) {
                parts.add(text.substring(from, i));
                from = i + 1;
            }
        }
        parts.add(text.substring(from));
        return parts;
    }

    /** The names of a dotted member path: [a].[b].Children gives a, b, Children. */
    static List<String> path(String item) {
        List<String> names = new ArrayList<String>();
        for (String part : splitTop(item, '.')) {
            String p = part.trim();
            if (p.startsWith("[") && p.endsWith("]"))
                p = p.substring(1, p.length() - 1);
            if (p.isEmpty())
                throw new Fail(90);   // SystemValueInvalid
            names.add(p);
        }
        return names;
    }

    Obj dimensionNamed(String name) {
        Obj dim = Obj.byName(store.server.list(Store.DIMENSIONS), name);
        if (dim == null)
            throw new Fail(55);   // ObjectNotFound
        return dim;
    }

    /**
     * Each item in this stub may only be TM1SUBSETALL(dim), [dim].Members, [dim].[elem] or
     * [dim].[elem].Children, and any other form fails, unlike the real server, which evaluates
     * full MDX set expressions with functions such as filters and descendants.
     */
    private List<Obj> member(String item) {
        if (item.toUpperCase().startsWith("TM1SUBSETALL(") && item.endsWith(")"))
            item = item.substring(13, item.length() - 1).trim() + ".Members";
        List<String> p = path(item);
        Obj dim = dimensionNamed(p.get(0));
        if (p.size() == 2 && p.get(1).equalsIgnoreCase("Members"))
            return new ArrayList<Obj>(dim.list(ELEMENTS));
        if (p.size() < 2 || p.size() > 3)
            throw new Fail(90);
        Obj e = Obj.byName(dim.list(ELEMENTS), p.get(1));
        if (e == null)
            throw new Fail(27);   // DimensionElementDoesNotExist
        if (p.size() == 3) {
            if (!p.get(2).equalsIgnoreCase("Children"))
                throw new Fail(90);
            return new ArrayList<Obj>(e.list(COMPONENTS));
        }
        return new ArrayList<Obj>(java.util.Collections.singletonList(e));
    }

    /** Gives an expression subset its expression, dimension and elements. */
    void evaluate(Obj s, String expression) {
        List<Obj> elements = members(expression);
        Obj dim = elements.isEmpty() ? null : elements.get(0).parent;
        for (Obj e : elements)
            if (e.parent != dim)
                throw new Fail(47);   // ObjectIncompatibleTypes: one dimension a subset
        if (dim == null && s.parent == null)
            throw new Fail(51);   // ObjectListIsEmpty
        if (dim != null && s.parent != null && s.parent != dim)
            throw new Fail(47);
        if (dim != null)
            s.parent = dim;
        s.list(SUBSET_ELEMENTS).clear();
        s.list(SUBSET_ELEMENTS).addAll(elements);
        selection(s).clear();
        s.props.put(275, expression);
    }

    @Override
    Object setProperty(Obj o, int p, Object v) {
        if (o.type == 7 && p == 275) {
            writable(o);
            if ("".equals(v)) {
                o.props.remove(275);
                return true;
            }
            evaluate(o, String.valueOf(v));
            o.changed();
            return true;
        }
        if (o.type == 7 && p == 274 && !"".equals(v)) {
            Obj alias = Obj.byName(o.parent.list(ATTRIBUTES), String.valueOf(v));
            if (alias == null || !alias.props.get(30).equals(24))
                throw new Fail(177);   // SubsetAliasNameNotDefined
        }
        return super.setProperty(o, p, v);
    }

    // ---- hierarchies: one default hierarchy a dimension, its levels and members ----

    static final int LEVELS = 501, DEFAULT_MEMBER = 502, ALL_MEMBER = 503, LEVEL_MEMBERS = 505,
            MEMBERS = 507, CHILD_MEMBERS = 511;

    /** The dimension's default hierarchy, made anew when the dimension has changed. */
    Obj hierarchy(Obj dim) {
        Obj h = (Obj) dim.props.get(-4);
        if (h != null && Integer.valueOf(dim.version).equals(h.props.get(-3)))
            return h;
        if (h == null) {
            h = store.create(28, dim.name);
            h.parent = dim;
            h.reg = Obj.PUBLIC;
            h.list = 160;
            dim.props.put(-4, h);
        }
        h.name = dim.name;
        h.props.put(-3, dim.version);
        h.list(LEVELS).clear();
        h.list(MEMBERS).clear();
        Map<Obj, Obj> memberOf = new HashMap<Obj, Obj>();
        for (Obj e : dim.list(ELEMENTS)) {
            Obj m = store.create(30, e.name);
            m.parent = h;
            m.reg = Obj.PUBLIC;
            m.list = MEMBERS;
            m.props.put(512, e);
            m.props.put(518, "[" + dim.name + "].[" + e.name + "]");
            h.list(MEMBERS).add(m);
            memberOf.put(e, m);
        }
        for (Obj e : dim.list(ELEMENTS)) {
            int level = level(e);
            while (h.list(LEVELS).size() <= level) {
                Obj l = store.create(29, "Level" + h.list(LEVELS).size());
                l.parent = h;
                l.reg = Obj.PUBLIC;
                l.list = LEVELS;
                h.list(LEVELS).add(l);
            }
            Obj m = memberOf.get(e), l = h.list(LEVELS).get(level);
            m.props.put(509, l);
            l.list(LEVEL_MEMBERS).add(m);
            for (Obj c : e.list(COMPONENTS))
                m.list(CHILD_MEMBERS).add(memberOf.get(c));
            List<Obj> parents = parents(e);
            if (!parents.isEmpty())
                m.props.put(510, memberOf.get(parents.get(0)));
        }
        List<Object> roots = roots(dim);
        if (!roots.isEmpty()) {
            h.props.put(DEFAULT_MEMBER, memberOf.get(roots.get(0)));
            h.props.put(ALL_MEMBER, memberOf.get(roots.get(0)));
        }
        return h;
    }
}
