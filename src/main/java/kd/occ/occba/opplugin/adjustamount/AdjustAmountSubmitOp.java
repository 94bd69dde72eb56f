/*
 * On submit, reserves funds for entry lines that lower a balance. Each entry with a negative
 * adjustment becomes an amountOccupy record for the absolute amount, and all such records from the
 * batch go to the rebate service in one call. Positive and zero entries produce no record here;
 * the audit plugin posts full signed amounts. Unlike audit, the records are built from the
 * entities the operation passed in, not from a reload.
 */
package kd.occ.occba.opplugin.adjustamount;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.enums.AccountPoolTypeEnum;
import kd.occ.ocbase.common.enums.AccountUpdateTypeEnum;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occba.business.rebateservice.RebateServiceInvokeHelper;
import kd.occ.occba.opplugin.adjustamount.validators.AdjustAmountSaveValidator;

import org.apache.commons.collections.CollectionUtils;

/**
 * 账户调整单—提交插件
 */
public class AdjustAmountSubmitOp extends OcBaseOperationServicePlugIn {

    /**
     * These keys are shared by the property list and the brand-owner branch.
     */
    private final static String ORG = "org";
    private final static String CUSTOMER = "customer";

    @Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new AdjustAmountSaveValidator());
    }

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> cols = e.getFieldKeys();
        cols.add("currency");
        cols.add(ORG);
        cols.add("signparty");
        cols.add("billstatus");
        cols.add("entryentity");
        cols.add("entryentity.customer");
        cols.add("entryentity.accounttype");
        cols.add("entryentity.currency");
        cols.add("entryentity.channel");
        cols.add("entryentity.adjustamount");
        cols.add("adjusttype");
        cols.add("entryentity.seq");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] collect = e.getDataEntities();

        List<AccountRecord> accountRecordList = new ArrayList<>(collect.length);
        for (int i = 0; i < collect.length; i++) {
            String poolType = collect[i].getString("adjusttype");
            DynamicObjectCollection entry = collect[i].getDynamicObjectCollection("entryentity");

            for (int j = 0; j < entry.size(); j++) {
                DynamicObject obj = entry.get(j);
                // A record is built for every entry, but it is kept only in the negative branch
                // below.
                AccountRecord accountRecord = new AccountRecord();
                accountRecord.setChannelId(DynamicObjectUtils.getPkValue(obj, "channel"));
                accountRecord.setAreaDeptId(DynamicObjectUtils.getPkValue(collect[i], "areadept"));
                accountRecord.setOfficeId(DynamicObjectUtils.getPkValue(collect[i], "rptoffice"));
                accountRecord.setCountryId(DynamicObjectUtils.getPkValue(collect[i], "country"));
                accountRecord.setAccountType(DynamicObjectUtils.getPkValue(obj, "accounttype"));
                accountRecord.setAmount(obj.getBigDecimal("adjustamount"));
                accountRecord.setSourceBillId(DynamicObjectUtils.getPkValue(collect[i]));
                accountRecord.setSourceEntryId(DynamicObjectUtils.getPkValue(obj));
                accountRecord.setSourceBillNo(collect[i].getString("billno"));
                accountRecord.setBillType("C");
                accountRecord.setCurrencyId(DynamicObjectUtils.getPkValue(obj, "currency"));
                if (AccountPoolTypeEnum.CHANNEL.getValue().equalsIgnoreCase(poolType)) {
                    // 渠道款池
                    accountRecord.setReceiveChannelId(DynamicObjectUtils.getPkValue(collect[i], "receivechannel"));
                    accountRecord.setPoolType(AccountPoolTypeEnum.CHANNEL.getValue());
                } else {
                    // 品牌商款池
                    accountRecord.setPoolType(AccountPoolTypeEnum.BRANDS.getValue());
                    // 添加返利组织
                    accountRecord.setOrgId(DynamicObjectUtils.getPkValue(collect[i], ORG));
                    accountRecord.setCustomerId(DynamicObjectUtils.getPkValue(obj, CUSTOMER));
                }
                // This replaces the pool type set in either branch above, so the record carries
                // the bill's raw adjusttype value.
                accountRecord.setPoolType(poolType);
                accountRecord.setBillEntity(collect[i].getDynamicObjectType().getName());
                accountRecord.setUpdateType(AccountUpdateTypeEnum.amountOccupy.getValue());
                // For example, adjustamount -80 adds a record with amount 80. Values of 50 or 0
                // add nothing, so a bill whose entries are all non-negative makes no service call.
                if (obj.getBigDecimal("adjustamount").compareTo(BigDecimal.ZERO) < 0) {
                    // 调整金额为负数时,按其绝对值占用金额
                    accountRecord.setAmount(obj.getBigDecimal("adjustamount").abs());
                    // 如果没有对应账户,自动创建返利账户
                    accountRecord.setIsAutoCreateRebateAccount(true);
                    accountRecordList.add(accountRecord);
                }
            }
        }
        // The call is skipped when no entry in the batch was negative.
        if (CollectionUtils.isNotEmpty(accountRecordList)) {
            RebateServiceInvokeHelper.getRebateServiceResultList(accountRecordList);
        }
    }
}
