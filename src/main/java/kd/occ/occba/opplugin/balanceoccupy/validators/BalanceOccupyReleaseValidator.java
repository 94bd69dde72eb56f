package kd.occ.occba.opplugin.balanceoccupy.validators;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;

public class BalanceOccupyReleaseValidator extends AbstractValidator {

    @Override
    public void validate() {
        for (ExtendedDataEntity data : this.dataEntities) {
            checkOccupyDataEntity(data);
        }
    }

    /**
     * Rejects release unless billstatus is C and occupystatus is B. It adds a message rather than
     * throwing, so the other bills are still checked.
     */
    private void checkOccupyDataEntity(ExtendedDataEntity data) {
        DynamicObject dataEntity = data.getDataEntity();
        // 判断当前单据状态
        if (!"C".equalsIgnoreCase(dataEntity.getString("billstatus"))
                || !"B".equalsIgnoreCase(dataEntity.getString("occupystatus"))) {
            addErrorMessage(data, String.format(
                    ResManager.loadKDString("%1$s：单据状态不为已审核，且冻结状态不为已冻结，不允许解冻。",
                            "BalanceOccupyReleaseValidator_0", "occ-occba-opplugin", new Object[0]),
                    dataEntity.getString("billno")));
        }
    }
}
