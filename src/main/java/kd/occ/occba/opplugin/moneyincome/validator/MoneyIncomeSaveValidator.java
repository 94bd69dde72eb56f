/*
 * On save or submit, requires the field that matches the bill's pool type: type A needs moneyorgid
 * and type B needs receivechannel. Other pool types pass.
 */
package kd.occ.occba.opplugin.moneyincome.validator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * @description: 资金收入单保存检验
 */
public class MoneyIncomeSaveValidator extends AbstractValidator {

    @Override
    public void validate() {
        // 自定义校验
        String key = getOperateKey();
        // Any other operation key adds no messages.
        if ("save".equalsIgnoreCase(key) || "submit".equalsIgnoreCase(key)) {
            for (ExtendedDataEntity data : dataEntities) {
                DynamicObject dataEntity = data.getDataEntity();
                String poolType = dataEntity.getString("pooltype");
                // The two checks are separate ifs, and the pooltype match ignores case, so "a"
                // also requires moneyorgid. A null pooltype matches neither check. For example,
                // pooltype B with an empty receivechannel gives only message _1, and moneyorgid is
                // not checked.
                if ("A".equalsIgnoreCase(poolType) && DynamicObjectUtils.getDynamicObject(dataEntity, "moneyorgid") == null) {
                    addErrorMessage(data, ResManager.loadKDString("当付款类别是“品牌商”时，“资金组织”必填。",
                            "MoneyIncomeSaveValidator_0", "occ-occba-opplugin"));
                }
                if ("B".equalsIgnoreCase(poolType) && DynamicObjectUtils.getDynamicObject(dataEntity, "receivechannel") == null) {
                    addErrorMessage(data, ResManager.loadKDString("当付款类别是“渠道商”时，“收入渠道”必填。",
                            "MoneyIncomeSaveValidator_1", "occ-occba-opplugin"));
                }
            }
        }
    }
}
