/*
 * Tests the business check-account bill, whose key also takes in the settle channel and the
 * account. Audit refuses two bills of one key in one batch, invalidates the rest of that key and
 * writes one channel-balance row per account. Unaudit deletes only the row of its own account.
 */
package kd.occ.occba.opplugin.checkbusinessaccount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.occ.occba.opplugin.OpTestSupport;

public class CheckBusinessAccountOpTest extends OpTestSupport {

    private static final String E = "occba_checkbusaccount";
    private static final String CB = "occba_channelbalance";

    /**
     * All bills share settle org 1, channel 3, customer 2 and currency 5. Account, period and
     * balance vary.
     */
    private static String bill(long id, long account, long period, int balance) {
        return "{id:" + id + ",billno:'CB-" + id + "',billstatus:'B',invalidstatus:'A',checkstatus:'A',settleorg:{id:1},"
                + "settlechannel:{id:3},customer:{id:2},account:{id:" + account + "},currency:{id:5},period:{id:" + period
                + "},balance:" + balance + "}";
    }

    /** 600 and 603 share every key part; 601 differs in account only; 602 is of another period. */
    private static void loadBills() {
        load("{" + E + ":[" + bill(600, 40, 12, 1000) + "," + bill(601, 41, 12, 1200) + "," + bill(602, 40, 11, 800) + ","
                + bill(603, 40, 12, 900) + "]}");
    }

    @Test
    public void auditRefusesTwoBillsOfOneKeyTogether() {
        loadBills();

        // 600 and 603 match on every key part, so together they are refused, and nothing is
        // invalidated or written.
        assertEquals(Arrays.asList("不能同时审核结算组织、渠道、客户、账户类型、币别相同的同一期间内的单据"),
                run("audit", E, 600, 603).getMessages());
        assertEquals("A", row(E, 600).getString("invalidstatus"));
        assertTrue(Store.rows(CB).isEmpty());
    }

    @Test
    public void auditWritesAChannelBalancePerAccount() {
        loadBills();

        // 600 and 601 differ only in account, so one batch may audit both. 603 shares 600's key
        // and is invalidated.
        assertTrue(run("audit", E, 600, 601).isSuccess());

        assertEquals("B", row(E, 603).getString("invalidstatus"));
        assertEquals("A", row(E, 602).getString("invalidstatus"));
        assertEquals(2, Store.rows(CB).size());
        for (DynamicObject balance : Store.rows(CB).values()) {
            // Each row holds its own bill's balance: account 40 gets 1000, account 41 gets 1200.
            assertEquals(balance.getLong("accountid") == 40 ? "1000" : "1200", balance.getBigDecimal("balanceamount").toPlainString());
        }

        // Auditing the invalidated 603 still succeeds, and it replaces account 40's row, so there
        // are still two rows.
        assertTrue(run("audit", E, 603).isSuccess());
        assertEquals(2, Store.rows(CB).size());
    }

    @Test
    public void unauditDeletesTheChannelBalanceOfItsAccountOnly() {
        loadBills();
        run("audit", E, 600, 601);

        // Only account 40's row goes, and 601's row for account 41 stays.
        assertTrue(run("unaudit", E, 600).isSuccess());

        assertEquals(1, Store.rows(CB).size());
        assertEquals(41L, Store.rows(CB).values().iterator().next().getLong("accountid"));
    }

    @Test
    public void checkAndCancelCheck() {
        loadBills();

        assertCheckThenCancelCheck(E, 601);
    }
}
