/*
 * Applies each AccountRecord to its fund-pool account and writes one flow record per applied
 * change. Records are handled in list order. Each account is looked up through
 * IncentiveBalanceHelper, created by createRebateAccount when missing and allowed, changed
 * according to updateType, saved, and then paired with a flow record from createFlowRecord. A
 * missing account that may not be created gives a failure result and the loop moves on, so later
 * records still apply. The result list has one entry per record, in input order.
 */
package kd.occ.occba.mservice;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.ocbase.common.enums.AccountUpdateTypeEnum;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.occba.business.rebate.IncentiveBalanceHelper;

/**
 * 激励（资金池）账户服务
 */
public class RebateServiceImpl {

    /**
     * 逐条更新资金池账户并记录激励流水，每条记录返回一个结果
     */
    public List<ServiceResult> batchUpdateRebateAccount(List<AccountRecord> accountRecordList) {
        List<ServiceResult> resultList = new ArrayList<>(accountRecordList.size());
        for (AccountRecord record : accountRecordList) {
            DynamicObject account = IncentiveBalanceHelper.queryRebateAccount(record.getOrgId(), record.getCustomerId(),
                    record.getChannelId(), record.getReceiveChannelId(), record.getAccountType(), record.getCurrencyId());
            if (account == null) {
                // The failure names the source bill number and writes no flow record.
                if (!record.isAutoCreateRebateAccount()) {
                    resultList.add(new ServiceResult(false, String.format(ResManager.loadKDString(
                            "单据%1$s：不存在对应的激励账户。", "RebateServiceImpl_0", "occ-occba-opplugin"),
                            record.getSourceBillNo()), record.getSourceBillId()));
                    continue;
                }
                // The new account starts at zero and gets the amount applied below, so an entry of
                // +50 leaves a balance of 50.
                account = createRebateAccount(record);
            }
            BigDecimal amount = record.getAmount();
            // Any code other than "A" and "D", including unknown ones, falls to the last branch
            // and adds to the occupied amount.
            String updateType = record.getUpdateType();
            if (updateType == null || AccountUpdateTypeEnum.balanceAdjust.getValue().equals(updateType)) {
                account.set("balance", DynamicObjectUtils.getBigDecimal(account, "balance").add(amount));
                // With a negative amount this lowers the occupied amount too: occupied 80 plus -80
                // gives 0, while the balance goes from 500 to 420.
                if (record.isUpdateOccupy()) {
                    account.set("occupyamount", DynamicObjectUtils.getBigDecimal(account, "occupyamount").add(amount));
                }
            } else if (AccountUpdateTypeEnum.amountunfrozen.getValue().equals(updateType)) {
                // Unfreezing subtracts, so occupied 80 less 80 is 0; the balance is untouched.
                account.set("occupyamount", DynamicObjectUtils.getBigDecimal(account, "occupyamount").subtract(amount));
            } else {
                // 占用、冻结
                account.set("occupyamount", DynamicObjectUtils.getBigDecimal(account, "occupyamount").add(amount));
            }
            // The flow record is built only after this save, and it reads the account key from the
            // same object.
            SaveServiceHelper.save(new DynamicObject[] {account});
            SaveServiceHelper.save(new DynamicObject[] {createFlowRecord(record, account)});
            resultList.add(new ServiceResult(true, null, record.getSourceBillId()));
        }
        return resultList;
    }

    /**
     * Builds the account object without saving it; the save in the loop stores it with the amount
     * already applied.
     */
    private DynamicObject createRebateAccount(AccountRecord record) {
        DynamicObject account = new DynamicObject(EntityMetadataCache.getDataEntityType("ocdbd_rebateaccount"));
        account.set("org_id", record.getOrgId());
        account.set("customer_id", record.getCustomerId());
        account.set("channel_id", record.getChannelId());
        account.set("receivechannel_id", record.getReceiveChannelId());
        account.set("accounttype_id", record.getAccountType());
        account.set("setcurrency_id", record.getCurrencyId());
        account.set("pooltype", record.getPoolType());
        account.set("balance", BigDecimal.ZERO);
        account.set("occupyamount", BigDecimal.ZERO);
        return account;
    }

    private DynamicObject createFlowRecord(AccountRecord record, DynamicObject account) {
        DynamicObject flowRecord = new DynamicObject(EntityMetadataCache.getDataEntityType("occba_flowrecord"));
        flowRecord.set("account_id", account.getPkValue());
        flowRecord.set("areadept_id", record.getAreaDeptId());
        flowRecord.set("rptoffice_id", record.getOfficeId());
        flowRecord.set("country_id", record.getCountryId());
        flowRecord.set("sourcebillno", record.getSourceBillNo());
        flowRecord.set("sourcebillid", record.getSourceBillId());
        flowRecord.set("sourceentryid", record.getSourceEntryId());
        flowRecord.set("billentity", record.getBillEntity());
        flowRecord.set("billtype", record.getBillType());
        flowRecord.set("updatetype", record.getUpdateType());
        flowRecord.set("amount", record.getAmount());
        return flowRecord;
    }
}
