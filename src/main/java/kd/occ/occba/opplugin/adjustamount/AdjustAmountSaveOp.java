/*
 * Configures the save operation for balance-adjustment bills. It registers
 * AdjustAmountSaveValidator and adds the header and entry fields, including adjusttype, that the
 * loaded entities must carry. It makes no rebate account changes.
 */
package kd.occ.occba.opplugin.adjustamount;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occba.opplugin.adjustamount.validators.AdjustAmountSaveValidator;

/**
 * 账户调整单—保存插件
 */

public class AdjustAmountSaveOp extends OcBaseOperationServicePlugIn {

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        // The submit plugin registers the same validator, so save and submit apply the same
        // checks.
        e.addValidator(new AdjustAmountSaveValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Unlike audit, receivechannel is not added to this list.
        List<String> cols = e.getFieldKeys();
        cols.add("currency");
        cols.add("org");
        cols.add("signparty");
        cols.add("billstatus");
        cols.add("entryentity");
        cols.add("entryentity.customer");
        cols.add("entryentity.accounttype");
        cols.add("entryentity.currency");
        cols.add("entryentity.channel");
        cols.add("entryentity.adjustamount");
        cols.add("adjusttype");
    }

}
