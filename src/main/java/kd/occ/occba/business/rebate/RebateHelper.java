/*
 * Checks the decrease entries of an account adjustment bill against their fund-pool accounts. It
 * returns a message rather than throwing, which leaves the caller to report it.
 */
package kd.occ.occba.business.rebate;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.occ.ocbase.common.enums.AccountPoolTypeEnum;
import kd.occ.ocbase.common.util.DynamicObjectUtils;

/**
 * 账户调整单辅助
 */
public class RebateHelper {

    /**
     * 校验调整单负数分录的账户：提交时将按其绝对值占用，账户须存在且可用金额（余额－占用金额）足够
     *
     * @param adjustBill 调整单
     * @return 全部通过时为空，否则为首个不通过分录的提示
     */
    public static String getAdjustAccountInfoCheckMsg(DynamicObject adjustBill) {
        // Adjust type "B" in any case selects the channel pool, whose accounts are looked up by
        // receive channel with org and customer 0. Any other value, including null, looks up by
        // org and customer with receive channel 0.
        boolean channelPool = AccountPoolTypeEnum.CHANNEL.getValue().equalsIgnoreCase(adjustBill.getString("adjusttype"));
        // Counts every entry, skipped increases included, so entries +10 and -600 report row 2.
        int row = 0;
        for (DynamicObject entry : adjustBill.getDynamicObjectCollection("entryentity")) {
            row++;
            BigDecimal adjustAmount = DynamicObjectUtils.getBigDecimal(entry, "adjustamount");
            if (adjustAmount.compareTo(BigDecimal.ZERO) >= 0) {
                continue;
            }
            DynamicObject account = IncentiveBalanceHelper.queryRebateAccount(
                    channelPool ? 0L : DynamicObjectUtils.getPkValue(adjustBill, "org"),
                    channelPool ? 0L : DynamicObjectUtils.getPkValue(entry, "customer"),
                    DynamicObjectUtils.getPkValue(entry, "channel"),
                    channelPool ? DynamicObjectUtils.getPkValue(adjustBill, "receivechannel") : 0L,
                    DynamicObjectUtils.getPkValue(entry, "accounttype"),
                    DynamicObjectUtils.getPkValue(entry, "currency"));
            if (account == null) {
                return String.format(ResManager.loadKDString("第%1$s行：不存在对应的激励账户，不能调减。",
                        "RebateHelper_0", "occ-occba-opplugin"), row);
            }
            // For balance 500 and occupied 0, a -600 entry fails against 500 available, while -500
            // passes because an equal amount is enough.
            BigDecimal available = DynamicObjectUtils.getBigDecimal(account, "balance")
                    .subtract(DynamicObjectUtils.getBigDecimal(account, "occupyamount"));
            if (available.compareTo(adjustAmount.abs()) < 0) {
                return String.format(ResManager.loadKDString("第%1$s行：激励账户可用金额%2$s小于调减金额%3$s。",
                        "RebateHelper_1", "occ-occba-opplugin"), row, available, adjustAmount.abs());
            }
        }
        // Empty means every decrease passed; the first failing row returns at once.
        return "";
    }
}
