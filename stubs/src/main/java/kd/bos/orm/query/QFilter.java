/*
 * Stand-in for the platform: a filter on rows ("=", "in"), tested in memory. A dotted path walks references;
 * a path into an entry matches when any entry row matches. A row compared with a value compares
 * its id; booleans compare as "1"/"0"; numbers by value; others by their text.
 */
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();
    private final List<Boolean> nestAnds = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        nestAnds.add(true);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter or(QFilter filter) {
        nests.add(filter);
        nestAnds.add(false);
        return this;
    }

    /** Joined filters are applied from left to right. */
    public boolean test(DynamicObject row) {
        boolean result = matches(row);
        for (int i = 0; i < nests.size(); i++) {
            result = nestAnds.get(i) ? result && nests.get(i).test(row) : result || nests.get(i).test(row);
        }
        return result;
    }

    private boolean matches(DynamicObject row) {
        int dot = property.indexOf('.');
        if (dot > 0) {
            Object head = row.get(property.substring(0, dot));
            if (head instanceof DynamicObjectCollection) {
                String rest = property.substring(dot + 1);
                return ((DynamicObjectCollection) head).stream().anyMatch(entry -> compare(entry.get(rest)));
            }
        }
        return compare(row.get(property));
    }

    private boolean compare(Object left) {
        switch (cp) {
            case "=":
                return same(left, value);
            case "in":
                return items().stream().anyMatch(item -> same(left, item));
            default:
                // This stub accepts only "=" and "in" and throws for any other comparison, such as
                // ">" or "like", unlike the platform's QFilter, which accepts those operators.
                throw new UnsupportedOperationException("comparison " + cp);
        }
    }

    private static boolean isNull(Object value) {
        return value == null || "".equals(value);
    }

    private static boolean same(Object left, Object right) {
        return isNull(left) ? isNull(right) : !isNull(right) && order(left, right) == 0;
    }

    private static int order(Object left, Object right) {
        left = normalize(left);
        right = normalize(right);
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
        }
        if (left instanceof Date && right instanceof Date) {
            return ((Date) left).compareTo((Date) right);
        }
        return String.valueOf(left).compareTo(String.valueOf(right));
    }

    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value;
    }

    private List<Object> items() {
        if (value instanceof Collection) {
            return new ArrayList<>((Collection<?>) value);
        }
        if (value != null && value.getClass().isArray()) {
            List<Object> items = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                items.add(Array.get(value, i));
            }
            return items;
        }
        return Collections.singletonList(value);
    }
}
