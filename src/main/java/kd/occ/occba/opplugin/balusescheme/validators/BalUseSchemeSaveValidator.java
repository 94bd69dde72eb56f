/*
 * On save, rejects a bill whose use object already belongs to another enabled use scheme; bills
 * with no use object pass. Bills saved in the same batch are not compared with each other.
 */
package kd.occ.occba.opplugin.balusescheme.validators;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.common.enums.Enable;

/**
 * 保存时判断单据中是否重复
 */
public class BalUseSchemeSaveValidator extends AbstractValidator {

	@Override
	public void validate() {
		// 获取操作编码
		String operateKey = getOperateKey();
		if ("save".equalsIgnoreCase(operateKey) ) {
			for (ExtendedDataEntity data : this.dataEntities) {
				checkIsRepeat(data);
			}
		}
	}

	private void checkIsRepeat(ExtendedDataEntity data) {
		DynamicObject dataEntity = data.getDataEntity();
		DynamicObject useEntity = dataEntity.getDynamicObject("useentity");
		if (useEntity == null) {
			return;
		}
		// Only enabled schemes count, so a disabled scheme with the same use object does not block
		// the save, and excluding this bill's id lets an enabled scheme be edited.
		QFilter qFilter = new QFilter("useentity", "=", useEntity.getPkValue());
		qFilter.and("id", "!=", dataEntity.getPkValue());
		qFilter.and("enable", "=", Enable.ENABLE);
		boolean isRepeat = QueryServiceHelper.exists("occba_balusescheme", qFilter.toArray());
		if (isRepeat) {
			addErrorMessage(data, ResManager.loadKDString("已存在相同使用对象的资金池使用方案，不允许重复设置。",
					"BalUseSchemeSaveValidator_0", "occ-occba-opplugin", new Object[0]));
			return;
		}
	}
}
