/*
 * Undoes a check on business-account bills after the operation transaction: it resets check status
 * to A, sets the checking user to 0 and the check date to null, then saves the bills;
 * onPreparePropertys loads these three fields so they can be written.
 */
package kd.occ.occba.opplugin.checkbusinessaccount;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;

public class CheckBusinessAccountCancelCheckOp extends OcBaseOperationServicePlugIn {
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
		if (dataEntities != null && dataEntities.length > 0) {
			for (DynamicObject dataEntity : dataEntities) {
				dataEntity.set("checkstatus", "A");
				dataEntity.set("checkuser", 0L);
				dataEntity.set("checkdate", null);
			}
			// Saves only when the batch is non-empty, then passes control on to super.
			SaveServiceHelper.save(dataEntities);
		}
		super.endOperationTransaction(e);
	}
}
