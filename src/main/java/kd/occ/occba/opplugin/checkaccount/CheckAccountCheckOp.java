/*
 * After the check transaction ends, marks each bill as checked by the current user at the current
 * server time and saves it; the cancel-check operation resets these same three fields.
 */
package kd.occ.occba.opplugin.checkaccount;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.util.UserUtil;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;

public class CheckAccountCheckOp extends OcBaseOperationServicePlugIn {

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
                // Status B means checked; a null or empty batch skips both setting and saving.
                dataEntity.set("checkstatus", "B");
                // 当前用户
                dataEntity.set("checkuser", UserUtil.getCurrUserId());
                dataEntity.set("checkdate", TimeServiceHelper.now());
            }

            // The whole batch is written back in one save call before the base class handler runs.
            SaveServiceHelper.save(dataEntities);
        }

        super.endOperationTransaction(e);
    }
}
