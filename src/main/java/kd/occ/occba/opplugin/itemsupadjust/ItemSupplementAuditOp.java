/*
 * Turns each audited adjustment bill's entries into ItemSuppParam records and hands them to
 * ItemSupplementPoolHelper once the operation transaction ends. onPreparePropertys loads the
 * header and entry fields that the build loop later reads, so any key read in
 * updateItemSuppParamListByAdjustType must also be listed there. Entries of type B bills go to one
 * list and entries of all other bills to a second. Each list goes to its own helper call, with
 * balanceAdjust made before insertItemSupplementByAdjust.
 */
package kd.occ.occba.opplugin.itemsupadjust;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.occ.ocbase.common.entity.itemsup.ItemSuppParam;
import kd.occ.ocbase.common.util.DynamicObjectUtils;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occba.business.itemsupplement.ItemSupplementPoolHelper;

/**
 * @description: 货补调整单审核插件
 */
public class ItemSupplementAuditOp extends OcBaseOperationServicePlugIn {

    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Each entry key added below is read when a parameter is built, so dropping one leaves
        // that value unloaded for the loop.
        List<String> fieldKeys = e.getFieldKeys();
        //处理明细字段
        fieldKeys.add("entryentity");
        fieldKeys.add(String.join(".", "entryentity", "customer"));
        fieldKeys.add(String.join(".", "entryentity", "item"));
        fieldKeys.add(String.join(".", "entryentity", "material"));
        fieldKeys.add(String.join(".", "entryentity", "auxpty"));
        fieldKeys.add(String.join(".", "entryentity", "unit"));
        fieldKeys.add(String.join(".", "entryentity", "seq"));
        fieldKeys.add(String.join(".", "entryentity", "adjustqty"));
        fieldKeys.add(String.join(".", "entryentity", "afterqty"));
        fieldKeys.add(String.join(".", "entryentity", "availableqty"));
        fieldKeys.add(String.join(".", "entryentity", "rebateaccount"));
        fieldKeys.add(String.join(".", "entryentity", "itemsupplement"));

        //表头字段
        fieldKeys.add("billno");
        fieldKeys.add("org");
        fieldKeys.add("account"); //调整规则是B时，货补池调整时需要用到
        fieldKeys.add("adjusttype");
    }

    /**
     * 获取调整规则(B重分配/A存量调整)，生成相应的变更记录
     */
    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        super.endOperationTransaction(e);
        DynamicObject[] collect = e.getDataEntities();
        // The whole batch is passed at once, so each helper gets a single list covering every bill
        // in the operation.
        updateItemSuppParamListByAdjustType(collect);
    }

    /**
     * 根据调整类型处理单据，生成货补池对象参数(供货补池生成货补变动使用)
     */
    private void updateItemSuppParamListByAdjustType(DynamicObject[] collect) {
        // A null or empty batch returns before either helper is called.
        if (collect == null || collect.length == 0) {
            return;
        }
        int length = collect.length;
        // Sized to the bill count only as an initial capacity; one bill with several entries adds
        // several params.
        List<ItemSuppParam> insertList = new ArrayList<>(length); //重分配
        List<ItemSuppParam> updateList = new ArrayList<>(length); //存量调整

        for (int i = 0; i < collect.length; i++) {
            DynamicObject billDynObj = collect[i];
            if (billDynObj == null) {
                continue;
            }
            // Each entry yields exactly one param, so a bill with no entries contributes nothing.
            DynamicObjectCollection recEntryColl = billDynObj.getDynamicObjectCollection("entryentity");
            // The type is read per bill, so one mixed batch can fill both lists.
            String adjustType = DynamicObjectUtils.getString(billDynObj, "adjusttype");
            for (DynamicObject entry : recEntryColl) {
                ItemSuppParam param = new ItemSuppParam();
                param.setSettOrgId(DynamicObjectUtils.getPkValue(billDynObj, "org"));
                param.setChannelId(DynamicObjectUtils.getPkValue(entry, "customer"));
                param.setItemId(DynamicObjectUtils.getPkValue(entry, "item"));
                param.setMaterialId(DynamicObjectUtils.getPkValue(entry, "material"));
                param.setAuxptyId(DynamicObjectUtils.getPkValue(entry, "auxpty"));
                param.setUnitId(DynamicObjectUtils.getPkValue(entry, "unit"));
                param.setUpdateQty(entry.getBigDecimal("adjustqty"));
                param.setSourceBillNo(billDynObj.getString("billno"));
                param.setSourceBillEntity("occba_suppadjust"); //调整单
                // The match ignores case, so "b" also counts as B. B takes the rebate account from
                // the header account field and lands in insertList. Any other value, null
                // included, takes rebateaccount from the entry's itemsupplement and lands in
                // updateList.
                if ("B".equalsIgnoreCase(adjustType)) {
                    param.setRebateAccountId(DynamicObjectUtils.getPkValue(billDynObj, "account"));
                    insertList.add(param);
                } else {
                    param.setRebateAccountId(DynamicObjectUtils.getPkValue(entry.getDynamicObject("itemsupplement"), "rebateaccount"));
                    updateList.add(param);
                }
            }
        }
        // Both helpers run even when their list is empty; a batch of only type B bills passes an
        // empty updateList here.
        ItemSupplementPoolHelper.balanceAdjust(updateList);
        ItemSupplementPoolHelper.insertItemSupplementByAdjust(insertList);
    }

}
