/*
 * Checks each money-use setting being saved and can add two independent errors. The first error
 * comes when another stored setting has the same bill entity and money account and shares any bill
 * type. The second comes when the channel-scope entry rows mix logical-relation values.
 */
package kd.occ.occba.opplugin.moneyusesetting;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

public class MoneyUseSettingSaveValidator extends AbstractValidator {
    @Override
    public void validate() {
        ExtendedDataEntity[] datas = this.getDataEntities();
        for (ExtendedDataEntity data : datas) {
            DynamicObject billDynObj = data.getDataEntity();
            // An empty message means there is no conflict, and the entry-row check runs either
            // way.
            String msg = verifyUniqueData(billDynObj);
            if(StringUtils.isNotEmpty(msg)) {
                addErrorMessage(data, msg);
            }
            // Distinct logical-relation values across the channel-scope rows; an entry with no
            // rows gives an empty set and passes.
            Set<String> logicalRelationSet = billDynObj.getDynamicObjectCollection("entryentity")
                    .stream().map(o -> o.getString("logicalrealtion"))
                    .collect(Collectors.toSet());
            if(logicalRelationSet.size() > 1){
                addErrorMessage(data, ResManager.loadKDString("渠道范围中的逻辑关系既有例外排除又有包含关系，造成控制不对，请统一为例外排除或包含关系。"
                        , "MoneyUseSettingSaveValidator_1", "occ-occba-opplugin",
                        new Object[0]));
            }
        }
    }

    /**
     * 单据类型和资金账户不能重复
     */
    private String verifyUniqueData(DynamicObject billDynObj){
        String msg = "";
        String billEntityId = DynamicObjectUtils.getStrPkValue(billDynObj, "billentityid");
        // The query narrows stored settings to the same bill entity and money account, and bill
        // types are compared in memory afterwards.
        QFilter qFilter = new QFilter("billentityid", "=", billEntityId);
        long moneyAccountId = DynamicObjectUtils.getPkValue(billDynObj, "moneyaccountid");
        qFilter = qFilter.and(new QFilter("moneyaccountid", "=", moneyAccountId));
        DynamicObject[] moneyUseDynObjs = BusinessDataServiceHelper.load("occba_moneyusesetting",
                String.join(",", "number", "billentityid", "billtypeid", "moneyaccountid", "enable"),
                qFilter.toArray());

        if(CommonUtils.isNull(moneyUseDynObjs)){
            return msg;
        }

        // Bill type ids selected on the setting being saved, read from its multi-valued billtypeid
        // rows.
        Set<Long> billTypeIdSet = billDynObj.getDynamicObjectCollection("billtypeid").stream()
                .map(obj -> obj.getLong("fbasedataid_id")).collect(Collectors.toSet());
        Set<String> numberSet = new HashSet<>(10);
        for (DynamicObject moneyUseDynObj : moneyUseDynObjs) {
            // Skips the stored copy of this same setting, so re-saving it does not conflict with
            // itself.
            if(DynamicObjectUtils.getPkValue(moneyUseDynObj) != DynamicObjectUtils.getPkValue(billDynObj)){
                Set<Long> existBillTypeIdSet = moneyUseDynObj.getDynamicObjectCollection("billtypeid").stream()
                        .map(obj -> obj.getLong("fbasedataid_id")).collect(Collectors.toSet());

                // Any shared bill type flags the record: saving types {1,2} against a record
                // holding {2,3} adds that record's number, and the set keeps it only once.
                for (Long billTypeId : billTypeIdSet) {
                    if(existBillTypeIdSet.contains(billTypeId)){
                        numberSet.add(moneyUseDynObj.getString("number"));
                    }
                }
            }
        }

        if(!numberSet.isEmpty()){
            // Lists every conflicting number joined by commas, such as A,B.
            msg = String.format(ResManager.loadKDString("编码为“%1$s”中的资金使用单据、资金账户、单据类型不允许重复配置。",
                    "MoneyUseSettingSaveValidator_3", "occ-occba-opplugin",
                    new Object[0]), StringUtils.join(numberSet.toArray(), ','));
        }
        return msg;
    }
}
