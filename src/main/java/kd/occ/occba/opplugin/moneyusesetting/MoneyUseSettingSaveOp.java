/*
 * Registers the money-use-setting save validator alongside the validators the base operation
 * plugin adds, so a save runs both.
 */
package kd.occ.occba.opplugin.moneyusesetting;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;

public class MoneyUseSettingSaveOp extends OcBaseOperationServicePlugIn {
    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new MoneyUseSettingSaveValidator());
    }
}
