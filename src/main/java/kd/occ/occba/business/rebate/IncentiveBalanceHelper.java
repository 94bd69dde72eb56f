/*
 * Looks up a single fund-pool account by exact match on six dimensions, loading only id, balance
 * and occupyamount.
 */
package kd.occ.occba.business.rebate;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 激励（资金池）账户查询
 */
public class IncentiveBalanceHelper {

    /**
     * 按组织、客户、渠道、收款渠道、账户类型、币别查询资金池账户，维度为 0 时匹配未填写的账户
     *
     * @return 账户（含余额 balance 与占用金额 occupyamount），不存在时为 null
     */
    public static DynamicObject queryRebateAccount(long orgId, long customerId, long channelId, long receiveChannelId,
            long accountTypeId, long currencyId) {
        QFilter filter = new QFilter("org", QCP.equals, orgId);
        filter.and("customer", QCP.equals, customerId);
        filter.and("channel", QCP.equals, channelId);
        filter.and("receivechannel", QCP.equals, receiveChannelId);
        filter.and("accounttype", QCP.equals, accountTypeId);
        // The currency argument is matched against the account's setcurrency field.
        filter.and("setcurrency", QCP.equals, currencyId);
        // Callers branch on a null result: RebateHelper reports a missing account, and
        // RebateServiceImpl either fails the record or creates the account.
        return BusinessDataServiceHelper.loadSingle("ocdbd_rebateaccount",
                String.join(",", "id", "balance", "occupyamount"), filter.toArray());
    }
}
