/*
 * Tests adjustment bills for item-supplement pools. Type A adjusts the available quantity of
 * existing pool rows. Type B puts the adjusted quantity into a new pool row under the bill's
 * account. Save and submit check that a row's organisation matches, that its pool exists, and that
 * an auxiliary property is given where the material uses one.
 */
package kd.occ.occba.opplugin.itemsupadjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.occ.occba.opplugin.OpTestSupport;

public class ItemSupplementOpTest extends OpTestSupport {

    private static final String E = "occba_suppadjust";
    private static final String POOL = "occba_itemsupplement";
    // pool 50 belongs to org 1 and account 40, pool 51 to org 8
    private static final String POOLS = POOL + ":[{id:50,org:{id:1},rebateaccount:{id:40},channel:{id:2},item:{id:60},"
            + "material:{id:61},auxpty:{id:62},unit:{id:63},availableqty:10},{id:51,org:{id:8},rebateaccount:{id:41}}]";

    /**
     * A type-A bill of org 1. An empty entries string gives a bill with no entry rows.
     */
    private static String stockBill(long id, String entries) {
        return "{id:" + id + ",billno:'SA-" + id + "',adjusttype:'A',org:{id:1},entryentity:[" + entries + "]}";
    }

    /**
     * Each row names its pool together with that pool's org, and the rebate account is always 40.
     */
    private static String poolEntry(int seq, long pool, long org, int qty) {
        return "{seq:" + seq + ",itemsupplement:{id:" + pool + ",org:{id:" + org + "},rebateaccount:{id:40}},customer:{id:2},"
                + "item:{id:60},material:{id:61},auxpty:{id:62},unit:{id:63},adjustqty:" + qty + "}";
    }

    /**
     * A type-B bill against account 42 of the given org. The material uses auxiliary properties.
     * auxpty is spliced in as text, so "" gives a row with no auxiliary property.
     */
    private static String reallocationBill(long id, long accountOrg, String auxpty) {
        return "{id:" + id + ",billno:'SA-" + id + "',adjusttype:'B',org:{id:1},account:{id:42,org:{id:" + accountOrg + "}},"
                + "entryentity:[{seq:1,customer:{id:2},item:{id:60},material:{id:61,isuseauxpty:true},unit:{id:63}," + auxpty + "adjustqty:4}]}";
    }

    @Test
    public void saveAndSubmitCheckOrgsPoolsAndAuxiliaryProperties() {
        // 1000 has no rows. Row 2 of 1001 names pool 51 of org 8 on an org-1 bill. 1003 names pool
        // 59, which is not loaded. 1002's account belongs to org 8. 1004 lacks auxpty. 1005 is
        // valid.
        load("{" + POOLS + "," + E + ":[" + stockBill(1000, "") + "," + stockBill(1001, poolEntry(1, 50, 1, 3) + "," + poolEntry(2, 51, 8, 1))
                + "," + stockBill(1003, poolEntry(1, 59, 1, 1)) + "," + reallocationBill(1002, 8, "auxpty:{id:62},")
                + "," + reallocationBill(1004, 1, "") + "," + reallocationBill(1005, 1, "auxpty:{id:62},") + "]}");

        assertEquals(Arrays.asList("请至少填写一条货补信息。"), run("save", E, 1000).getMessages());
        assertEquals(Arrays.asList("第2行：货补池调整单的结算组织和资金池的结算组织不一致，不允许提交。"), run("submit", E, 1001).getMessages());
        // Only the row prefix is checked for the missing pool.
        assertTrue(run("save", E, 1003).getMessages().get(0).startsWith("第1行："));
        // The org check for a reallocation reads the header account, so its message carries no row
        // number.
        assertEquals(Arrays.asList("货补池调整单的结算组织和资金池的结算组织不一致，不允许提交。"), run("save", E, 1002).getMessages());
        assertEquals(Arrays.asList("货补明细第1行，商品物料启用辅助属性，辅助属性必录。"), run("save", E, 1004).getMessages());
        assertTrue(run("submit", E, 1005).isSuccess());
    }

    @Test
    public void auditAdjustsStockOrInsertsReallocatedPools() {
        load("{" + POOLS + "," + E + ":[" + stockBill(1006, poolEntry(1, 50, 1, -2)) + "," + reallocationBill(1005, 1, "auxpty:{id:62},") + "]}");

        // One batch holds both types.
        assertTrue(run("audit", E, 1006, 1005).isSuccess());

        // Pool 50's 10 adjusted by -2.
        assertEquals("8", num(POOL, 50, "availableqty"));
        // The new pool row is found by the bill number it records as its source.
        DynamicObject inserted = Store.rows(POOL).values().stream().filter(p -> "SA-1005".equals(p.getString("sourcebillno")))
                .findFirst().get();
        // The rebate account comes from the bill's account 42, not the row's. The channel id
        // matches the entry's customer id 2, and the quantity is the row's adjustqty of 4.
        assertEquals(42L, inserted.getLong("rebateaccount_id"));
        assertEquals(2L, inserted.getLong("channel_id"));
        assertEquals("4", inserted.getBigDecimal("availableqty").toPlainString());
        assertEquals(E, inserted.getString("sourcebillentity"));
    }
}
