/*
 * Registers the validator that blocks enabling a fund-pool use scheme whose use object is already
 * taken, and loads the useentity field so that validator can read it.
 */
package kd.occ.occba.opplugin.balusescheme;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occba.opplugin.balusescheme.validators.BalUseSchemeEnableValidator;

public class BalUseSchemeEnable extends OcBaseOperationServicePlugIn {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new BalUseSchemeEnableValidator());
	}

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		e.getFieldKeys().add("useentity");
	}
}
