// Stand-in for the host platform: an import of bills, each saved through the "save" operation.
package kd.bos.form.plugin.impt;

import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.stub.Store;

public class BatchImportPlugin {

    protected ImportContext ctx = new ImportContext();
    private String billFormId;

    /** The host's start of an import of bills of billFormId with importtype new or override. */
    public ApiResult importBills(String billFormId, String importType, List<ImportBillData> bills, ImportLogger logger) {
        this.billFormId = billFormId;
        ctx.getOption().put("importtype", importType);
        return save(bills, logger);
    }

    public String getBillFormId() {
        return billFormId;
    }

    /** With an import type other than new, a bill whose billno is stored replaces it. */
    protected ApiResult save(List<ImportBillData> billdatas, ImportLogger logger) {
        boolean success = true;
        for (ImportBillData billData : billdatas) {
            DynamicObject bill = Store.toRow(billFormId, billData.getData());
            DynamicObject stored = BusinessDataServiceHelper.loadSingle(billFormId,
                    new QFilter("billno", "=", bill.getString("billno")).toArray());
            if (stored != null && !"new".equals(ctx.getOption().get("importtype"))) {
                bill.set("id", stored.getPkValue());
            }
            OperationResult result = OperationServiceHelper.executeOperate("save", billFormId,
                    new DynamicObject[] {bill}, OperateOption.create());
            for (String message : result.getMessages()) {
                logger.log(billData.getStartIndex(), message).fail();
                success = false;
            }
        }
        return new ApiResult(success);
    }
}
