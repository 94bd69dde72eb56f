/*
 * Submits balance-occupy bills. After validation, it freezes the bills' amounts in the rebate
 * accounts through the helper, then writes the occupy status from the service results.
 */
package kd.occ.occba.opplugin.balanceoccupy;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.ocbase.common.enums.AccountUpdateTypeEnum;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occba.business.helper.BalanceOccupyHelper;
import kd.occ.occba.opplugin.balanceoccupy.validators.BalanceOccupyValidator;

/**
 * @Desc 余额占用单-提交
 */
public class BalanceOccupySubmitOp extends OcBaseOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // Same validator class as the save operation.
        args.addValidator(new BalanceOccupyValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> cols = e.getFieldKeys();
        BalanceOccupyHelper.addPreparePropertys(cols);
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // The status update takes the freeze results as input, so it has to run after the freeze.
        // It passes status code B, while unsubmit and unaudit pass A after unfreezing.
        List<ServiceResult> resultList = BalanceOccupyHelper.updateRebateAccountList(e.getDataEntities(), AccountUpdateTypeEnum.amountfrozen);
        //冻结余额后更新余额占用单的占用状态
        BalanceOccupyHelper.updateOccupyBillOccupyStatus(resultList,"B");
    }

}
