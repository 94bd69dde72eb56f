/*
 * Posts each audited balance-adjustment bill to the rebate accounts. Every entry line becomes one
 * account-update record, and all records go to the rebate service in a single call inside the
 * operation transaction. onPreparePropertys widens the fields the framework loads. However,
 * beginOperationTransaction reloads each bill from the database by id and builds the records from
 * that stored copy. The bill's adjusttype picks the pool: the channel pool keys the account by
 * receiving channel, and any other value keys it by org and customer.
 */
package kd.occ.occba.opplugin.adjustamount;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.enums.AccountPoolTypeEnum;
import kd.occ.ocbase.common.enums.AccountUpdateTypeEnum;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occba.business.rebateservice.RebateServiceInvokeHelper;

import org.apache.commons.collections.CollectionUtils;

/**
 * 调整单—审核插件
 */
public class AdjustAmountAuditOp extends OcBaseOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // The framework's field-key list is changed in place, and the keys added here are loaded
        // on the entities the later events receive. Fields such as areadept, rptoffice, country
        // and billno are read from the reloaded bill below instead.
        List<String> cols = e.getFieldKeys();
        cols.add("currency");
        cols.add("org");
        cols.add("signparty");
        cols.add("billstatus");
        cols.add("entryentity");
        cols.add("entryentity.customer");
        cols.add("entryentity.accounttype");
        cols.add("entryentity.currency");
        cols.add("entryentity.channel");
        cols.add("entryentity.adjustamount");
        cols.add("adjusttype");
        cols.add("receivechannel");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] collect = e.getDataEntities();
        // The bill count is only a starting capacity. One record is added per entry line, so the
        // list grows past it when bills have several entries.
        List<AccountRecord> accountRecordList = new ArrayList<>(collect.length);
        for (int i = 0; i < collect.length; i++) {
            // 从数据库中取最新数据
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(collect[i].get("id"), "occba_balanceadjust");
            // This is compared case-insensitively with the channel pool value below. Any other
            // value, including null, takes the brand-owner branch.
            String poolType = bill.getString("adjusttype");
            DynamicObjectCollection entry = bill.getDynamicObjectCollection("entryentity");
            for (int j = 0; j < entry.size(); j++) {
                DynamicObject obj = entry.get(j);
                AccountRecord accountRecord = new AccountRecord();
                accountRecord.setChannelId(DynamicObjectUtils.getPkValue(obj, "channel"));
                accountRecord.setAreaDeptId(DynamicObjectUtils.getPkValue(bill, "areadept"));
                accountRecord.setOfficeId(DynamicObjectUtils.getPkValue(bill, "rptoffice"));
                accountRecord.setCountryId(DynamicObjectUtils.getPkValue(bill, "country"));
                accountRecord.setAccountType(DynamicObjectUtils.getPkValue(obj, "accounttype"));
                accountRecord.setAmount(obj.getBigDecimal("adjustamount"));
                accountRecord.setSourceBillId(DynamicObjectUtils.getPkValue(bill));
                accountRecord.setSourceEntryId(DynamicObjectUtils.getPkValue(obj));
                accountRecord.setSourceBillNo(bill.getString("billno"));
                // Bill type C matches what the submit plugin sets on its records.
                accountRecord.setBillType("C");
                accountRecord.setCurrencyId(DynamicObjectUtils.getPkValue(obj, "currency"));
                if (AccountPoolTypeEnum.CHANNEL.getValue().equalsIgnoreCase(poolType)) {
                    // 渠道款池
                    accountRecord.setReceiveChannelId(DynamicObjectUtils.getPkValue(bill, "receivechannel"));
                    accountRecord.setPoolType(AccountPoolTypeEnum.CHANNEL.getValue());
                } else {
                    // 品牌商款池
                    accountRecord.setPoolType(AccountPoolTypeEnum.BRANDS.getValue());
                    // 添加返利组织
                    accountRecord.setOrgId(DynamicObjectUtils.getPkValue(bill, "org"));
                    accountRecord.setCustomerId(DynamicObjectUtils.getPkValue(obj, "customer"));
                }
                // Audit posts the signed amount with update type balanceAdjust, while submit uses
                // amountOccupy.
                accountRecord.setUpdateType(AccountUpdateTypeEnum.balanceAdjust.getValue());
                accountRecord.setBillEntity(collect[i].getDynamicObjectType().getName());
                // Zero counts as non-negative, so an entry with adjustamount 0 is sent with
                // updateOccupy false. For example, -100 is sent as amount -100 with updateOccupy
                // true, keeping its sign, whereas submit sends the absolute value.
                if (obj.getBigDecimal("adjustamount").compareTo(BigDecimal.ZERO) < 0) {
                    // 调整金额为负数时,同时更新占用金额
                    accountRecord.setUpdateOccupy(true);
                } else {
                    // 调整金额为正数时,不更新占用金额
                    accountRecord.setUpdateOccupy(false);
                }
                // 如果没有对应账户,自动创建返利账户
                accountRecord.setIsAutoCreateRebateAccount(true);
                accountRecordList.add(accountRecord);
            }
        }
        // One call covers every bill in the batch. It is skipped when no bill has entry lines, so
        // the service never receives an empty list.
        if (CollectionUtils.isNotEmpty(accountRecordList)) {
            RebateServiceInvokeHelper.getRebateServiceResultList(accountRecordList);
        }

    }


}
