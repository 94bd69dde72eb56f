/*
 * Saves balance-occupy bills with only validation and field preparation; no account update happens
 * on save.
 */
package kd.occ.occba.opplugin.balanceoccupy;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occba.business.helper.BalanceOccupyHelper;
import kd.occ.occba.opplugin.balanceoccupy.validators.BalanceOccupyValidator;

/**
 * @Desc 余额占用单-保存
 *
 */
public class BalanceOccupySaveOp extends OcBaseOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs args) {
        super.onAddValidators(args);
        // The submit operation registers the same validator class.
        args.addValidator(new BalanceOccupyValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> cols = e.getFieldKeys();
        // Requests the same shared field set as the other balance-occupy operations.
        BalanceOccupyHelper.addPreparePropertys(cols);
    }

}
