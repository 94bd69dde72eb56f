/*
 * Validates balance-adjust bills on save or submit. A bill with no entry rows is rejected;
 * otherwise the bill gets whatever check message the rebate helper returns for it.
 */
package kd.occ.occba.opplugin.adjustamount.validators;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.util.CollectionUtils;
import kd.occ.ocbase.common.util.StringUtils;
import kd.occ.occba.business.rebate.RebateHelper;

/**
 * @Desc 保存校验器
 */
public class AdjustAmountSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        String key = this.getOperateKey();
        // Operation keys are compared ignoring case; any key other than save or submit lets every
        // bill through without checks.
        if ("save".equalsIgnoreCase(key) || "submit".equalsIgnoreCase(key)) {
            for (ExtendedDataEntity data : this.dataEntities) {
                this.checkDataEntity(data);
            }
        }
    }

    private void checkDataEntity(ExtendedDataEntity data) {
        DynamicObject adjustBill = data.getDataEntity();
        DynamicObjectCollection entryInfoList = adjustBill.getDynamicObjectCollection("entryentity");
        // An empty entry list gives a single error and skips the helper check, since there are no
        // rows to check.
        if (CollectionUtils.isEmpty(entryInfoList)) {
            addErrorMessage(data, ResManager.loadKDString("必须填写一行激励账户信息。", "AdjustAmountSaveValidator_0", "occ-occba-opplugin", new Object[0]));
        }else{
            // Only a non-empty message is recorded as an error against this bill.
            String errorMsg = RebateHelper.getAdjustAccountInfoCheckMsg(adjustBill);
            if(StringUtils.isNotEmpty(errorMsg)){
                addErrorMessage(data,errorMsg);
            }
        }
    }
}
