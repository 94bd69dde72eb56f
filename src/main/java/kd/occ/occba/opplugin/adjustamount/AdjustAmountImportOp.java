/*
 * Prepares imported balance-adjustment bills before the batch import's own save. save walks the
 * parsed rows and drops each row that checkData rejects, logging the reason at the row's start
 * index. For the remaining rows it fills fixed header values and, for each entry, the matching
 * rebate account's current balance and the balance after adjustment. billNos is shared across the
 * batch, so a billno repeated within one import fails as well as one already stored. Type A bills
 * look up the account by org and customer; other types use the receiving channel and have org and
 * customer set to 0.
 */
package kd.occ.occba.opplugin.adjustamount;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.lang.StringUtils;

/**
 * 账户调整单-导入操作插件
 */

public class AdjustAmountImportOp extends BatchImportPlugin {

    private static final String COL_NUMBER = ".number";


    @Override
    protected ApiResult save(List<ImportBillData> billdatas, ImportLogger logger) {
        HashSet<String> billNos = new HashSet<>();
        // An explicit iterator lets rejected rows be removed while looping, so only the remaining
        // rows reach super.save.
        Iterator<ImportBillData> billDataIterator = billdatas.iterator();
        while (billDataIterator.hasNext()) {
            ImportBillData singleBillData = billDataIterator.next();
            String validMsg = checkData(singleBillData,billNos);
            if (StringUtils.isNotBlank(validMsg)) {
                logger.log(singleBillData.getStartIndex(), validMsg).fail();
                billDataIterator.remove();
                continue;
            }
            // The JSON data is edited in place, so the changes below are what super.save receives.
            JSONObject adjustBill = singleBillData.getData();

            //设置单据主体信息
            setAdjustBillMainInfo(adjustBill);

            //设置单据分录信息
            setAdjustBillEntryInfo(adjustBill);
        }
        return super.save(billdatas, logger);
    }


    /**
     * Fills entry fields for one bill that has already passed checkData. This relies on org being
     * present for type A and receivechannel being present otherwise.
     */
    private void setAdjustBillEntryInfo(JSONObject adjustBill) {

        String adjustType = adjustBill.getString("adjusttype");

        JSONObject org = adjustBill.getJSONObject("org");
        JSONObject receiveChannel = adjustBill.getJSONObject("receivechannel");
        JSONArray entity = adjustBill.getJSONArray("entryentity");

        if (entity == null) {
            return;
        }

        for (int i = 0; i < entity.size(); i++) {
            JSONObject entry = entity.getJSONObject(i);
            JSONObject channel = entry.getJSONObject("channel");
            JSONObject currency = entry.getJSONObject("currency");
            JSONObject accountType = entry.getJSONObject("accounttype");

            // Each entry needs channel, currency and accounttype objects. A missing one throws
            // here, because checkData does not test them.
            QFilter filter = new QFilter("channel.number", "=", channel.getString("number"));
            filter.and("setcurrency.number", "=", currency.getString("number"));
            filter.and("accounttype.number", "=", accountType.getString("number"));

            if ("A".equalsIgnoreCase(adjustType)) {
                JSONObject customer = entry.getJSONObject("customer");
                filter.and("org.number", "=", org.getString("number"));
                filter.and("customer.number", "=", customer.getString("number"));
            } else {
                //渠道商调整
                adjustBill.put("org", 0L);
                entry.put("customer", 0L);
                filter.and("receivechannel.number", "=", receiveChannel.getString("number"));
            }

            // 读返利账户,同时填充该分录金额信息与调整后金额
            DynamicObject account = BusinessDataServiceHelper.loadSingle("ocdbd_rebateaccount", String.join(",", "id", "number", "balance"), filter.toArray());
            // When no account matches, accountamount and adjustedamount keep their imported
            // values. For example, balance 500 with adjustamount -120 gives accountamount 500 and
            // adjustedamount 380.
            if (account != null) {
                entry.put("accountamount", account.getBigDecimal("balance"));
                BigDecimal adjustAmount = entry.getBigDecimal("adjustamount");
                BigDecimal afterAmount = account.getBigDecimal("balance").add(adjustAmount);
                entry.put("adjustedamount", afterAmount);
            }

        }

    }

    /**
     * 设置账户调整单主体信息
     * @param adjustBill 单据信息
     */
    private void setAdjustBillMainInfo(JSONObject adjustBill) {
        //单据状态（设置为暂存）
        adjustBill.put("billstatus", "A");
        // Every imported bill gets these same three fixed ids, whatever the row contains.
        adjustBill.put("areadept_id", 1107277408660427776L);
        adjustBill.put("rptoffice_id", 1107277588671566848L);
        adjustBill.put("country_id", 1102720996932074496L);
    }

    /**
     * 验证单据数据
     * @param data 单据信息
     */
    private String checkData(ImportBillData data, HashSet<String> billNos) {
        JSONObject adjustBill = data.getData();

        // 如果传入单号,值不能重复

        if(adjustBill.containsKey("billno")){
            // HashSet.add returns false on a repeat. The first row with a given billno is kept,
            // and every later one in the same import fails.
            if (!billNos.add(adjustBill.getString("billno"))) {
                return ResManager.loadKDString("单据编码已存在。", "AdjustAmountImportOp_1", "occ-occba-opplugin", new Object[0]);
            }
            DynamicObject billInfo = BusinessDataServiceHelper.loadSingle(getBillFormId(),
                    new QFilter("billno", "=", adjustBill.getString("billno")).toArray());
            if(billInfo != null){
                // In importtype new, any stored bill with this number fails. In other modes an
                // existing bill may be updated only while its status is A.
                if("new".equals(ctx.getOption().get("importtype").toString())){
                    return ResManager.loadKDString("单据编码已存在。", "AdjustAmountImportOp_1", "occ-occba-opplugin", new Object[0]);
                }
                if (!"A".equalsIgnoreCase(billInfo.getString("billstatus"))) {
                    return ResManager.loadKDString("非暂存状态下单据不允许修改。", "AdjustAmountImportOp_0", "occ-occba-opplugin", new Object[0]);
                }
            }
        }

        String adjustType = adjustBill.getString("adjusttype");
        JSONObject org = adjustBill.getJSONObject("org");
        JSONObject receiveChannel = adjustBill.getJSONObject("receivechannel");
        // Type A needs org on the header and customer on every entry. Any other type, as a channel
        // bill, needs receivechannel.
        if ("A".equalsIgnoreCase(adjustType) && org == null) {
            return ResManager.loadKDString("调整类型为品牌商的单据，结算组织不允许为空", "AdjustAmountImportOp_2", "occ-occba-opplugin", new Object[0]);
        }
        if (!"A".equalsIgnoreCase(adjustType) && receiveChannel == null) {
            return ResManager.loadKDString("调整类型为渠道商的单据，收入渠道不允许为空", "AdjustAmountImportOp_3", "occ-occba-opplugin", new Object[0]);
        }

        JSONArray entity = adjustBill.getJSONArray("entryentity");
        // A row with no entry array passes validation, and setAdjustBillEntryInfo then returns
        // without filling anything.
        if (entity == null) {
            return null;
        }
        for (int i = 0; i < entity.size(); i++) {
            JSONObject entry = entity.getJSONObject(i);
            if ("A".equalsIgnoreCase(adjustType)) {
                JSONObject customer = entry.getJSONObject("customer");
                if (customer == null) {
                    return ResManager.loadKDString("调整类型为品牌商的单据，直接客户不允许为空", "AdjustAmountImportOp_4", "occ-occba-opplugin", new Object[0]);
                }
            }

        }
        // save treats a null or blank message as a pass.
        return null;
    }


}
