/*
 * Tests the check-account bill. Auditing it invalidates other bills with the same settle org,
 * customer, currency and period, and keeps one channel-balance row per key. Unaudit deletes that
 * row, and check and cancel check are run through the shared helper.
 */
package kd.occ.occba.opplugin.checkaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.occ.occba.opplugin.OpTestSupport;

public class CheckAccountOpTest extends OpTestSupport {

    private static final String E = "occba_checkaccount";
    private static final String CB = "occba_channelbalance";

    /**
     * All bills share settle org 1, settle channel 3, customer 2 and currency 5. They start
     * submitted (billstatus B), valid (invalidstatus A) and unchecked.
     */
    private static String bill(long id, long period, int balance) {
        return "{id:" + id + ",billno:'CK-" + id + "',billstatus:'B',invalidstatus:'A',checkstatus:'A',settleorg:{id:1},"
                + "settlechannel:{id:3},customer:{id:2},currency:{id:5},period:{id:" + period + "},balance:" + balance + "}";
    }

    /** Bills 600 and 601 share settleorg, customer, currency and period; 602 is of another period. */
    private static void loadBills() {
        load("{" + E + ":[" + bill(600, 12, 1000) + "," + bill(601, 12, 1200) + "," + bill(602, 11, 800) + "]}");
    }

    @Test
    public void auditRefusesTwoBillsOfOneKeyTogether() {
        loadBills();

        // 600 and 601 have the same key, so auditing them together is refused.
        assertEquals(Arrays.asList("不能同时审核结算组织、客户、币别相同的同一期间内的单据"), run("audit", E, 600, 601).getMessages());

        // The refusal leaves every bill and the channel-balance entity untouched.
        assertEquals("A", row(E, 601).getString("invalidstatus"));
        assertEquals("B", row(E, 600).getString("billstatus"));
        assertTrue(Store.rows(CB).isEmpty());
    }

    @Test
    public void auditInvalidatesTheOtherBillsAndKeepsOneChannelBalanceRow() {
        loadBills();

        // 601 shares 600's key and is invalidated. 602, of period 11, is not.
        assertTrue(run("audit", E, 600).isSuccess());
        assertEquals("B", row(E, 601).getString("invalidstatus"));
        assertEquals("A", row(E, 602).getString("invalidstatus"));
        assertEquals("C", row(E, 600).getString("billstatus"));

        // The bill's balance is changed to 1500 and written back before re-auditing the already
        // audited 600.
        DynamicObject bill = row(E, 600);
        bill.set("balance", 1500);
        Store.put(bill);
        assertTrue(run("audit", E, 600).isSuccess());

        // The second audit replaces the row rather than adding one, so its amount is the new 1500.
        assertEquals(1, Store.rows(CB).size());
        DynamicObject balance = Store.rows(CB).values().iterator().next();
        assertEquals(12L, balance.getLong("periodid"));
        // The loaded bill has no account field, so this expected accountid does not come from the
        // bill data.
        assertEquals(1176015964144286720L, balance.getLong("accountid"));
        assertEquals("1500", balance.getBigDecimal("balanceamount").toPlainString());
        // No creator is in the loaded bill, so 7 comes from outside the bill data.
        assertEquals(7L, balance.getLong("creator"));
        assertEquals("B", balance.getString("type"));
        assertEquals("C", balance.getString("billstatus"));
    }

    @Test
    public void unauditDeletesTheChannelBalanceOfItsPeriodOnly() {
        loadBills();
        run("audit", E, 600);
        run("audit", E, 602);

        // Unauditing 600 removes only its period-12 row, and 602's period-11 row stays.
        assertTrue(run("unaudit", E, 600).isSuccess());

        assertEquals(1, Store.rows(CB).size());
        assertEquals(11L, Store.rows(CB).values().iterator().next().getLong("periodid"));
    }

    @Test
    public void checkAndCancelCheck() {
        loadBills();

        assertCheckThenCancelCheck(E, 600);
    }
}
