/*
 * Registers MoneyIncomeSaveValidator for this operation and loads pooltype, moneyorgid and
 * receivechannel, the three header fields that validator reads.
 */
package kd.occ.occba.opplugin.moneyincome;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occba.opplugin.moneyincome.validator.MoneyIncomeSaveValidator;

/**
 * @description: 资金收入单保存操作插件
 */
public class MoneyIncomeSaveOp extends OcBaseOperationServicePlugIn {


    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Dropping a key here leaves the validator reading an unloaded field.
        List<String> cols = e.getFieldKeys();
        cols.add("moneyorgid");
        cols.add("pooltype");
        cols.add("receivechannel");
    }

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new MoneyIncomeSaveValidator());
    }
}
