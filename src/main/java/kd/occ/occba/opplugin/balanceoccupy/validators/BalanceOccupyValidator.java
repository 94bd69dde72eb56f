/*
 * Checks, on save and submit, that each row of a freeze bill can be frozen against its fund-pool
 * account. For each entry row it looks up one account using the header org and receive channel
 * plus the row's customer, channel, currency and account type. It rejects the row if no account
 * exists, if the account balance is zero or less, or if adding the row amount to the account's
 * stored occupied amount would leave a negative available amount. Errors are added per row and
 * quote the row's seq.
 */
package kd.occ.occba.opplugin.balanceoccupy.validators;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.occba.business.rebate.IncentiveBalanceHelper;

public class BalanceOccupyValidator extends AbstractValidator {

    @Override
    public void validate() {
        // 获取操作编码
        String operateKey = getOperateKey();
        // The operation key is compared case-insensitively; any other operation passes this
        // validator with no checks.
        if ("save".equalsIgnoreCase(operateKey)
                || "submit".equalsIgnoreCase(operateKey)) {
            for (ExtendedDataEntity data : this.dataEntities) {
                checkOccupyDataEntity(data);
            }
        }
    }

    private void checkOccupyDataEntity(ExtendedDataEntity data) {
        DynamicObject dataEntity = data.getDataEntity();
        // 获取组织及收款渠道
        long orgId = DynamicObjectUtils.getPkValue(dataEntity.getDynamicObject("org"));
        // Org and receive channel come from the bill header, so every row's account lookup shares
        // them.
        long receiveChannelId = DynamicObjectUtils.getPkValue(dataEntity.getDynamicObject("receivechannel"));

        // 获取冻结分录
        DynamicObjectCollection occupyAccountList = dataEntity.getDynamicObjectCollection("entryentity");
        for (DynamicObject occupyAccount : occupyAccountList) {
            long customerId = DynamicObjectUtils.getPkValue(occupyAccount.getDynamicObject("customer"));
            long channelId = DynamicObjectUtils.getPkValue(occupyAccount.getDynamicObject("channel"));
            long currencyId = DynamicObjectUtils.getPkValue(occupyAccount.getDynamicObject("currency"));
            long accountTypeId = DynamicObjectUtils.getPkValue(occupyAccount.getDynamicObject("accounttype"));
            // 查询对应账户并判断可用金额是否满足冻结条件
            DynamicObject queryAccount = IncentiveBalanceHelper.queryRebateAccount(orgId, customerId, channelId,
                    receiveChannelId, accountTypeId, currencyId);
            // A missing account ends the checks for this row only, so every bad row gets its own
            // message.
            if (queryAccount == null) {
                // 账户不存在
                addErrorMessage(data,
                        String.format(ResManager.loadKDString("第%1$s行：该维度下不存在资金池账户。",
                                "BalanceOccupyValidator_0", "occ-occba-opplugin", new Object[0]),
                                occupyAccount.getInt("seq")));
                continue;
            }
            // 判断账户余额大于0（小于等于0，不允许冻结）
            BigDecimal balance = queryAccount.getBigDecimal("balance");
            // A balance of zero or less is rejected here even when the row's own amount is zero.
            if (balance.compareTo(BigDecimal.ZERO) <= 0) {
                addErrorMessage(data,
                    String.format(ResManager.loadKDString("第%1$s行：账户金额小于等于0，不可冻结。",
                        "BalanceOccupyValidator_1", "occ-occba-opplugin", new Object[0]),
                        occupyAccount.getInt("seq")));
                continue;
            }

            // 判断可用金额是否大于0（冻结后，可用金额小于0时，不允许冻结）
            BigDecimal occupyAmount = DynamicObjectUtils.getBigDecimal(occupyAccount, "occupyamount");
            // The stored occupied amount is added so earlier freezes count too; each row of the
            // same bill is compared with the stored amount on its own, not added to the bill's
            // other rows.
            BigDecimal newOccupyAmount = occupyAmount.add(queryAccount.getBigDecimal("occupyamount"));
            BigDecimal newAvailableAmount = balance.subtract(newOccupyAmount);
            // Example: balance 100, stored occupied 30 and row amount 80 give occupied 110 and
            // available -10, so the row fails; a row amount of 70 leaves exactly 0 and passes.
            if (newAvailableAmount.compareTo(BigDecimal.ZERO) < 0) {
                addErrorMessage(data, String.format(
                        ResManager.loadKDString("第%1$s行：冻结后，账户可用金额不允许小于0。",
                                "BalanceOccupyValidator_2", "occ-occba-opplugin", new Object[0]),
                        occupyAccount.getInt("seq")));
            }
        }
    }
}
