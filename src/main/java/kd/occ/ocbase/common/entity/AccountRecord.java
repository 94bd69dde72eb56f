/*
 * Carries one requested change to a fund-pool account for
 * RebateServiceImpl.batchUpdateRebateAccount. The org, customer, channel, receive channel, account
 * type and currency ids locate the account. updateType and updateOccupy choose which of its
 * amounts change, and isAutoCreateRebateAccount decides whether a missing account is created. The
 * area, office, country and source fields are only copied into the flow record written for the
 * change. Unset fields stay 0, false or null, and a 0 id matches only accounts where that
 * dimension is empty.
 */
package kd.occ.ocbase.common.entity;

import java.math.BigDecimal;

/**
 * 资金池账户变动记录：定位账户的维度、变动金额及来源单据
 */
public class AccountRecord {

    private long orgId;
    private long customerId;
    private long channelId;
    private long receiveChannelId;
    private long accountType;
    private long currencyId;
    /**
     * The area department, office and country ids below are never used for the lookup; they go
     * only to areadept_id, rptoffice_id and country_id of the flow record.
     */
    private long areaDeptId;
    private long officeId;
    private long countryId;
    /**
     * Written to pooltype only when a new account is created; it plays no part in finding an
     * existing one.
     */
    private String poolType;
    /**
     * Signed amount. Balance adjustment adds it to balance, unfreezing subtracts it from
     * occupyamount, and the other types add it to occupyamount, so -80 on a balance of 500 gives
     * 420. A null amount makes the BigDecimal arithmetic throw.
     */
    private BigDecimal amount;
    /**
     * One of the AccountUpdateTypeEnum values; null is handled like balance adjustment.
     */
    private String updateType;
    /**
     * Only read for balance adjustment, where it also adds the same amount to occupyamount.
     */
    private boolean updateOccupy;
    /**
     * When the lookup finds no account, true creates one with zero balance and occupied amount
     * instead of returning a failure result.
     */
    private boolean isAutoCreateRebateAccount;
    private long sourceBillId;
    private long sourceEntryId;
    private String sourceBillNo;
    private String billEntity;
    private String billType;

    public long getOrgId() {
        return orgId;
    }

    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public long getChannelId() {
        return channelId;
    }

    public void setChannelId(long channelId) {
        this.channelId = channelId;
    }

    public long getReceiveChannelId() {
        return receiveChannelId;
    }

    public void setReceiveChannelId(long receiveChannelId) {
        this.receiveChannelId = receiveChannelId;
    }

    public long getAccountType() {
        return accountType;
    }

    public void setAccountType(long accountType) {
        this.accountType = accountType;
    }

    public long getCurrencyId() {
        return currencyId;
    }

    public void setCurrencyId(long currencyId) {
        this.currencyId = currencyId;
    }

    public long getAreaDeptId() {
        return areaDeptId;
    }

    public void setAreaDeptId(long areaDeptId) {
        this.areaDeptId = areaDeptId;
    }

    public long getOfficeId() {
        return officeId;
    }

    public void setOfficeId(long officeId) {
        this.officeId = officeId;
    }

    public long getCountryId() {
        return countryId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public String getPoolType() {
        return poolType;
    }

    public void setPoolType(String poolType) {
        this.poolType = poolType;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public boolean isUpdateOccupy() {
        return updateOccupy;
    }

    public void setUpdateOccupy(boolean updateOccupy) {
        this.updateOccupy = updateOccupy;
    }

    public boolean isAutoCreateRebateAccount() {
        return isAutoCreateRebateAccount;
    }

    public void setIsAutoCreateRebateAccount(boolean isAutoCreateRebateAccount) {
        this.isAutoCreateRebateAccount = isAutoCreateRebateAccount;
    }

    public long getSourceBillId() {
        return sourceBillId;
    }

    public void setSourceBillId(long sourceBillId) {
        this.sourceBillId = sourceBillId;
    }

    public long getSourceEntryId() {
        return sourceEntryId;
    }

    public void setSourceEntryId(long sourceEntryId) {
        this.sourceEntryId = sourceEntryId;
    }

    public String getSourceBillNo() {
        return sourceBillNo;
    }

    public void setSourceBillNo(String sourceBillNo) {
        this.sourceBillNo = sourceBillNo;
    }

    public String getBillEntity() {
        return billEntity;
    }

    public void setBillEntity(String billEntity) {
        this.billEntity = billEntity;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }
}
