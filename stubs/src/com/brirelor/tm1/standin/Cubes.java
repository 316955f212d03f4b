// Stand-in server (stubs/): cubes over registered dimensions and their cells (a consolidated
// cell is the weighted sum of the leaf cells under it), cube files, spreading, drill tables,
// data reservations, views with their extracts, and rules kept as lines.
package com.brirelor.tm1.standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class Cubes extends Dimensions {
    static final int DIMENSIONS = 330, VIEWS = 334;
    static final int UPDATABLE = 0x80, RULE = 1, CONSOLIDATION = 2;

    Cubes(Session session) {
        super(session);
    }

    @Override
    Object more(int code, Object[] a) {
        switch (code) {
            case 104: return createCube(a[1], 2);
            case 108: return cell(cube(a, 0), path(cube(a, 0), a[1]));
            case 109: return setCell(cube(a, 0), path(cube(a, 0), a[1]), a[2]);
            case 342: {
                final Obj cube = cube(a, 0);
                return forEachPath(cube, list(a, 1), new Answer() {
                    public Object of(List<Obj> p) { return cell(cube, p); }
                });
            }
            case 167: return writeStatus(cube(a, 0), path(cube(a, 0), a[1]));
            case 105: case 106: {
                Obj cube = cube(a, 0);
                @SuppressWarnings("unchecked")
                java.util.Set<String> perspectives = (java.util.Set<String>) cube.props.get(-105);
                if (perspectives == null)
                    cube.props.put(-105, perspectives = new java.util.HashSet<String>());
                String key = names(path(cube, a[1]));
                if (code == 105 && !isConsolidated(path(cube, a[1])))
                    throw new Fail(15);   // CubePerspectiveAllSimpleElements
                if (code == 105 ? !perspectives.add(key) : !perspectives.remove(key))
                    throw new Fail(code == 105 ? 16 : 55);   // CubePerspectiveCreationFailed, ObjectNotFound
                return true;
            }
            case 164: return true;
            case 202: return reorder(cube(a, 0), list(a, 1));
            case 24: return deleteFileOf(obj(a, 0));
            case 25: return loadFile(obj(a, 0));
            case 26: return saveFile(obj(a, 0));
            case 229: return spread(a[1], a[2], a[3]);
            case 231: {
                Obj cube = a[1] instanceof Obj ? (Obj) a[1] : cubeNamed(str(a, 1));
                return leavesUnder(cube, path(cube, a[2])).size();
            }
            case 107: {
                Obj cube = cube(a, 0);
                List<Obj> p = path(cube, a[1]);
                return cube.name + "(" + names(p) + ")=" + value(cell(cube, p));
            }
            case 198: return drillList(cube(a, 0), path(cube(a, 0), a[1]));
            case 397: {
                final Obj cube = cube(a, 0);
                return forEachPath(cube, list(a, 1), new Answer() {
                    public Object of(List<Obj> p) { return drillList(cube, p); }
                });
            }
            case 199: return drillObject(cube(a, 0), path(cube(a, 0), a[1]));
            case 197: {
                Obj drill = obj(a, 0);
                List<Object> rows = Store.get(store.rows, drill, new ArrayList<Object>());
                int size = drill.props.containsKey(633) ? ((Number) drill.props.get(633)).intValue() : 100;
                List<Object> next = new ArrayList<Object>();
                for (Iterator<Object> it = rows.iterator(); it.hasNext() && next.size() < Math.max(1, size); ) {
                    next.add(it.next());
                    it.remove();
                }
                return next;
            }
            case 366: return cubeNamed("}PickList_" + cube(a, 0).name, false) != null;
            case 399: return companion(cube(a, 0), "}PickList_", path(cube(a, 0), a[1]));
            case 449: return cubeNamed("}CellAnnotations_" + cube(a, 0).name, false) != null;
            case 448: {
                final Obj cube = cube(a, 0);
                return forEachPath(cube, list(a, 1), new Answer() {
                    public Object of(List<Obj> p) { return !"".equals(companion(cube, "}CellAnnotations_", p)); }
                });
            }
            case 452: case 456: {
                Obj cube = cube(a, 0);
                List<Object> flags = list(a, code == 452 ? 2 : 1);
                List<Object> dims = new ArrayList<Object>();
                for (int i = 0; i < flags.size() && i < cube.list(DIMENSIONS).size(); i++)
                    if (Boolean.TRUE.equals(flags.get(i)))
                        dims.add(cube.list(DIMENSIONS).get(i));
                companionCube((code == 452 ? "}SecurityOverlayGlobal_" : "}CellSecurity_") + cube.name, dims);
                return true;
            }
            case 453: {
                Obj overlay = cubeNamed("}SecurityOverlayGlobal_" + cube(a, 0).name, false);
                if (overlay == null)
                    throw new Fail(55);
                return delete(overlay, false);
            }
            case 233: {
                Obj cube = cube(a, 0);
                return companionCube("}CellSecurity_" + cube.name, new ArrayList<Object>(cube.list(DIMENSIONS)));
            }
            case 465: {
                Object caption = cube(a, 0).named.get("Caption");
                return caption != null ? caption : cube(a, 0).name;
            }
            case 418: case 419: case 420: case 421: case 422: case 425: return reservation(code, a);
            case 135: return createView(cube(a, 0), str(a, 1), bool(a, 2));
            case 148: return store.create(9, "");
            case 326: {
                Obj cube = cubeNamed(str(a, 2));
                Obj view = Obj.byName(cube.list(VIEWS), str(a, 1));
                if (view == null)
                    view = Obj.byName(cube.privateList(session.clientName(), VIEWS), str(a, 1));
                if (view == null)
                    throw new Fail(55);
                return list(view);
            }
            case 136: return extract(obj(a, 0));
            case 17: {   // the transaction log between the start and stop times (yyyyMMddHHmmss), if given
                session.cursor = new ArrayList<Object>();
                for (List<Object> entry : store.transactions) {
                    String time = (String) entry.get(0);
                    if ((str(a, 2).isEmpty() || time.compareTo(str(a, 2)) >= 0)
                            && (str(a, 3).isEmpty() || time.compareTo(str(a, 3)) <= 0))
                        session.cursor.add(entry);
                }
                return true;
            }
            case 18: return next();
            case 19: session.cursor = null; return true;
            case 137: store.rows.remove(obj(a, 0)); store.forget(obj(a, 0)); return true;
            case 138: {
                List<Object> rows = store.rows.get(obj(a, 0));
                if (rows == null)
                    throw new Fail(42);   // ObjectHandleInvalid
                return rows.isEmpty() ? new ArrayList<Object>() : rows.remove(0);
            }
            case 72: {
                Obj rule = store.create(12, "");
                rule.parent = cube(a, 0);
                return rule;
            }
            case 73: {
                List<Object> lines = lines(obj(a, 0));
                int n = integer(a, 1);
                if (n < 1 || n > lines.size())
                    throw new Fail(74);   // RuleLineNotFound
                return lines.get(n - 1);
            }
            case 74: {
                Obj rule = obj(a, 0);
                List<Object> lines = lines(rule);
                int n = integer(a, 1);
                lines.add(n < 1 || n > lines.size() ? lines.size() : n - 1, str(a, 2));
                rule.props.remove(-1);
                rule.changed();
                return true;
            }
            case 76: return checkRule(obj(a, 0));
            case 77: {
                Obj rule = obj(a, 0), cube = rule.parent;
                if (!Boolean.TRUE.equals(rule.props.get(-1)))
                    throw new Fail(73);   // RuleIsNotChecked
                if (cube.props.get(333) != null && cube.props.get(333) != rule)
                    throw new Fail(71);   // RuleCubeHasRuleAttached
                cube.props.put(333, rule);
                return true;
            }
            case 78: {
                Obj rule = obj(a, 0);
                if (rule.parent.props.get(333) != rule)
                    throw new Fail(55);
                rule.parent.props.remove(333);
                return true;
            }
            default: return super.more(code, a);
        }
    }

    /** The next entry of an open log, an empty array at its end. */
    Object next() {
        if (session.cursor == null)
            throw new Fail(69);   // ProcessErrorLogNotOpened
        return session.cursor.isEmpty() ? new ArrayList<Object>() : session.cursor.remove(0);
    }

    /** An answer for one cell. */
    interface Answer {
        Object of(List<Obj> path);
    }

    /** The answers for an array of cell paths, in order. */
    List<Object> forEachPath(Obj cube, List<Object> paths, Answer answer) {
        List<Object> r = new ArrayList<Object>();
        for (Object p : paths)
            r.add(answer.of(path(cube, p)));
        return r;
    }

    // ---- cubes and cells ----

    static Obj cube(Object[] a, int i) {
        return obj(a, i, 8);
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object[] a, int i) {
        if (!(a[i] instanceof List))
            throw new Fail(91);   // SystemParameterTypeInvalid
        return (List<Object>) a[i];
    }

    Obj cubeNamed(String name) {
        return cubeNamed(name, true);
    }

    Obj cubeNamed(String name, boolean required) {
        Obj cube = Obj.byName(store.server.list(Store.CUBES), name);
        if (cube == null && required)
            throw new Fail(55);   // ObjectNotFound
        return cube;
    }

    private Obj createCube(Object dims, int fewest) {
        if (!(dims instanceof List) || ((List<?>) dims).size() < fewest)
            throw new Fail(14);   // CubeNotEnoughDimensions
        Obj cube = store.create(8, "");
        for (Object d : (List<?>) dims) {
            if (!(d instanceof Obj) || ((Obj) d).type != 4 || ((Obj) d).reg != Obj.PUBLIC)
                throw new Fail(11);   // CubeDimensionInvalid
            cube.list(DIMENSIONS).add((Obj) d);
        }
        cube.props.put(331, true);
        return cube;
    }

    /** A cube made for another cube (pick lists, overlays, cell security), registered at once. */
    private Obj companionCube(String name, List<Object> dims) {
        Obj old = cubeNamed(name, false);
        if (old != null)
            delete(old, false);
        Obj cube = createCube(dims, 1);
        return register(store.server, cube, name, false);
    }

    /** The string a companion cube ("}PickList_", "}CellAnnotations_") holds for a cell. */
    private Object companion(Obj cube, String prefix, List<Obj> path) {
        Obj other = cubeNamed(prefix + cube.name, false);
        if (other == null)
            return "";
        Object v = layer(other).get(path(other, path));
        return v == null ? "" : v;
    }

    /** The elements of a cell path of element names, index numbers or elements. */
    List<Obj> path(Obj cube, Object path) {
        if (!(path instanceof List))
            throw new Fail(91);
        List<?> keys = (List<?>) path;
        List<Obj> dims = cube.list(DIMENSIONS);
        if (keys.size() != dims.size())
            throw new Fail(13);   // CubeNumberOfKeysInvalid
        List<Obj> p = new ArrayList<Obj>();
        for (int i = 0; i < keys.size(); i++) {
            List<Obj> elements = dims.get(i).list(ELEMENTS);
            Object k = keys.get(i);
            Obj e = k instanceof Obj && elements.contains(k) ? (Obj) k
                    : k instanceof Number ? (((Number) k).intValue() >= 1 && ((Number) k).intValue() <= elements.size()
                            ? elements.get(((Number) k).intValue() - 1) : null)
                    : Obj.byName(elements, String.valueOf(k));
            if (e == null)
                throw new Fail(12);   // CubeKeyInvalid
            p.add(e);
        }
        return p;
    }

    static String names(List<Obj> p) {
        StringBuilder b = new StringBuilder();
        for (Obj e : p)
            b.append(b.length() > 0 ? "," : "").append(e.name);
        return b.toString();
    }

    /** The cells the session sees: its sandbox's changes over the base cells. */
    Map<List<Obj>, Object> layer(Obj cube) {
        Map<List<Obj>, Object> base = Store.get(store.cells, cube, new HashMap<List<Obj>, Object>());
        if (session.sandbox == null)
            return base;
        Map<List<Obj>, Object> seen = new HashMap<List<Obj>, Object>(base);
        seen.putAll(Store.get(store.sandboxCells, session.sandbox, new HashMap<Obj, Map<List<Obj>, Object>>())
                .getOrDefault(cube, new HashMap<List<Obj>, Object>()));
        return seen;
    }

    /** Where the session writes cells: its sandbox, or the base. */
    Map<List<Obj>, Object> target(Obj cube) {
        if (session.sandbox == null)
            return Store.get(store.cells, cube, new HashMap<List<Obj>, Object>());
        return Store.get(Store.get(store.sandboxCells, session.sandbox, new HashMap<Obj, Map<List<Obj>, Object>>()),
                cube, new HashMap<List<Obj>, Object>());
    }

    static boolean isString(List<Obj> p) {
        for (Obj e : p)
            if (Integer.valueOf(STRING).equals(e.props.get(183)))
                return true;
        return false;
    }

    static boolean isConsolidated(List<Obj> p) {
        for (Obj e : p)
            if (!e.list(COMPONENTS).isEmpty())
                return true;
        return false;
    }

    /** The leaves under an element with the product of the weights on the way. */
    Map<Obj, Double> expand(Obj e) {
        Map<Obj, Double> r = new HashMap<Obj, Double>();
        if (e.list(COMPONENTS).isEmpty()) {
            r.put(e, 1.0);
            return r;
        }
        for (Obj c : e.list(COMPONENTS)) {
            double w = weights(e).get(c);
            for (Map.Entry<Obj, Double> x : expand(c).entrySet()) {
                Double old = r.get(x.getKey());
                r.put(x.getKey(), (old == null ? 0 : old) + w * x.getValue());
            }
        }
        return r;
    }

    /** A cell's value with its type mask and properties. */
    Wire.Cell cell(Obj cube, List<Obj> p) {
        // Values come only from stored cells and sums of leaves, so a rule attached to the cube
        // never computes a cell here, unlike a TM1 server, where an attached rule derives the
        // values of the cells it covers.
        Map<List<Obj>, Object> cells = layer(cube);
        if (isString(p)) {
            Object v = cells.get(p);
            return new Wire.Cell(v == null ? "" : v, isConsolidated(p) ? 0 : UPDATABLE, 0);
        }
        if (!isConsolidated(p)) {
            Object v = cells.get(p);
            return new Wire.Cell(v == null ? 0.0 : v, UPDATABLE, 0);
        }
        return new Wire.Cell(sum(cells, p), 0, CONSOLIDATION);
    }

    double sum(Map<List<Obj>, Object> cells, List<Obj> p) {
        List<Map<Obj, Double>> under = new ArrayList<Map<Obj, Double>>();
        for (Obj e : p)
            under.add(expand(e));
        double total = 0;
        for (Map.Entry<List<Obj>, Object> c : cells.entrySet()) {
            if (!(c.getValue() instanceof Number))
                continue;
            double w = 1;
            for (int i = 0; i < p.size() && w != 0; i++) {
                Double x = under.get(i).get(c.getKey().get(i));
                w = x == null ? 0 : w * x;
            }
            total += w * ((Number) c.getValue()).doubleValue();
        }
        return total;
    }

    static Object value(Object v) {
        return v instanceof Wire.Cell ? ((Wire.Cell) v).value : v;
    }

    Object setCell(Obj cube, List<Obj> p, Object value) {
        writable(cube);
        if (isConsolidated(p))
            throw new Fail(111);   // UpdateNonLeafCellValueFailed
        int status = (Integer) writeStatus(cube, p);
        if (status != 0)
            throw new Fail(status);
        if (isString(p) != value instanceof String)
            throw new Fail(9);   // CubeCellValueTypeMismatch
        if (value instanceof Number)
            value = ((Number) value).doubleValue();
        Object old = value(cell(cube, p));
        Map<List<Obj>, Object> cells = target(cube);
        cells.put(p, value);
        changed(cube, p, old, value);
        return true;
    }

    /** Records a cell change: the transaction log and the open change set. */
    void changed(Obj cube, List<Obj> p, Object old, Object value) {
        cube.changed();
        if (Boolean.TRUE.equals(cube.props.get(331)))
            store.transactions.add(list(new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()),
                    session.clientName(), cube.name, names(p), old, value));
        if (session.changeSet != null)
            session.changeSet.add(new Object[] { cube, p, old, session.sandbox });
    }

    /** 0 when the client may write the cell, else the CubeCellWriteStatus error that applies. */
    Object writeStatus(Obj cube, List<Obj> p) {
        if (isConsolidated(p))
            return 148;   // CubeCellWriteStatusElementIsConsolidated
        if (cube.security == 5 && !cube.securityOwner.equalsIgnoreCase(session.clientName()))
            return 146;   // CubeCellWriteStatusCubeLocked
        if (cube.security == 4 && !cube.securityOwner.equalsIgnoreCase(session.clientName()))
            return 145;   // CubeCellWriteStatusCubeReserved
        if (!cube.rights.isEmpty() && right(cube, session.client) < 3)
            return 144;   // CubeCellWriteStatusCubeNoWriteAccess
        for (Object[] r : reservations(cube))
            if (r[0] != session.client && covers((List<?>) r[2], p))
                return 239;   // CubeCellWriteStatusCellReserved
        return 0;
    }

    /** The leaf cells under a cell, stored or not. */
    List<List<Obj>> leavesUnder(Obj cube, List<Obj> p) {
        List<List<Obj>> r = new ArrayList<List<Obj>>();
        r.add(new ArrayList<Obj>());
        for (Obj e : p) {
            List<List<Obj>> next = new ArrayList<List<Obj>>();
            for (List<Obj> prefix : r)
                for (Obj leaf : expand(e).keySet()) {
                    List<Obj> l = new ArrayList<Obj>(prefix);
                    l.add(leaf);
                    next.add(l);
                }
            r = next;
        }
        return r;
    }

    /** dataSpread: an equal share of the number in the text to each leaf under the target cell. */
    private Object spread(Object target, Object text, Object mode) {
        if (!(target instanceof List) || ((List<?>) target).size() != 2 || !(((List<?>) target).get(0) instanceof Obj))
            throw new Fail(91);
        Obj cube = (Obj) ((List<?>) target).get(0);
        List<List<Obj>> leaves = leavesUnder(cube, path(cube, ((List<?>) target).get(1)));
        double amount;
        try {
            // Leading method letters, "~" and "+" are stripped and ignored, so every spread is an
            // equal split over the leaves (with add mode honoured). In a TM1 server the spreading
            // code chooses the method, such as proportional or repeat.
            amount = Double.parseDouble(String.valueOf(text).replaceAll("^[A-Za-z~+]+", "").trim());
        } catch (NumberFormatException e) {
            throw new Fail(143);   // DataSpreadFailed
        }
        boolean add = mode instanceof Boolean ? (Boolean) mode : mode instanceof Number && ((Number) mode).intValue() != 0;
        for (List<Obj> leaf : leaves) {
            double now = ((Number) value(cell(cube, leaf))).doubleValue();
            setCell(cube, leaf, (add ? now : 0) + amount / leaves.size());
        }
        return true;
    }

    private Object reorder(Obj cube, List<Object> order) {
        List<Obj> dims = cube.list(DIMENSIONS);
        List<Obj> now = new ArrayList<Obj>();
        int[] from = new int[order.size()];
        for (int i = 0; i < order.size(); i++) {
            int n = order.get(i) instanceof Number ? ((Number) order.get(i)).intValue() : -1;
            if (order.size() != dims.size() || n < 1 || n > dims.size() || now.contains(dims.get(n - 1)))
                throw new Fail(90);   // SystemValueInvalid
            now.add(dims.get(n - 1));
            from[i] = n - 1;
        }
        Map<List<Obj>, Object> cells = Store.get(store.cells, cube, new HashMap<List<Obj>, Object>());
        Map<List<Obj>, Object> moved = new HashMap<List<Obj>, Object>();
        for (Map.Entry<List<Obj>, Object> c : cells.entrySet()) {
            List<Obj> key = new ArrayList<Obj>();
            for (int f : from)
                key.add(c.getKey().get(f));
            moved.put(key, c.getValue());
        }
        cells.clear();
        cells.putAll(moved);
        dims.clear();
        dims.addAll(now);
        cube.changed();
        return true;
    }

    // ---- files of cubes and dimensions in the server directory ----

    private File file(Obj o) {
        if (o.type != 8 && o.type != 4)
            throw new Fail(41);   // ObjectFunctionDoesNotApply
        return new File(directory(), o.name + (o.type == 8 ? ".cub" : ".dim"));
    }

    private Object saveFile(Obj o) {
        if (o.type != 8 && o.type != 4)
            return true;
        StringBuilder b = new StringBuilder();
        if (o.type == 8) {
            for (Map.Entry<List<Obj>, Object> c : Store.get(store.cells, o, new HashMap<List<Obj>, Object>()).entrySet())
                b.append(names(c.getKey()).replace(',', '\t')).append('\t')
                        .append(c.getValue() instanceof String ? "S" : "N").append(c.getValue()).append('\n');
        } else {
            for (Obj e : o.list(ELEMENTS)) {
                b.append(e.name).append('\t').append(e.props.get(183));
                for (Obj c : e.list(COMPONENTS))
                    b.append('\t').append(c.name).append('\t').append(weights(e).get(c));
                b.append('\n');
            }
        }
        write(file(o), b.toString().getBytes(StandardCharsets.UTF_8));
        return true;
    }

    static void write(File f, byte[] bytes) {
        try {
            Files.write(f.toPath(), bytes);
        } catch (IOException e) {
            throw new Fail(45);   // ObjectFileInvalid
        }
    }

    private Object loadFile(Obj o) {
        List<String> lines;
        try {
            lines = Files.readAllLines(file(o).toPath(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new Fail(40);   // ObjectFileNotFound
        }
        if (o.type == 8) {
            Map<List<Obj>, Object> cells = Store.get(store.cells, o, new HashMap<List<Obj>, Object>());
            cells.clear();
            for (String line : lines) {
                String[] t = line.split("\t");
                String v = t[t.length - 1];
                List<Object> keys = new ArrayList<Object>(java.util.Arrays.asList((Object[]) t).subList(0, t.length - 1));
                cells.put(path(o, keys), v.startsWith("S") ? v.substring(1) : (Object) Double.parseDouble(v.substring(1)));
            }
        } else {
            Obj loaded = store.create(4, o.name);
            for (String line : lines) {
                String[] t = line.split("\t");
                Obj e = store.create(20, t[0]);
                e.props.put(183, Integer.parseInt(t[1]));
                store.register(loaded, ELEMENTS, e);
            }
            for (String line : lines) {
                String[] t = line.split("\t");
                Obj e = Obj.byName(loaded.list(ELEMENTS), t[0]);
                for (int i = 2; i + 1 < t.length; i += 2) {
                    Obj c = Obj.byName(loaded.list(ELEMENTS), t[i]);
                    e.list(COMPONENTS).add(c);
                    weights(e).put(c, Double.parseDouble(t[i + 1]));
                }
            }
            copyElements(loaded, o);
            store.forget(loaded);
        }
        o.changed();
        return o;
    }

    Object deleteFileOf(Obj o) {
        if (!file(o).delete())
            throw new Fail(40);
        return true;
    }

    // ---- drill ----

    private Object drillList(Obj cube, List<Obj> p) {
        List<Object> r = new ArrayList<Object>();
        if (isConsolidated(p))
            r.add("Components");
        r.add("Value");
        return r;
    }

    /** A drill table of a cell: a column per dimension and Value, a row per leaf cell under it. */
    private Obj drillObject(Obj cube, List<Obj> p) {
        Obj drill = store.create(36, cube.name + "(" + names(p) + ")");
        drill.parent = cube;
        List<Object> names = new ArrayList<Object>(), types = new ArrayList<Object>();
        for (Obj d : cube.list(DIMENSIONS)) {
            names.add(d.name);
            types.add(38);   // TypeSQLStringColumn
        }
        names.add("Value");
        types.add(isString(p) ? 38 : 37);
        drill.props.put(630, names.size());
        drill.props.put(632, names);
        drill.props.put(631, types);
        List<Object> rows = Store.get(store.rows, drill, new ArrayList<Object>());
        for (List<Obj> leaf : leavesUnder(cube, p)) {
            Object v = layer(cube).get(leaf);
            if (v == null)
                continue;
            List<Object> row = new ArrayList<Object>();
            for (Obj e : leaf)
                row.add(e.name);
            row.add(v);
            rows.add(row);
        }
        return drill;
    }

    // ---- data reservations: [client, allow sub-users, path prefix] ----

    List<Object[]> reservations(Obj cube) {
        List<Object[]> r = new ArrayList<Object[]>();
        for (Obj o : cube.list(-418))
            r.add((Object[]) o.props.get(-418));
        return r;
    }

    /** A reservation's path covers a cell when each of its elements is the cell's or above it. */
    boolean covers(List<?> reserved, List<Obj> p) {
        for (int i = 0; i < reserved.size() && i < p.size(); i++) {
            Obj e = (Obj) reserved.get(i);
            if (e != p.get(i) && !descendants(e).contains(p.get(i)))
                return false;
        }
        return true;
    }

    /** Two reservation paths overlap when either covers the other. */
    boolean overlaps(List<Obj> reserved, List<Obj> p) {
        return covers(reserved, p) || covers(p, reserved);
    }

    @SuppressWarnings("unchecked")
    private Object reservation(int code, Object[] a) {
        Obj cube = cube(a, 0);
        Obj client = code == 421 ? null : a[1] instanceof Obj ? (Obj) a[1] : null;
        List<Object> keys = code == 418 ? list(a, 3) : code == 419 || code == 422 || code == 425 ? list(a, 2) : null;
        List<Obj> p = keys == null || keys.isEmpty() ? null : reservedPath(cube, keys);
        switch (code) {
            case 418: {
                for (Object[] r : reservations(cube))
                    if (r[0] != client && overlaps((List<Obj>) r[2], p))
                        throw new Fail(239);   // CubeCellWriteStatusCellReserved
                Obj holder = store.create(17, client.name);
                holder.props.put(-418, new Object[] { client, bool(a, 2), p });
                cube.list(-418).add(holder);
                return true;
            }
            case 419: case 422: {
                boolean found = false;
                for (Iterator<Obj> it = cube.list(-418).iterator(); it.hasNext(); ) {
                    Object[] r = (Object[]) it.next().props.get(-418);
                    if ((client == null || r[0] == client) && (p == null || r[2].equals(p))) {
                        it.remove();
                        found = true;
                    }
                }
                if (!found && code == 419)
                    throw new Fail(55);
                return true;
            }
            case 420: case 425: {
                List<Object> r = new ArrayList<Object>();
                for (Object[] x : reservations(cube))
                    if (code == 420 ? client == null || x[0] == client
                            : x[0] != client && overlaps((List<Obj>) x[2], p))
                        r.add(list(((Obj) x[0]).name, x[1], names((List<Obj>) x[2])));
                return r;
            }
            default: {   // 421: valid while no two clients' reservations overlap
                List<Object[]> all = reservations(cube);
                for (Object[] x : all)
                    for (Object[] y : all)
                        if (x[0] != y[0] && overlaps((List<Obj>) x[2], (List<Obj>) y[2]))
                            return false;
                return true;
            }
        }
    }

    /** The path of a reservation: element names, from the first dimension on. */
    private List<Obj> reservedPath(Obj cube, List<Object> keys) {
        List<Object> full = new ArrayList<Object>(keys);
        List<Obj> dims = cube.list(DIMENSIONS);
        if (full.size() > dims.size())
            throw new Fail(13);
        List<Obj> p = new ArrayList<Obj>();
        for (int i = 0; i < full.size(); i++) {
            Object k = full.get(i) instanceof Obj ? ((Obj) full.get(i)).name : full.get(i);
            Obj e = Obj.byName(dims.get(i).list(ELEMENTS), String.valueOf(k));
            if (e == null)
                throw new Fail(12);   // CubeKeyInvalid
            p.add(e);
        }
        return p;
    }

    // ---- views and extracts ----

    private Obj createView(Obj cube, String name, boolean isPrivate) {
        Obj view = store.create(9, "");
        view.parent = cube;
        return register(cube, view, name, isPrivate);
    }

    /** An extract of a view: a row of element names and the value for each stored cell. */
    private Obj extract(Obj view) {
        Obj cube = view.parent;
        if (cube == null || cube.type != 8)
            throw new Fail(92);   // ViewNotConstructed
        Obj query = store.create(5, view.name);
        List<Object> rows = Store.get(store.rows, query, new ArrayList<Object>());
        // The view has no subsets here, so the extract lists every stored cell of the cube as the
        // session sees it, unlike a TM1 server, which limits an extract to the view's elements.
        List<List<Obj>> keys = new ArrayList<List<Obj>>(layer(cube).keySet());
        java.util.Collections.sort(keys, new java.util.Comparator<List<Obj>>() {
            public int compare(List<Obj> x, List<Obj> y) {
                for (int i = 0; i < x.size(); i++) {
                    int c = x.get(i).parent.list(ELEMENTS).indexOf(x.get(i)) - y.get(i).parent.list(ELEMENTS).indexOf(y.get(i));
                    if (c != 0)
                        return c;
                }
                return 0;
            }
        });
        for (List<Obj> key : keys) {
            List<Object> row = new ArrayList<Object>();
            for (Obj e : key)
                row.add(e.name);
            row.add(layer(cube).get(key));
            rows.add(row);
        }
        return query;
    }

    // ---- rules ----

    List<Object> lines(Obj o) {
        return Store.get(store.rows, o, new ArrayList<Object>());
    }

    /** A line is blank, a comment, SKIPCHECK;, FEEDERS; or [area] = [N:|S:] expression; */
    private Object checkRule(Obj rule) {
        List<Object> lines = lines(rule);
        for (int i = 0; i < lines.size(); i++) {
            String l = String.valueOf(lines.get(i)).trim();
            // Each statement must fit on one line and only its outline is matched, with the
            // expression never checked. A TM1 server lets a rule statement span several lines and
            // checks the expression itself.
            if (l.isEmpty() || l.startsWith("#") || l.equalsIgnoreCase("SKIPCHECK;") || l.equalsIgnoreCase("FEEDERS;")
                    || l.matches("\\[[^\\]]*\\]\\s*(=>|=)\\s*(?:[NnSs]:)?[^;]+;"))
                continue;
            rule.props.put(300, i + 1);
            rule.props.put(301, "Syntax error on line " + (i + 1) + ": " + l);
            rule.props.remove(-1);
            throw new Fail(73);   // RuleIsNotChecked
        }
        rule.props.put(300, 0);
        rule.props.put(301, "");
        rule.props.put(-1, true);
        return true;
    }

    // ---- properties, lists, copies ----

    @Override
    Object typeProperty(Obj o, int p) {
        if (o.type == 8) {
            switch (p) {
                case 333: case 337: case 338:
                    if (o.props.get(p) == null)
                        throw new Fail(p == 333 ? 55 : p == 337 ? 211 : 112);   // no rule, CubeNoMeasuresDimension, CubeNoTimeDimension
                    break;
            }
        } else if (o.type == 12 && p == 302) {
            return lines(o).size();
        } else if (o.type == 12 && (p == 300 || p == 301) && !o.props.containsKey(p)) {
            return p == 300 ? (Object) 0 : "";
        }
        return super.typeProperty(o, p);
    }

    @Override
    Object setProperty(Obj o, int p, Object v) {
        if (o.type == 8 && (p == 337 || p == 338)) {
            if (!(v instanceof Obj) || !o.list(DIMENSIONS).contains(v))
                throw new Fail(11);   // CubeDimensionInvalid
            if (o.props.get(p == 337 ? 338 : 337) == v)
                throw new Fail(113);   // CubeMeasuresAndTimeDimensionSame
        }
        return super.setProperty(o, p, v);
    }

    @Override
    List<Obj> list(Obj o, int n) {
        if (o.type == 4 && n == CUBES_USING) {
            List<Obj> r = new ArrayList<Obj>();
            for (Obj cube : store.server.list(Store.CUBES))
                if (cube.list(DIMENSIONS).contains(o))
                    r.add(cube);
            return r;
        }
        return super.list(o, n);
    }

    @Override
    int listFor(Obj container, Obj o) {
        return o.type == 9 ? VIEWS : super.listFor(container, o);
    }

    @Override
    Object delete(Obj o, boolean destroy) {
        if (o.type == 4 && o.reg == Obj.PUBLIC && !list(o, CUBES_USING).isEmpty())
            throw new Fail(31);   // DimensionIsBeingUsedByCube
        return super.delete(o, destroy);
    }

    @Override
    void copied(Obj from, Obj to) {
        if (from.type == 12)
            lines(to).addAll(lines(from));
        else
            super.copied(from, to);
    }
}
