/*
 * Checks item-supplement adjustment bills on save and submit; any other operation key adds no
 * messages. For each bill it compares the header org with the org of the pool the bill points to,
 * requires at least one entry, passes the entries to ItemSupplementPoolHelper.checkDetailExist,
 * and, for type B, requires auxpty where the material uses auxiliary properties. The org, entry
 * and auxpty checks add messages and carry on, so one bill can collect several errors.
 */
package kd.occ.occba.opplugin.itemsupadjust.validators;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.occba.business.itemsupplement.ItemSupplementPoolHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * @description: 货补调整单校验器
 */
public class ItemSupplementValidator extends AbstractValidator {

    @Override
    public void validate() {
        // 自定义校验
        String key = getOperateKey();
        // The key comparison ignores case.
        if ("save".equalsIgnoreCase(key) || "submit".equalsIgnoreCase(key)) {
            for (ExtendedDataEntity data : dataEntities) {
                DynamicObject dataEntity = data.getDataEntity();

                //结算组织一致性检查
                checkDataValue(data, dataEntity);

                DynamicObjectCollection detailList = dataEntity.getDynamicObjectCollection("entryentity");
                long orgId = DynamicObjectUtils.getPkValue(dataEntity.getDynamicObject("org"));
                long pkValue = DynamicObjectUtils.getPkValue(dataEntity);
                //检查是否维护明细信息以及明细是否存在
                checkAdjustExist(data, pkValue, orgId, detailList);
                checkAuxptyMustInput(data, dataEntity);
            }
        }
    }

    /**
     * 检查调整单的结算组织与货补池/资金池的结算组织是否一致
     */
    private void checkDataValue(ExtendedDataEntity data, DynamicObject dataEntity) {
        String adjustType = dataEntity.getString("adjusttype");
        long orgId = DynamicObjectUtils.getPkValue(dataEntity.getDynamicObject("org"));
        // Type A checks each entry's own pool. With header org 100 and rows 1 and 3 pointing to
        // pools of org 200, two messages are added, with %1$s filled by seq 1 and 3.
        if ("A".equalsIgnoreCase(adjustType)) {
            DynamicObjectCollection detailList = dataEntity.getDynamicObjectCollection("entryentity");
            for (DynamicObject detail : detailList) {
                long accountOrgId = DynamicObjectUtils.getPkValue(detail.getDynamicObject("itemsupplement"), "org");
                if (orgId != accountOrgId) {
                    addErrorMessage(data, String.format(ResManager.loadKDString("第%1$s行：货补池调整单的结算组织和资金池的结算组织不一致，不允许提交。","ItemSupplementValidator_0", "occ-occba-opplugin"), detail.getInt("seq")));
                }
            }
        } else if ("B".equalsIgnoreCase(adjustType)) {
            // Type B compares once against the header account's org, so its message carries no row
            // number. Types other than A or B skip the org check entirely.
            long accountOrgId = DynamicObjectUtils.getPkValue(dataEntity.getDynamicObject("account"), "org");
            if (orgId != accountOrgId) {
                addErrorMessage(data, ResManager.loadKDString("货补池调整单的结算组织和资金池的结算组织不一致，不允许提交。", "ItemSupplementValidator_1", "occ-occba-opplugin"));
            }
        }
    }

    /**
     * 检查是否维护明细信息以及明细是否存在
     */
    private void checkAdjustExist(ExtendedDataEntity data, long pkValue, long orgId, DynamicObjectCollection detailList) {
        // An empty entry list adds a message but does not return, so checkDetailExist is still
        // called with that empty list.
        if (CollectionUtils.isEmpty(detailList)) {
            addErrorMessage(data, ResManager.loadKDString("请至少填写一条货补信息。","ItemSupplementValidator_2", "occ-occba-opplugin"));
        }
        ItemSupplementPoolHelper.checkDetailExist(detailList);
    }

    private void checkAuxptyMustInput(ExtendedDataEntity extendedDataEntity,
                                      DynamicObject dataEntity) {
        String adjustType = dataEntity.getString("adjusttype");
        // Only type B bills need auxpty; type A entries are not checked here.
        if ("B".equalsIgnoreCase(adjustType)) {
            DynamicObjectCollection entryColl = DynamicObjectUtils.getDynamicObjectCollection(dataEntity, "entryentity");
            if (CollectionUtils.isEmpty(entryColl)) {
                return;
            }
            for (DynamicObject entryItem : entryColl) {

                DynamicObject material = DynamicObjectUtils.getDynamicObject(entryItem, "material");
                // Entries without a material are skipped, since there is no isuseauxpty flag to
                // read.
                if (material == null) {
                    continue;
                }
                // An auxpty primary key of 0 counts as missing. For example, seq 2 with a material
                // whose isuseauxpty is true and no auxpty gives a message naming row 2.
                if (DynamicObjectUtils.getBoolean(material, "isuseauxpty") && DynamicObjectUtils.getDynamicObjectLPkValue(entryItem, "auxpty") == 0) {

                    String seq = DynamicObjectUtils.getString(entryItem, "seq");
                    addErrorMessage(extendedDataEntity, String.format(ResManager.loadKDString("货补明细第%1$s行，商品物料启用辅助属性，辅助属性必录。", "ItemSupplementValidator_3", "occ-occba-opplugin"), seq));
                }
            }
        }
    }
}
