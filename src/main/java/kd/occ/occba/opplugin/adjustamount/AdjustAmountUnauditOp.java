/*
 * Reverses audited balance-adjustment bills by posting each entry's negated amount back to its
 * rebate account through RebateServiceImpl.batchUpdateRebateAccount. Each bill is reloaded from
 * the database by id. The rebate service is called once per bill, not once for the whole
 * selection.
 */
package kd.occ.occba.opplugin.adjustamount;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.enums.AccountPoolTypeEnum;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occba.mservice.RebateServiceImpl;

/**
 * 账户调整单—反审核插件
 */
public class AdjustAmountUnauditOp extends OcBaseOperationServicePlugIn {


    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] collect = e.getDataEntities();
        // One service instance is created per operation and reused for every bill.
        RebateServiceImpl rebateTool = new RebateServiceImpl();
        for (int i = 0; i < collect.length; i++) {
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(collect[i].get("id"), "occba_balanceadjust");
            DynamicObjectCollection entry = bill.getDynamicObjectCollection("entryentity");
            // A fresh list is created for each bill, so each batch call carries only that bill's
            // entries. The capacity is only a starting size.
            List<AccountRecord> accountRecordList = new ArrayList<>(collect.length);
            for (int j = 0; j < entry.size(); j++) {
                // 以取反后的调整金额回冲返利账户
                DynamicObject obj = entry.get(j);
                AccountRecord accountRecord = new AccountRecord();
                accountRecord.setChannelId(DynamicObjectUtils.getPkValue(obj, "channel"));
                // 与审核一致：渠道款池回冲收款渠道的账户，否则回冲组织与客户的账户
                if (AccountPoolTypeEnum.CHANNEL.getValue().equalsIgnoreCase(bill.getString("adjusttype"))) {
                    accountRecord.setReceiveChannelId(DynamicObjectUtils.getPkValue(bill, "receivechannel"));
                } else {
                    accountRecord.setOrgId(DynamicObjectUtils.getPkValue(bill, "org"));
                    accountRecord.setCustomerId(DynamicObjectUtils.getPkValue(obj, "customer"));
                }
                accountRecord.setAccountType(DynamicObjectUtils.getPkValue(obj, "accounttype"));
                // For example, an entry audited with 200 is sent as -200, and one audited with -50
                // is sent as 50, the opposite of what audit sent.
                accountRecord.setAmount(obj.getBigDecimal("adjustamount").multiply(new BigDecimal("-1")));
                // Unlike audit and submit, no pool type, update type, bill type or bill number is
                // set on these records.
                accountRecord.setSourceBillId(DynamicObjectUtils.getPkValue(bill));
                accountRecord.setSourceEntryId(DynamicObjectUtils.getPkValue(obj));
                accountRecord.setCurrencyId(DynamicObjectUtils.getPkValue(obj, "currency"));
                accountRecordList.add(accountRecord);
            }
            // This runs even for a bill with no entry lines, passing an empty list.
            rebateTool.batchUpdateRebateAccount(accountRecordList);
        }
    }

}
