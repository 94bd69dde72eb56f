package kd.occ.occba.opplugin.itemsupadjust;

import java.util.List;

import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.occ.ocbase.opplugin.base.OcBaseOperationServicePlugIn;
import kd.occ.occba.opplugin.itemsupadjust.validators.ItemSupplementValidator;

/**
 * @description: 货补调整单操作插件
 */
public class ItemSupplementAdjustOp extends OcBaseOperationServicePlugIn {

	@Override
    public void onAddValidators(AddValidatorsEventArgs e) {
        super.onAddValidators(e);
        e.addValidator(new ItemSupplementValidator());
    }

    /**
     * ItemSupplementValidator reads org, account, adjusttype and each entry's itemsupplement,
     * material, auxpty and seq. Keep this list in step with it, since those checks read the values
     * through these keys.
     */
    @Override
    public void onPreparePropertys(PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        List<String> cols = e.getFieldKeys();

        cols.add("org");
        cols.add("account");
        cols.add("adjusttype"); //调整类型
        cols.add("entryentity"); //货补单分录
        cols.add("entryentity.itemsupplement"); //货补池
        cols.add("entryentity.seq"); //序号
        cols.add("entryentity.material"); //商品物料
        cols.add("entryentity.auxpty"); //辅助属性

    }


}
