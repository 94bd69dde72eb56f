package kd.occ.occba.opplugin.adjustamount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kd.bos.stub.Store;
import kd.occ.occba.opplugin.OpTestSupport;

public class AdjustAmountOpTest extends OpTestSupport {

    private static final String ACCOUNT = "{id:10,org:{id:1},customer:{id:2},channel:{id:3},accounttype:{id:4},"
            + "setcurrency:{id:5},balance:500,occupyamount:0}";

    private static String bill(String amounts) {
        return "occba_balanceadjust:[{id:100,billno:'ADJ-1',billstatus:'A',adjusttype:'A',org:{id:1},entryentity:["
                + amounts + "]}]";
    }

    private static String entry(long id, int amount) {
        return "{id:" + id + ",customer:{id:2},channel:{id:3},accounttype:{id:4},currency:{id:5},adjustamount:" + amount + "}";
    }

    @Test
    public void submitOccupiesTheNegativeEntryOnly() {
        load("{ocdbd_rebateaccount:[" + ACCOUNT + "]," + bill(entry(101, -80) + "," + entry(102, 50)) + "}");

        assertTrue(run("submit", "occba_balanceadjust", 100).isSuccess());

        assertEquals("80", num("ocdbd_rebateaccount", 10, "occupyamount"));
        assertEquals("500", num("ocdbd_rebateaccount", 10, "balance"));
        assertEquals(1, Store.rows("occba_flowrecord").size());
        assertEquals("B", row("occba_balanceadjust", 100).getString("billstatus"));
    }
}
