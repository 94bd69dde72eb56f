/*
 * Blocks deletion of balance-adjustment bills once any occba_flowrecord row carries the bill's
 * number as its source bill number. Every bill in the selection is checked first. If any match is
 * found, one business exception is thrown, which rejects the whole selection.
 */
package kd.occ.occba.opplugin.adjustamount;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;

/**
 * 账户调整单—删除插件
 */
public class AdjustAmountDeleteOp extends OcBaseOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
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
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        DynamicObject[] bills = e.getDataEntities();
        boolean canDelete = true;
        for (int i = 0; i < bills.length; i++) {
            DynamicObject bill = bills[i];
            DynamicObjectCollection entry = bill.getDynamicObjectCollection("entryentity");
            // The query depends only on billno, so each entry line repeats the same lookup. A bill
            // with no entry lines is never checked and passes.
            for (int j = 0; j < entry.size(); j++) {
                boolean exists = QueryServiceHelper.exists("occba_flowrecord", new QFilter("sourcebillno", "=", bill.get("billno")).toArray());
                if (exists) {
                    canDelete = false;
                }
            }
        }
        // One bill with flow records is enough to reject every selected bill, and the message does
        // not say which bill it was.
        if (!canDelete) {
            throw new KDBizException(ResManager.loadKDString("调整单已存在激励流水，不可删除。", "AdjustAmountDeleteOp_0", "occ-occba-opplugin", new Object[0]));
        }
    }
}
