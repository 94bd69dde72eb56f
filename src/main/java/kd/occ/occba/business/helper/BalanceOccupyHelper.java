/*
 * Turns balance-occupy bills into fund-pool account changes and records the outcome on the bills.
 * updateRebateAccountList builds one AccountRecord per entry and passes the list through
 * RebateServiceInvokeHelper, which throws if any record fails. updateOccupyBillOccupyStatus then
 * reloads each bill that had a successful record and writes its occupy status.
 * releaseBalanceOccupyBill chains the two for unfreezing, and addPreparePropertys names the bill
 * fields these steps read.
 */
package kd.occ.occba.business.helper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.ocbase.common.enums.AccountUpdateTypeEnum;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.occba.business.rebateservice.RebateServiceInvokeHelper;

/**
 * 余额占用单辅助
 */
public class BalanceOccupyHelper {

    /**
     * Used both as the billEntity of every record and as the entity that bills are reloaded from.
     */
    private static final String ENTITY = "occba_balanceoccupy";

    /**
     * 余额占用单各操作及校验读取的字段
     */
    public static void addPreparePropertys(List<String> cols) {
        cols.add("billno");
        cols.add("billstatus");
        cols.add("occupystatus");
        cols.add("org");
        cols.add("receivechannel");
        cols.add("entryentity");
        cols.add("entryentity.seq");
        cols.add("entryentity.customer");
        cols.add("entryentity.channel");
        cols.add("entryentity.currency");
        cols.add("entryentity.accounttype");
        cols.add("entryentity.occupyamount");
    }

    /**
     * 按分录的占用金额更新资金池账户，每条分录一条账户记录；解冻只处理已冻结（占用状态 B）的单据
     */
    public static List<ServiceResult> updateRebateAccountList(DynamicObject[] bills, AccountUpdateTypeEnum updateType) {
        List<AccountRecord> accountRecordList = new ArrayList<>();
        for (DynamicObject bill : bills) {
            // For unfreezing, a bill whose occupystatus is not "B" in any case, including null,
            // adds no records, so only frozen bills give their occupied amount back.
            if (updateType == AccountUpdateTypeEnum.amountunfrozen && !"B".equalsIgnoreCase(bill.getString("occupystatus"))) {
                continue;
            }
            for (DynamicObject entry : bill.getDynamicObjectCollection("entryentity")) {
                AccountRecord accountRecord = new AccountRecord();
                // Org and receive channel come from the header, and the other dimensions from each
                // entry. A missing reference reads as 0 and then matches only accounts with that
                // dimension empty.
                accountRecord.setOrgId(DynamicObjectUtils.getPkValue(bill, "org"));
                accountRecord.setReceiveChannelId(DynamicObjectUtils.getPkValue(bill, "receivechannel"));
                accountRecord.setCustomerId(DynamicObjectUtils.getPkValue(entry, "customer"));
                accountRecord.setChannelId(DynamicObjectUtils.getPkValue(entry, "channel"));
                accountRecord.setCurrencyId(DynamicObjectUtils.getPkValue(entry, "currency"));
                accountRecord.setAccountType(DynamicObjectUtils.getPkValue(entry, "accounttype"));
                accountRecord.setAmount(DynamicObjectUtils.getBigDecimal(entry, "occupyamount"));
                accountRecord.setSourceBillId(DynamicObjectUtils.getPkValue(bill));
                accountRecord.setSourceBillNo(bill.getString("billno"));
                accountRecord.setSourceEntryId(DynamicObjectUtils.getPkValue(entry));
                accountRecord.setBillEntity(ENTITY);
                // Auto-create stays false, so an entry without a matching account makes the whole
                // call throw.
                accountRecord.setUpdateType(updateType.getValue());
                accountRecordList.add(accountRecord);
            }
        }
        return RebateServiceInvokeHelper.getRebateServiceResultList(accountRecordList);
    }

    /**
     * 按处理成功的结果更新余额占用单的占用状态
     */
    public static void updateOccupyBillOccupyStatus(List<ServiceResult> resultList, String occupyStatus) {
        // Only successful results count, and distinct collapses the per-entry results: results for
        // bills 5, 5, 5 and 6 give ids 5 and 6.
        Object[] billIds = resultList.stream().filter(ServiceResult::isSuccess).map(ServiceResult::getSourceBillId)
                .distinct().toArray();
        for (Object billId : billIds) {
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(billId, ENTITY);
            if (bill != null) {
                bill.set("occupystatus", occupyStatus);
                SaveServiceHelper.save(new DynamicObject[] {bill});
            }
        }
    }

    /**
     * 释放已冻结（占用状态 B）的余额占用单：解冻余额，占用状态改为 A
     */
    public static void releaseBalanceOccupyBill(DynamicObject[] bills) {
        // The unfreeze runs first, so if it throws, the status is never set to A.
        updateOccupyBillOccupyStatus(updateRebateAccountList(bills, AccountUpdateTypeEnum.amountunfrozen), "A");
    }
}
