// Stand-in for the host platform: deletes rows without running an operation.
package kd.bos.servicehelper.operation;

import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

public class DeleteServiceHelper {

    public static void delete(String entity, QFilter[] filters) {
        Store.rows(entity).values().removeIf(row -> QFilter.matches(row, filters));
    }
}
