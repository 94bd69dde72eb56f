// Stand-in for the host platform: reads copies of stored rows; the field list is not narrowed.
package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class BusinessDataServiceHelper {

    /**
     * A missing id gives null in this stub, whereas the platform's loadSingle by id throws.
     */
    public static DynamicObject loadSingle(Object pk, String entity) {
        DynamicObject row = Store.rows(entity).get(Store.key(pk));
        return row == null ? null : row.copy();
    }

    public static DynamicObject loadSingle(String entity, String fields, QFilter[] filters) {
        DynamicObject[] rows = load(entity, fields, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public static DynamicObject loadSingle(String entity, QFilter[] filters) {
        return loadSingle(entity, null, filters);
    }

    public static DynamicObject[] load(String entity, String fields, QFilter[] filters) {
        return Store.rows(entity).values().stream().filter(row -> QFilter.matches(row, filters))
                .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }
}
