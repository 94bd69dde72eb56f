/*
 * On audit of account statement bills, runs two steps in order before the base class continues.
 * First it keeps one valid bill per settle org, customer, currency and period: a repeat within the
 * batch throws, and other stored valid bills with the same key are marked invalid. Then it
 * replaces the channel-balance rows for each bill's period, settle org, settle channel, customer
 * and currency under a fixed account with one new audited row holding the bill's balance. Either
 * step throws KDBizException on failure, which stops the operation.
 */
package kd.occ.occba.opplugin.checkaccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.occ.ocbase.common.enums.Checked;
import kd.occ.ocbase.common.util.CommonUtils;
import kd.occ.ocbase.common.util.UserUtil;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;

public class CheckAccountAuditOp extends OcBaseOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);

        // Without these keys the *_id values, balance and invalidstatus read below would not be
        // loaded on the bills.
        List<String> fieldKeys = e.getFieldKeys();
        fieldKeys.add("customer");
        fieldKeys.add("settleorg");
        fieldKeys.add("settlechannel");
        fieldKeys.add("currency");
        fieldKeys.add("period");
        fieldKeys.add("balance");
        fieldKeys.add("checkdate");
        fieldKeys.add("invalidstatus");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {

        DynamicObject[] dataEntities = e.getDataEntities();

        // A null or empty batch skips both steps.
        if ((dataEntities != null) && (dataEntities.length > 0)) {

            // 设置有效对账单
            setUniqueInvalidBill(dataEntities);

            // 保存资金余额
            saveChannelBalance(dataEntities);
        }

        super.beginOperationTransaction(e);
    }

    /**
     * <h2>同结算组织、同客户、同币别、同期间内的单据唯一，审核时将其他有效单据设为无效状态</h2>
     *
     * @param dataEntities 对账单据
     *
     */
    private void setUniqueInvalidBill(DynamicObject[] dataEntities) {

        // Holds every bill in this audit so the later query never marks one of them invalid.
        List<Long> billIds = new ArrayList<>(dataEntities.length);
        List<String> keyList = new ArrayList<>(dataEntities.length);

        // 取本次同一期间同一结算组织、同一客户、同一币别的仅一份有效单据
        for (DynamicObject dataEntity : dataEntities) {
            // 获取单据ID
            billIds.add(dataEntity.getLong("id"));

            // Example: settle org 1, customer 2, currency 3, period 4 give "1_2_3_4"; settle
            // channel is not part of the key. It is split on "_" later, so the four parts must
            // keep this order.
            String periodUniqueKey = dataEntity.getLong("settleorg_id") + "_" + dataEntity.getLong("customer_id") + "_"
                    + dataEntity.getLong("currency_id") + "_" + dataEntity.getLong("period_id");

            // 已存在判为异常单据
            if (keyList.contains(periodUniqueKey)) {
                // One repeated key rejects the whole batch before anything is queried or saved.
                throw new KDBizException(
                        ResManager.loadKDString("不能同时审核结算组织、客户、币别相同的同一期间内的单据", "CheckAccountAuditOp_0",
                                "occ-occba-opplugin", new Object[0]));
            }

            keyList.add(periodUniqueKey);
        }

        // 获取数据库中相同期间、结算组织、客户、币别的有效单据
        List<DynamicObject> checkAccountList = new ArrayList<>();

        for (String key : keyList) {
            // 获取非当次审核单据Id及期间、结算组织、客户、币别
            QFilter filter = new QFilter("id", "not in", billIds);

            // Parts 0 to 3 are settle org, customer, currency and period, the order used when the
            // key was built.
            filter.and("settleorg", "=", Long.parseLong(key.split("_")[0]));
            filter.and("customer", "=", Long.parseLong(key.split("_")[1]));
            filter.and("currency", "=", Long.parseLong(key.split("_")[2]));
            filter.and("period", "=", Long.parseLong(key.split("_")[3]));

            // 有效的单据状态为A
            filter.and("invalidstatus", "=", "A");

            // Only id, period and invalidstatus are loaded, enough to change the status and save
            // it back.
            DynamicObject[] dataArray = BusinessDataServiceHelper.load("occba_checkaccount",
                    String.join(",", "id", "period", "invalidstatus"), filter.toArray());

            checkAccountList.addAll(Arrays.asList(dataArray));
        }

        if (!checkAccountList.isEmpty()) {
            // 设置已失效
            for (DynamicObject data : checkAccountList) {
                // 无效的单据状态为B
                data.set("invalidstatus", "B");
            }

            // One save writes every invalidated bill; nothing is saved when none were found.
            SaveServiceHelper.save(checkAccountList.toArray(new DynamicObject[checkAccountList.size()]));
        }
    }

    /**
     * 保存渠道期初期末余额（历史资金余额）
     *
     * @param dataEntities 对账单据
     */
    private void saveChannelBalance(DynamicObject[] dataEntities) {

        // 获取对账信息
        List<Object> channelBalanceId = new ArrayList<>();

        List<DynamicObject> channelBalanceList = new ArrayList<>(dataEntities.length);
        for (DynamicObject dataEntity : dataEntities) {
            long periodId = dataEntity.getLong("period_id");
            long settleOrgId = dataEntity.getLong("settleorg_id"); // 结算组织
            long settleChannelId = dataEntity.getLong("settlechannel_id"); // 结算渠道
            long customerId = dataEntity.getLong("customer_id"); // 客户
            long currencyId = dataEntity.getLong("currency_id"); // 币别

            // Finds earlier balance rows with the same dimensions and account, including rows from
            // an earlier audit of the same bill, so they can be replaced; settle channel is
            // matched here though it is not in the uniqueness key.
            QFilter filter = new QFilter("periodid", "=", periodId);
            filter.and("settleorg", "=", settleOrgId);
            filter.and("channelid", "=", settleChannelId);
            filter.and("customerid", "=", customerId);
            filter.and("currencyid", "=", currencyId);
            // 固定账户
            filter.and("accountid", "=", 1176015964144286720L);

            // Returns at most 999999 primary keys, highest id first.
            List<Object> ids = QueryServiceHelper.queryPrimaryKeys("occba_channelbalance", filter.toArray(),
                    "id desc", 999999);

            if (!(ids == null || ids.isEmpty())) {
                // 获取渠道余额ID
                channelBalanceId.addAll(ids);
            }

            // 构造渠道余额
            DynamicObject channelBalance = new DynamicObject(
                    EntityMetadataCache.getDataEntityType("occba_channelbalance"));
            // 期间
            channelBalance.set("periodid", dataEntity.getLong("period_id"));
            // 结算组织
            channelBalance.set("settleorg", dataEntity.getLong("settleorg_id"));
            // 渠道
            channelBalance.set("channelid", dataEntity.getLong("settlechannel_id"));
            // 客户
            channelBalance.set("customerid", dataEntity.getLong("customer_id"));
            // 账户
            channelBalance.set("accountid", 1176015964144286720L);
            // 币别
            channelBalance.set("currencyid", dataEntity.getLong("currency_id"));
            // 资金金额
            channelBalance.set("balanceamount", dataEntity.getBigDecimal("balance"));
            // 余额类型
            channelBalance.set("type", "B");
            // 创建人
            channelBalance.set("creator", UserUtil.getCurrUserId());
            // 可用状态：可用
            channelBalance.set("status", Checked.YES.toString());
            // 单据状态（已审核）
            channelBalance.set("billstatus", "C");

            // The account id set on the new row must equal the one in the filter above, or a later
            // audit would not find this row to replace it.
            channelBalanceList.add(channelBalance);
        }

        // 删除已生成的渠道余额
        if (!channelBalanceId.isEmpty()) {
            // Deletion runs before the save so each dimension ends with only the new rows; it is
            // skipped when nothing matched.
            QFilter filter = new QFilter("id", "in", channelBalanceId);
            DeleteServiceHelper.delete("occba_channelbalance", filter.toArray());
        }

        // 生成渠道余额信息
        OperationResult result = OperationServiceHelper.executeOperate("save", "occba_channelbalance",
                channelBalanceList.toArray(new DynamicObject[channelBalanceList.size()]), CommonUtils.getOperateOption());
        // A failed save throws with all messages joined by spaces, which stops the audit.
        if (!result.isSuccess()) {
            throw new KDBizException(String.join(" ", result.getMessages()));
        }
    }
}
