// Stand-in server (stubs/): MDX views over a plain subset of MDX, and the OLEDB dataset and
// rowsets that TM1MdxView and TM1MdxAxis read from them.
//   SELECT set ON COLUMNS [, set ON ROWS [, set ON PAGES ...]] FROM [cube] [WHERE (member, ...)]
// A set is {item, ...} of the forms Dimensions.members reads, or of tuples ([d1].[e1], [d2].[e2]).
package com.brirelor.tm1.standin;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

class Mdx extends Cubes {
    static final List<String> AXES = Arrays.asList("COLUMNS", "ROWS", "PAGES", "CHAPTERS", "SECTIONS");
    static final List<String> MEMBER_PROPERTIES = Arrays.asList("MEMBER_UNIQUE_NAME", "MEMBER_CAPTION",
        "LEVEL_UNIQUE_NAME", "LEVEL_NUMBER", "DISPLAY_INFO");
    static final List<String> CELL_COLUMNS = Arrays.asList("VALUE", "FORMATTED_VALUE", "CELL_ORDINAL");

    /** A parsed query: its cube, per axis its dimensions and tuples, and the slicer (last). */
    static final class Query {
        Obj cube;
        final List<List<Obj>> dims = new ArrayList<List<Obj>>();
        final List<List<List<Obj>>> tuples = new ArrayList<List<List<Obj>>>();
    }

    Mdx(Session session) {
        super(session);
    }

    @Override
    Object more(int code, Object[] a) {
        switch (code) {
            case 121: {
                Query q = parse(str(a, 1));
                Obj view = store.create(9, "");
                view.parent = q.cube;
                view.props.put(-121, q);
                return view;
            }
            case 165: {
                Obj source = obj(a, 0);
                Query q = query(source);
                Obj rowset = store.create(34, source.name);
                rowset.parent = source;
                rowset.props.put(-121, q);
                if (a[2] instanceof Number) {
                    int axis = ((Number) a[2]).intValue();
                    if (axis < 0 || axis >= q.dims.size())
                        throw new Fail(44);   // ObjectIndexInvalid
                    rowset.props.put(-165, axis == 0 ? q.dims.size() - 1 : axis - 1);   // the slicer is 0
                }
                return rowset;
            }
            case 276: return axisInfo(query(obj(a, 0)));
            case 166: return rowsetData(obj(a, 0), integer(a, 1), integer(a, 2), a[3]);
            default: return super.more(code, a);
        }
    }

    static Query query(Obj o) {
        Object q = o.props.get(-121);
        if (!(q instanceof Query))
            throw new Fail(214);   // ViewNotMdxView
        return (Query) q;
    }

    // ---- parsing ----

    private static int indexOfWord(String text, String word) {
        int depth = 0;
        String upper = text.toUpperCase(Locale.ROOT);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '[' || c == '{' || c == '(') depth++;
            else if (c == ']' || c == '}' || c == ')') depth--;
            else if (depth == 0 && upper.startsWith(word, i) && (i == 0 || Character.isWhitespace(text.charAt(i - 1)))
                    && (i + word.length() == text.length() || Character.isWhitespace(text.charAt(i + word.length()))))
                return i;
        }
        return -1;
    }

    Query parse(String mdx) {
        String text = mdx.trim();
        if (text.isEmpty())
            throw new Fail(107);   // ViewExpressionEmpty
        int from = indexOfWord(text, "FROM");
        if (!text.toUpperCase(Locale.ROOT).startsWith("SELECT") || from < 0)
            throw new Fail(90);    // SystemValueInvalid
        Query q = new Query();
        String rest = text.substring(from + 4).trim();
        int where = indexOfWord(rest, "WHERE");
        List<String> cubeName = path(where < 0 ? rest : rest.substring(0, where).trim());
        if (cubeName.size() != 1)
            throw new Fail(90);
        q.cube = cubeNamed(cubeName.get(0));

        String[] axes = new String[AXES.size()];
        for (String spec : splitTop(text.substring(6, from).trim(), ',')) {
            int on = indexOfWord(spec, "ON");
            if (on < 0)
                throw new Fail(90);
            String name = spec.substring(on + 2).trim().toUpperCase(Locale.ROOT);
            int n = name.matches("\\d+") ? Integer.parseInt(name) : AXES.indexOf(name);
            if (n < 0 || n >= axes.length || axes[n] != null)
                throw new Fail(90);
            axes[n] = spec.substring(0, on).trim();
        }
        List<Obj> used = new ArrayList<Obj>();
        for (String set : axes) {
            if (set == null)
                break;
            List<List<Obj>> tuples = tuples(set);
            if (tuples.isEmpty())
                throw new Fail(51);   // ObjectListIsEmpty
            List<Obj> dims = new ArrayList<Obj>();
            for (Obj e : tuples.get(0))
                dims.add(e.parent);
            for (List<Obj> t : tuples)
                for (int i = 0; i < t.size(); i++)
                    if (t.size() != dims.size() || t.get(i).parent != dims.get(i))
                        throw new Fail(47);   // ObjectIncompatibleTypes
            for (Obj d : dims)
                if (!q.cube.list(DIMENSIONS).contains(d) || used.contains(d))
                    throw new Fail(11);   // CubeDimensionInvalid
            used.addAll(dims);
            q.dims.add(dims);
            q.tuples.add(tuples);
        }
        if (axes[0] == null || q.dims.size() < countAxes(axes))
            throw new Fail(90);
        // the slicer: the WHERE members, then the default member of every other dimension
        List<Obj> slicer = new ArrayList<Obj>();
        if (where >= 0) {
            String tuple = rest.substring(where + 5).trim();
            if (tuple.startsWith("(") && tuple.endsWith(")"))
                tuple = tuple.substring(1, tuple.length() - 1);
            for (String m : splitTop(tuple, ','))
                slicer.addAll(members(m.trim()));
        }
        List<Obj> slicerDims = new ArrayList<Obj>();
        for (Obj e : slicer) {
            if (!q.cube.list(DIMENSIONS).contains(e.parent) || used.contains(e.parent))
                throw new Fail(11);
            used.add(e.parent);
            slicerDims.add(e.parent);
        }
        for (Obj d : q.cube.list(DIMENSIONS))
            if (!used.contains(d)) {
                List<Object> roots = roots(d);
                if (roots.isEmpty())
                    throw new Fail(30);   // DimensionHasNoElements
                slicerDims.add(d);
                slicer.add((Obj) roots.get(0));
            }
        q.dims.add(slicerDims);
        List<List<Obj>> slicerTuples = new ArrayList<List<Obj>>();
        slicerTuples.add(slicer);
        q.tuples.add(slicerTuples);
        return q;
    }

    private static int countAxes(String[] axes) {
        int n = 0;
        for (String a : axes)
            n += a == null ? 0 : 1;
        return n;
    }

    /** The tuples of a set: items in braces, each a member form or a parenthesized tuple. */
    private List<List<Obj>> tuples(String set) {
        String s = set.trim();
        if (s.startsWith("{") && s.endsWith("}"))
            s = s.substring(1, s.length() - 1).trim();
        List<List<Obj>> r = new ArrayList<List<Obj>>();
        for (String item : splitTop(s, ',')) {
            String i = item.trim();
            if (i.startsWith("(") && i.endsWith(")")) {
                List<Obj> tuple = new ArrayList<Obj>();
                for (String m : splitTop(i.substring(1, i.length() - 1), ','))
                    tuple.addAll(members(m.trim()));
                r.add(tuple);
            } else {
                for (Obj e : members(i))
                    r.add(new ArrayList<Obj>(Arrays.asList(e)));
            }
        }
        return r;
    }

    // ---- the layouts TM1MdxView and TM1MdxAxis read ----

    /** [axis count, tuple counts, dimension counts, then per axis property counts and names]. */
    private Object axisInfo(Query q) {
        List<Object> tupleCounts = new ArrayList<Object>(), dimCounts = new ArrayList<Object>();
        for (int i = 0; i < q.dims.size(); i++) {
            tupleCounts.add(q.tuples.get(i).size());
            dimCounts.add(q.dims.get(i).size());
        }
        List<Object> r = list(q.dims.size(), tupleCounts, dimCounts);
        for (List<Obj> dims : q.dims) {
            List<Object> props = new ArrayList<Object>(), names = new ArrayList<Object>();
            for (Obj d : dims) {
                props.add(d.list(ATTRIBUTES).size());
                names.add(d.name);
            }
            r.add(props);
            r.add(names);
        }
        return r;
    }

    /** Rows first to last (from 1) with the given columns; 0 to 0 gives the header. */
    private Object rowsetData(Obj rowset, int first, int last, Object columns) {
        Query q = query(rowset);
        Integer axis = (Integer) rowset.props.get(-165);
        List<String> header = new ArrayList<String>();
        if (axis == null) {
            header.addAll(CELL_COLUMNS);
        } else {
            header.add("TUPLE_ORDINAL");
            for (Obj d : q.dims.get(axis)) {
                for (String p : MEMBER_PROPERTIES)
                    header.add("[" + d.name + "].[" + p + "]");
                for (Obj attr : d.list(ATTRIBUTES))
                    header.add("[" + d.name + "].[" + attr.name + "]");
            }
        }
        List<Object> r = new ArrayList<Object>();
        if (first == 0 && last == 0) {
            for (String h : header)
                r.addAll(list(h, h.startsWith("VALUE") ? 12 : 130, 0));   // name, OLEDB type, size
            return r;
        }
        List<Integer> cols = new ArrayList<Integer>();
        if (columns instanceof List && !((List<?>) columns).isEmpty())
            for (Object c : (List<?>) columns)
                cols.add(((Number) c).intValue());
        else
            for (int i = 0; i < header.size(); i++)
                cols.add(i);
        int rows = axis == null ? cellCount(q) : q.tuples.get(axis).size();
        if (first < 1 || last > rows || first > last)
            throw new Fail(44);   // ObjectIndexInvalid
        for (int row = first; row <= last; row++) {
            List<Object> values = axis == null ? cellRow(q, row - 1) : tupleRow(q, axis, row - 1);
            for (int c : cols) {
                if (c < 0 || c >= values.size())
                    throw new Fail(44);
                r.add(values.get(c));
            }
        }
        return r;
    }

    private static int cellCount(Query q) {
        int n = 1;
        for (int i = 0; i < q.tuples.size() - 1; i++)
            n *= q.tuples.get(i).size();
        return n;
    }

    private List<Object> tupleRow(Query q, int axis, int tuple) {
        List<Object> r = new ArrayList<Object>();
        r.add(tuple);
        for (Obj e : q.tuples.get(axis).get(tuple)) {
            Obj d = e.parent;
            int level = level(e);
            r.add("[" + d.name + "].[" + e.name + "]");
            r.add(caption(e));
            r.add("[" + d.name + "].[Level" + level + "]");
            r.add(level);
            r.add(e.list(COMPONENTS).size());
            for (Obj attr : d.list(ATTRIBUTES)) {
                Object v = values(e).get(attr);
                r.add(v == null ? "" : v);
            }
        }
        return r;
    }

    /** VALUE, FORMATTED_VALUE and CELL_ORDINAL of a cell; columns vary fastest. */
    private List<Object> cellRow(Query q, int ordinal) {
        List<Obj> members = new ArrayList<Obj>();
        int rest = ordinal;
        for (int i = 0; i < q.tuples.size() - 1; i++) {
            int n = q.tuples.get(i).size();
            members.addAll(q.tuples.get(i).get(rest % n));
            rest /= n;
        }
        members.addAll(q.tuples.get(q.tuples.size() - 1).get(0));
        List<Obj> path = new ArrayList<Obj>();
        for (Obj d : q.cube.list(DIMENSIONS))
            for (Obj e : members)
                if (e.parent == d)
                    path.add(e);
        Object v = value(cell(q.cube, path));
        String formatted = v instanceof Number
                ? new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(session.locale)).format(v) : String.valueOf(v);
        return list(v, formatted, ordinal);
    }

    @Override
    Object delete(Obj o, boolean destroy) {
        if (o.type == 34 || o.type == 9 && o.props.containsKey(-121)) {
            store.forget(o);
            return true;
        }
        return super.delete(o, destroy);
    }
}
