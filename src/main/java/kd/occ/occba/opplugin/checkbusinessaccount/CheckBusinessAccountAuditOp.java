/*
 * Handles audit of business-account check bills. beginOperationTransaction first runs
 * setUniqueInvalidBill, which rejects a batch holding two bills with the same dimension key and
 * marks other valid bills sharing a key as invalid. It then runs saveChannelBalance, which
 * replaces the occba_channelbalance rows for each key with one row carrying the bill's balance.
 * Both steps write before super is called, and the uniqueness check throws before any balance row
 * is touched.
 */
package kd.occ.occba.opplugin.checkbusinessaccount;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QCP;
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

public class CheckBusinessAccountAuditOp extends OcBaseOperationServicePlugIn {
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// Loads every dimension used to build keys and filters, plus balance for the new channel
		// balance rows.
		List<String> fieldKeys = e.getFieldKeys();
		fieldKeys.add("customer");
		fieldKeys.add("account");
		fieldKeys.add("settleorg");
		fieldKeys.add("settlechannel");
		fieldKeys.add("currency");
		fieldKeys.add("period");
		fieldKeys.add("balance");
	}

	@Override
	public void beginOperationTransaction(BeginOperationTransactionArgs e) {
		DynamicObject[] dataEntities = e.getDataEntities();
		if (dataEntities != null && dataEntities.length > 0) {
			// 将同一期间内维度相同的其他有效单据设为作废
			this.setUniqueInvalidBill(dataEntities);
			// 生成渠道余额表
			this.saveChannelBalance(dataEntities);
		}
		super.beginOperationTransaction(e);
	}

	private void setUniqueInvalidBill(DynamicObject[] dataEntities) {
		List<Long> billIds = new ArrayList<>(dataEntities.length);
		List<String> keyList = new ArrayList<>(dataEntities.length);
		for (DynamicObject dataEntity : dataEntities) {
			billIds.add(dataEntity.getLong("id"));
			// The key joins six ids with underscores: org 1, channel 2, customer 3, account 4,
			// currency 5 and period 6 give "1_2_3_4_5_6". A second bill in the batch with the same
			// key raises the exception below, since only one bill per key may stay valid.
			String periodUniqueKey = dataEntity.getLong("settleorg_id") + "_" + dataEntity.getLong("settlechannel_id") + "_" + dataEntity.getLong("customer_id") + "_" + dataEntity.getLong("account_id") + "_" + dataEntity.getLong("currency_id") + "_" + dataEntity.getLong("period_id");
			if (keyList.contains(periodUniqueKey)) {
				// 不能同时审核结算组织、渠道、客户、账户类型、币别相同的同一期间内的单据
				throw new KDBizException(ResManager.loadKDString("不能同时审核结算组织、渠道、客户、账户类型、币别相同的同一期间内的单据", "CheckBusinessAccountAuditOp_0", "occ-occba-opplugin"));
			}
			keyList.add(periodUniqueKey);
		}
		List<DynamicObject> checkAccountList = new ArrayList<>();
		for (String key : keyList) {
			// Each key is split back into its six ids; excluding billIds keeps the bills of this
			// batch from invalidating each other or themselves, and only bills with invalidstatus
			// A are matched.
			QFilter filter = new QFilter("id", QCP.not_in, billIds);
			filter.and("settleorg", QCP.equals, Long.parseLong(key.split("_")[0]));
			filter.and("settlechannel", QCP.equals, Long.parseLong(key.split("_")[1]));
			filter.and("customer", QCP.equals, Long.parseLong(key.split("_")[2]));
			filter.and("account", QCP.equals, Long.parseLong(key.split("_")[3]));
			filter.and("currency", QCP.equals, Long.parseLong(key.split("_")[4]));
			filter.and("period", QCP.equals, Long.parseLong(key.split("_")[5]));
			filter.and("invalidstatus", QCP.equals, "A");
			DynamicObject[] dataArray = BusinessDataServiceHelper.load("occba_checkbusaccount", String.join(",", "id", "period", "invalidstatus"), filter.toArray());
			checkAccountList.addAll(Arrays.asList(dataArray));
		}
		if (!checkAccountList.isEmpty()) {
			// Every matched bill is switched from A to B and all are saved together; when none
			// match, nothing is saved.
			for (DynamicObject data : checkAccountList) {
				data.set("invalidstatus", "B");
			}
			SaveServiceHelper.save(checkAccountList.toArray(new DynamicObject[checkAccountList.size()]));
		}
	}

	private void saveChannelBalance(DynamicObject[] dataEntities) {
		List<Object> channelBalanceId = new ArrayList<>();
		List<DynamicObject> channelBalanceList = new ArrayList<>(dataEntities.length);
		for (DynamicObject dataEntity : dataEntities) {
			// 先删除
			long periodId = dataEntity.getLong("period_id");
			long settleOrgId = dataEntity.getLong("settleorg_id");
			long settleChannelId = dataEntity.getLong("settlechannel_id");
			long customerId = dataEntity.getLong("customer_id");
			long accountId = dataEntity.getLong("account_id");
			long currencyId = dataEntity.getLong("currency_id");
			QFilter filter = new QFilter("periodid", QCP.equals, periodId);
			filter.and("settleorg", QCP.equals, settleOrgId);
			filter.and("channelid", QCP.equals, settleChannelId);
			filter.and("customerid", QCP.equals, customerId);
			filter.and("accountid", QCP.equals, accountId);
			filter.and("currencyid", QCP.equals, currencyId);
			// Existing balance keys for the bill's six dimensions are only gathered here and
			// deleted after the loop, so auditing replaces each key's rows rather than adding to
			// them.
			List<Object> ids = QueryServiceHelper.queryPrimaryKeys("occba_channelbalance", filter.toArray(), "id desc", 999999);
			if (ids != null && !ids.isEmpty()) {
				channelBalanceId.addAll(ids);
			}
			// 再生成
			DynamicObject channelBalance = new DynamicObject(EntityMetadataCache.getDataEntityType("occba_channelbalance"));
			channelBalance.set("periodid", dataEntity.getLong("period_id"));
			channelBalance.set("settleorg", dataEntity.getLong("settleorg_id"));
			channelBalance.set("channelid", dataEntity.getLong("settlechannel_id"));
			channelBalance.set("customerid", dataEntity.getLong("customer_id"));
			channelBalance.set("accountid", dataEntity.getLong("account_id"));
			channelBalance.set("currencyid", dataEntity.getLong("currency_id"));
			channelBalance.set("balanceamount", dataEntity.getBigDecimal("balance"));
			channelBalance.set("type", "B");
			channelBalance.set("creator", UserUtil.getCurrUserId());
			channelBalance.set("status", Checked.YES.toString());
			channelBalance.set("billstatus", "C");
			channelBalanceList.add(channelBalance);
		}
		if (!channelBalanceId.isEmpty()) {
			QFilter filter = new QFilter("id", QCP.in, channelBalanceId);
			DeleteServiceHelper.delete("occba_channelbalance", filter.toArray());
		}
		// Uses the platform save operation with options from CommonUtils rather than a direct
		// save; on failure the messages are joined with spaces into a KDBizException, which stops
		// the audit.
		OperationResult result = OperationServiceHelper.executeOperate("save", "occba_channelbalance", channelBalanceList.toArray(new DynamicObject[channelBalanceList.size()]), CommonUtils.getOperateOption());
		if (!result.isSuccess()) {
			throw new KDBizException(String.join(" ", result.getMessages()));
		}
	}
}
