/*
 * Removes channel balance rows when check-account bills are unaudited. onPreparePropertys has the
 * framework load the dimension fields, and beginOperationTransaction passes the bills to
 * deleteChannelBalance before calling super. That method collects the matching
 * occba_channelbalance keys for every bill and deletes them all in one call.
 */
package kd.occ.occba.opplugin.checkaccount;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;

public class CheckAccountUnAuditOp extends OcBaseOperationServicePlugIn {
	@Override
	public void onPreparePropertys(PreparePropertysEventArgs e) {
		super.onPreparePropertys(e);
		// Adds the fields read later, so the bill objects that reach beginOperationTransaction
		// carry them; invalidstatus and checkdate are loaded but not read in this class.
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
		if (dataEntities != null && dataEntities.length > 0) {
			// 删除渠道余额表
			this.deleteChannelBalance(dataEntities);

		}
		super.beginOperationTransaction(e);
	}

	/**
	 * Builds one filter per bill over period, settlement org, channel, customer and currency, plus
	 * a fixed accountid value, so only balances under that one account are removed.
	 */
	private void deleteChannelBalance(DynamicObject[] dataEntities) {
		List<Object> channelBalanceId = new ArrayList<>();
		for (DynamicObject dataEntity : dataEntities) {
			// 先删除
			long periodId = dataEntity.getLong("period_id");
			long settleOrgId = dataEntity.getLong("settleorg_id");
			long settleChannelId = dataEntity.getLong("settlechannel_id");
			long customerId = dataEntity.getLong("customer_id");
			long currencyId = dataEntity.getLong("currency_id");
			QFilter filter = new QFilter("periodid", QCP.equals, periodId);
			filter.and("settleorg", QCP.equals, settleOrgId);
			filter.and("channelid", QCP.equals, settleChannelId);
			filter.and("customerid", QCP.equals, customerId);
			filter.and("currencyid", QCP.equals, currencyId);
			filter.and("accountid", QCP.equals, 1176015964144286720L);
			// Keys from all bills are pooled and deleted once after the loop; a bill that matches
			// nothing adds no keys, and an empty pool skips the delete entirely.
			List<Object> ids = QueryServiceHelper.queryPrimaryKeys("occba_channelbalance", filter.toArray(), "id desc", 999999);
			if (ids != null && !ids.isEmpty()) {
				channelBalanceId.addAll(ids);
			}
		}
		if (!channelBalanceId.isEmpty()) {
			QFilter filter = new QFilter("id", QCP.in, channelBalanceId);
			DeleteServiceHelper.delete("occba_channelbalance", filter.toArray());
		}
	}

}
