// Stand-in for the host platform: queries over the stored rows.
package kd.bos.servicehelper;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class QueryServiceHelper {

    public static boolean exists(String entity, QFilter[] filters) {
        return Store.rows(entity).values().stream().anyMatch(row -> QFilter.matches(row, filters));
    }

    /** The ids of at most top matching rows, in stored order. */
    public static List<Object> queryPrimaryKeys(String entity, QFilter[] filters, String orderBy, int top) {
        return Store.rows(entity).values().stream().filter(row -> QFilter.matches(row, filters)).limit(top)
                .map(DynamicObject::getPkValue).collect(Collectors.toList());
    }
}
