/*
 * After the cancel-check transaction ends, returns each bill's check fields to the unchecked state
 * and saves the bills again, undoing the three fields the check operation writes.
 */
package kd.occ.occba.opplugin.checkaccount;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;

public class CheckAccountCancelCheckOp extends OcBaseOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);

        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("checkstatus");
        fieldKeys.add("checkuser");
        fieldKeys.add("checkdate");
    }

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {

        DynamicObject[] dataEntities = e.getDataEntities();

        if ((dataEntities != null) && (dataEntities.length > 0)) {

            for (DynamicObject dataEntity : dataEntities) {
                // Status A, check user 0 and a null check date mark the bill as unchecked; these
                // fields are loaded in onPreparePropertys so they can be set and saved here.
                dataEntity.set("checkstatus", "A");
                dataEntity.set("checkuser", 0L);
                dataEntity.set("checkdate", null);
            }

            SaveServiceHelper.save(dataEntities);
        }

        super.endOperationTransaction(e);
    }
}
