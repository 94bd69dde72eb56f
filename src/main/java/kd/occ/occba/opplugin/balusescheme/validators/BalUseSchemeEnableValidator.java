/*
 * On enable, rejects a bill whose use object repeats one earlier in the same batch or already
 * belongs to another enabled scheme in occba_balusescheme. Bills with no use object are skipped.
 */
package kd.occ.occba.opplugin.balusescheme.validators;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.enums.Enable;

/**
 * 启用时校验使用对象是否重复（本次单据间及已启用方案）
 */
public class BalUseSchemeEnableValidator extends AbstractValidator {

	@Override
	public void validate() {
		// 获取操作编码
		String operateKey = getOperateKey();
		if ("enable".equalsIgnoreCase(operateKey) ) {
			// Shared by all bills in the batch; it holds the use-object numbers already accepted,
			// so the first bill with a number passes and later ones fail.
			List<String> repeatNums = new ArrayList<>();
			for (ExtendedDataEntity data : this.dataEntities) {
				checkIsRepeat(data,repeatNums);
			}
		}
	}

	private void checkIsRepeat(ExtendedDataEntity data, List<String> repeatNums) {
		DynamicObject dataEntity = data.getDataEntity();
		DynamicObject useEntity = dataEntity.getDynamicObject("useentity");
		if (useEntity == null) {
			return;
		}
		String useNum = useEntity.getString("number");//使用对象编码
		// 本次单据间判重
		if (repeatNums.contains(useNum)) {
			addErrorMessage(data, ResManager.loadKDString("已存在相同使用对象的资金池使用方案，不允许重复设置。",
					"BalUseSchemeEnableValidator_0", "occ-occba-opplugin", new Object[0]));
			return;
		} else {
			repeatNums.add(useNum);
		}
		// The batch check compares the use object's number, but this stored check compares its
		// primary key; excluding the bill's own id keeps it from matching itself.
		QFilter qFilter = new QFilter("useentity", "=", useEntity.getPkValue());
		qFilter.and("id", "!=", dataEntity.getPkValue());
		qFilter.and("enable", "=", Enable.ENABLE);
		boolean isRepeat = QueryServiceHelper.exists("occba_balusescheme", qFilter.toArray());
		if (isRepeat) {
			addErrorMessage(data, ResManager.loadKDString("已存在相同使用对象的资金池使用方案，不允许重复设置。",
					"BalUseSchemeEnableValidator_0", "occ-occba-opplugin", new Object[0]));
			return;
		}
	}
}
