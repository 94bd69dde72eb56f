/*
 * Withdraws submitted balance-occupy bills by unfreezing their amounts and resetting the occupy
 * status, matching the unaudit operation step for step.
 */
package kd.occ.occba.opplugin.balanceoccupy;

import java.util.List;

import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.ocbase.common.enums.AccountUpdateTypeEnum;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occba.business.helper.BalanceOccupyHelper;

/**
 * @Desc 余额占用单-撤销提交
 *
 */
public class BalanceOccupyUnSubmitOp extends OcBaseOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> cols = e.getFieldKeys();
        // Requests the same shared field set as the other balance-occupy operations.
        BalanceOccupyHelper.addPreparePropertys(cols);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);

        //释放余额、更新余额占用单的占用状态
        List<ServiceResult> resultList = BalanceOccupyHelper.updateRebateAccountList(e.getDataEntities(), AccountUpdateTypeEnum.amountunfrozen);
        // Runs after the unfreeze because it reads that call's results; code A matches what
        // unaudit writes.
        BalanceOccupyHelper.updateOccupyBillOccupyStatus(resultList, "A");
    }
}
