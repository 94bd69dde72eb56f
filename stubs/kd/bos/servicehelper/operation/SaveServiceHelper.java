// Stand-in for the host platform: stores rows without running an operation.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

public class SaveServiceHelper {

    public static void save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            Store.put(row);
        }
    }
}
