/*
 * Maintains goods-supplement pool rows. checkDetailExist rejects entries whose referenced pool row
 * is gone. balanceAdjust adds each parameter's quantity to the row matched on all seven
 * dimensions, and insertItemSupplementByAdjust creates a fresh row per parameter. Each method
 * works through its list in order and saves row by row, so a parameter that throws stops the loop
 * after earlier rows were already saved in the same call.
 */
package kd.occ.occba.business.itemsupplement;

import java.math.BigDecimal;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.entity.itemsup.ItemSuppParam;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * 货补池辅助
 */
public class ItemSupplementPoolHelper {

    private static final String ENTITY = "occba_itemsupplement";

    /**
     * 检查分录引用的货补池记录是否仍存在
     */
    public static void checkDetailExist(DynamicObjectCollection detailList) {
        for (DynamicObject detail : detailList) {
            // An entry with no pool reference reads as 0 and is not checked.
            long poolId = DynamicObjectUtils.getPkValue(detail, "itemsupplement");
            // The first missing row throws with that entry's seq, so later entries are not
            // checked.
            if (poolId != 0L && !QueryServiceHelper.exists(ENTITY, new QFilter("id", QCP.equals, poolId).toArray())) {
                throw new KDBizException(String.format(ResManager.loadKDString("第%1$s行：货补池记录已不存在，请重新选择。",
                        "ItemSupplementPoolHelper_0", "occ-occba-opplugin"), detail.getInt("seq")));
            }
        }
    }

    /**
     * 存量调整：按维度找到货补池记录，可用数量加上调整数量
     */
    public static void balanceAdjust(List<ItemSuppParam> paramList) {
        for (ItemSuppParam param : paramList) {
            // Every dimension must match exactly, so a parameter with auxpty 0 only finds a row
            // whose auxpty is empty.
            QFilter filter = new QFilter("org", QCP.equals, param.getSettOrgId());
            filter.and("rebateaccount", QCP.equals, param.getRebateAccountId());
            filter.and("channel", QCP.equals, param.getChannelId());
            filter.and("item", QCP.equals, param.getItemId());
            filter.and("material", QCP.equals, param.getMaterialId());
            filter.and("auxpty", QCP.equals, param.getAuxptyId());
            filter.and("unit", QCP.equals, param.getUnitId());
            DynamicObject pool = BusinessDataServiceHelper.loadSingle(ENTITY, filter.toArray());
            if (pool == null) {
                throw new KDBizException(String.format(ResManager.loadKDString("单据%1$s：不存在对应的货补池记录。",
                        "ItemSupplementPoolHelper_1", "occ-occba-opplugin"), param.getSourceBillNo()));
            }
            // A null available quantity counts as zero; 40 plus an update of -15 stores 25.
            pool.set("availableqty", DynamicObjectUtils.getBigDecimal(pool, "availableqty").add(param.getUpdateQty()));
            SaveServiceHelper.save(new DynamicObject[] {pool});
        }
    }

    /**
     * 重分配：每个参数生成一条新的货补池记录
     */
    public static void insertItemSupplementByAdjust(List<ItemSuppParam> paramList) {
        for (ItemSuppParam param : paramList) {
            // Reference fields are set through their _id columns, so the referenced objects are
            // not loaded.
            DynamicObject pool = new DynamicObject(EntityMetadataCache.getDataEntityType(ENTITY));
            pool.set("org_id", param.getSettOrgId());
            pool.set("rebateaccount_id", param.getRebateAccountId());
            pool.set("channel_id", param.getChannelId());
            pool.set("item_id", param.getItemId());
            pool.set("material_id", param.getMaterialId());
            pool.set("auxpty_id", param.getAuxptyId());
            pool.set("unit_id", param.getUnitId());
            // The update quantity becomes the new row's whole available quantity.
            pool.set("availableqty", param.getUpdateQty());
            pool.set("sourcebillno", param.getSourceBillNo());
            pool.set("sourcebillentity", param.getSourceBillEntity());
            SaveServiceHelper.save(new DynamicObject[] {pool});
        }
    }
}
