// Stand-in for the host platform: a filter of conditions joined by "and", tested row by row.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final List<Object[]> conditions = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        and(property, cp, value);
    }

    public QFilter and(String property, String cp, Object value) {
        conditions.add(new Object[] {property, cp, value});
        return this;
    }

    public QFilter and(QFilter filter) {
        conditions.addAll(filter.conditions);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public static boolean matches(DynamicObject row, QFilter[] filters) {
        return filters == null || Arrays.stream(filters).allMatch(filter -> filter.test(row));
    }

    private boolean test(DynamicObject row) {
        for (Object[] condition : conditions) {
            Object left = read(row, (String) condition[0]);
            String cp = ((String) condition[1]).toLowerCase();
            Object right = condition[2];
            boolean hit;
            if (cp.endsWith("in")) {
                Collection<?> values = right instanceof Collection ? (Collection<?>) right : Arrays.asList((Object[]) right);
                hit = values.stream().anyMatch(value -> same(left, value)) == cp.equals(QCP.in);
            } else {
                // Any operator other than "=", "in" and "not in", such as ">", counts here as "not
                // equal"; the platform's filter compares by the operator it is given.
                hit = same(left, right) == cp.equals(QCP.equals);
            }
            if (!hit) {
                return false;
            }
        }
        return true;
    }

    /**
     * Follows a path such as channel.number through the referenced objects. A reference stored
     * only as its id (x_id) serves for x; an object compares by its id, an empty reference as 0.
     */
    private static Object read(DynamicObject row, String property) {
        Object value = row;
        for (String name : property.split("\\.")) {
            DynamicObject obj = (DynamicObject) value;
            value = obj.get(name);
            if (value == null) {
                value = obj.get(name + "_id");
            }
            if (!(value instanceof DynamicObject)) {
                break;
            }
        }
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        return value == null ? 0L : value;
    }

    private static boolean same(Object left, Object right) {
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString())) == 0;
        }
        return right != null && left.toString().equals(right.toString());
    }
}
