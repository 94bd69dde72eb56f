/*
 * Builds rebate-account records from balance-adjust bills and sends the negative-amount ones to
 * the rebate service when the operation's transaction begins. The bill header supplies the area,
 * office, country and bill identity. Each entry row supplies the channel, account type, currency
 * and amount. The adjust type picks the pool: a channel pool also carries the receiving channel,
 * and any other value becomes a brands pool with org and customer. Qualifying records from all
 * bills go out in one call.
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
import kd.occ.ocbase.common.enums.AccountUpdateTypeEnum;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occba.business.rebateservice.RebateServiceInvokeHelper;

import org.apache.commons.collections.CollectionUtils;

public class AdjustAmountUnsubmitOp extends OcBaseOperationServicePlugIn {

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);


        DynamicObject[] collect = e.getDataEntities();
        List<AccountRecord> accountRecordList = new ArrayList<>(collect.length);

        for (int i = 0; i < collect.length; i++) {
            // Loads the whole stored bill by its id instead of using the passed entity, so header
            // and entry fields are read from it; this is one load per bill.
            DynamicObject bill = BusinessDataServiceHelper.loadSingle(collect[i].get("id"),
                    "occba_balanceadjust");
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
                accountRecord.setBillType("C");
                accountRecord.setCurrencyId(DynamicObjectUtils.getPkValue(obj, "currency"));
                // The entity name comes from the operation's data entity, not from the reloaded
                // bill; the bill type is the fixed code C.
                accountRecord.setBillEntity(collect[i].getDynamicObjectType().getName());

                // The match ignores case; a null, empty or any other adjust type falls to the
                // brands branch.
                if(AccountPoolTypeEnum.CHANNEL.getValue().equalsIgnoreCase(poolType)){
                    accountRecord.setReceiveChannelId(DynamicObjectUtils.getPkValue(bill, "receivechannel"));
                    accountRecord.setPoolType(AccountPoolTypeEnum.CHANNEL.getValue());

                }else{
                    accountRecord.setPoolType(AccountPoolTypeEnum.BRANDS.getValue());
                    accountRecord.setOrgId(DynamicObjectUtils.getPkValue(bill, "org"));
                    accountRecord.setCustomerId(DynamicObjectUtils.getPkValue(obj, "customer"));
                }

                //负值更新可用余额
                if(obj.getBigDecimal("adjustamount").compareTo(BigDecimal.ZERO)<0){

                    // Only rows with an amount below zero are collected. For example, rows of 100
                    // and -30 yield one record of -30, and records built for zero or positive rows
                    // are dropped.
                    accountRecord.setAmount(obj.getBigDecimal("adjustamount"));
                    accountRecordList.add(accountRecord);
                }

                // This is set after the add, but the list holds the same object, so collected
                // records still carry the occupy update type when sent.
                accountRecord.setUpdateType(AccountUpdateTypeEnum.amountOccupy.getValue());
            }
        }

        // Skips the service call when no row in any bill was negative.
        if (CollectionUtils.isNotEmpty(accountRecordList)) {
            RebateServiceInvokeHelper.getRebateServiceResultList(accountRecordList);
        }
    }
}
