/*
 * Marks business-account bills as checked at the start of the operation transaction by setting
 * check status B, the current user as checker and the time from TimeServiceHelper as check date,
 * then saving them; the cancel-check plugin puts A, 0 and null back.
 */
package kd.occ.occba.opplugin.checkbusinessaccount;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.util.UserUtil;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;

public class CheckBusinessAccountCheckOp extends OcBaseOperationServicePlugIn {
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("checkstatus");
		fieldKeys.add("checkuser");
		fieldKeys.add("checkdate");
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		DynamicObject[] dataEntities = e.getDataEntities();
		if (dataEntities != null && dataEntities.length > 0) {
			for (DynamicObject dataEntity : dataEntities) {
				dataEntity.set("checkstatus", "B");
				dataEntity.set("checkuser", UserUtil.getCurrUserId());
				dataEntity.set("checkdate", TimeServiceHelper.now());
			}
			// The save runs before super and is skipped for a null or empty batch.
			SaveServiceHelper.save(dataEntities);
		}
		super.beginOperationTransaction(e);
	}
}
