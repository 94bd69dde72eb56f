/*
 * Adds the save-time duplicate check for a fund-pool use scheme.
 */
package kd.occ.occba.opplugin.balusescheme;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occba.opplugin.balusescheme.validators.BalUseSchemeSaveValidator;

/**
 * 资金池使用方案保存：onAddValidators-校验重复数据
 */
public class BalUseSchemeSaveOp extends OcBaseOperationServicePlugIn {

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		e.addValidator(new BalUseSchemeSaveValidator());
	}

	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// useentity must be among the loaded fields, since the validator reads it from each bill
		// and skips any bill where it comes back null.
		e.getFieldKeys().add("useentity");
	}
}
