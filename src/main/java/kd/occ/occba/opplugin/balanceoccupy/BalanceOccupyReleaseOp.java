/*
 * Releases balance-occupy bills. It requests the shared field set, registers the release
 * validator, and hands the bills to the helper when the transaction begins.
 */
package kd.occ.occba.opplugin.balanceoccupy;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occba.business.helper.BalanceOccupyHelper;
import kd.occ.occba.opplugin.balanceoccupy.validators.BalanceOccupyReleaseValidator;

/**
 * @Desc 余额占用单-释放
 */
public class BalanceOccupyReleaseOp extends OcBaseOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The field-key list is passed to the shared helper to be extended in place; nothing is
        // returned.
        List<String> cols = e.getFieldKeys();
        BalanceOccupyHelper.addPreparePropertys(cols);
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        args.addValidator(new BalanceOccupyReleaseValidator());
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        // All bills of the operation go to the helper in one call.
        BalanceOccupyHelper.releaseBalanceOccupyBill(e.getDataEntities());
    }

}
