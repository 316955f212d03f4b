// Stand-in server (stubs/): names for its output lines, taken from the library's own TM1FnCodes
// and object types.
package com.brirelor.tm1.standin;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Names {
    private static final Map<Integer, String> CODES = new HashMap<Integer, String>();
    private static final String[] TYPES = { "Null", "Client", "Group", "Server", "Dimension", "Query",
        "Connection", "Subset", "Cube", "View", "Blob", "OldQuery", "Rule", "RuleCalculation", "RuleDrill",
        "Chore", "Process", "Mark", "Attribute", "AttributeBoolean", "Element" };

    static {
        try {
            for (Field f : Class.forName("com.brirelor.tm1.TM1FnCodes").getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == int.class) {
                    f.setAccessible(true);
                    int code = f.getInt(null);
                    if (!CODES.containsKey(code))
                        CODES.put(code, f.getName());
                }
            }
        } catch (Exception e) {
            // names are only for the output
        }
    }

    static String code(int code) {
        String n = CODES.get(code);
        return n == null ? "?" : n;
    }

    static String objectType(int type) {
        if (type < TYPES.length)
            return TYPES[type];
        switch (type) {
            case 27: return "Any";
            case 28: return "Hierarchy";
            case 29: return "Level";
            case 30: return "HierarchyMember";
            case 34: return "Rowset";
            default: return "Type" + type;
        }
    }

    static String show(Object v) {
        if (v instanceof String)
            return "\"" + v + "\"";
        if (v instanceof byte[])
            return "bytes[" + ((byte[]) v).length + "]";
        if (v instanceof List) {
            StringBuilder b = new StringBuilder("[");
            for (Object e : (List<?>) v)
                b.append(b.length() > 1 ? ", " : "").append(show(e));
            return b.append("]").toString();
        }
        return String.valueOf(v);
    }
}
