/*
 * Describes one quantity change to a goods-supplement pool row.
 * ItemSupplementPoolHelper.balanceAdjust finds the existing row whose org, rebate account,
 * channel, item, material, auxpty and unit equal the seven id fields, and adds updateQty to its
 * available quantity; it names sourceBillNo if no row matches. insertItemSupplementByAdjust writes
 * the same ids, the quantity and both source fields into a new row.
 */
package kd.occ.ocbase.common.entity.itemsup;

import java.math.BigDecimal;

/**
 * 货补池变动参数：定位货补池的维度、变动数量及来源单据
 */
public class ItemSuppParam {

    /**
     * Matched against the pool row's org field, and written as org_id on new rows.
     */
    private long settOrgId;
    private long rebateAccountId;
    private long channelId;
    private long itemId;
    private long materialId;
    private long auxptyId;
    private long unitId;
    /**
     * Signed. An existing row's availableqty of 40 with -15 becomes 25, and on a new row this is
     * the whole available quantity.
     */
    private BigDecimal updateQty;
    private String sourceBillNo;
    private String sourceBillEntity;

    public long getSettOrgId() {
        return settOrgId;
    }

    public void setSettOrgId(long settOrgId) {
        this.settOrgId = settOrgId;
    }

    public long getRebateAccountId() {
        return rebateAccountId;
    }

    public void setRebateAccountId(long rebateAccountId) {
        this.rebateAccountId = rebateAccountId;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public long getItemId() {
        return itemId;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public long getMaterialId() {
        return materialId;
    }

    public void setMaterialId(long materialId) {
        this.materialId = materialId;
    }

    public long getAuxptyId() {
        return auxptyId;
    }

    public void setAuxptyId(long auxptyId) {
        this.auxptyId = auxptyId;
    }

    public long getUnitId() {
        return unitId;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }

    public BigDecimal getUpdateQty() {
        return updateQty;
    }

    public void setUpdateQty(BigDecimal updateQty) {
        this.updateQty = updateQty;
    }

    public String getSourceBillNo() {
        return sourceBillNo;
    }

    public void setSourceBillNo(String sourceBillNo) {
        this.sourceBillNo = sourceBillNo;
    }

    public String getSourceBillEntity() {
        return sourceBillEntity;
    }

    public void setSourceBillEntity(String sourceBillEntity) {
        this.sourceBillEntity = sourceBillEntity;
    }
}
