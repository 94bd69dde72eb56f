/*
 * Tests the operations of the balance-occupy bill against rebate accounts. Save checks each entry
 * row against the account that matches its dimensions. Submit adds the row amount to that
 * account's occupyamount, and unsubmit, unaudit and release take it off again and set the statuses
 * back to A. Every test starts with loadBills, and later runs see what earlier runs wrote, so
 * calls within a test are made in order.
 */
package kd.occ.occba.opplugin.balanceoccupy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import kd.occ.occba.opplugin.OpTestSupport;

public class BalanceOccupyOpTest extends OpTestSupport {

    private static final String E = "occba_balanceoccupy";
    private static final String A = "ocdbd_rebateaccount";

    /**
     * Every account shares org 1, receive channel 9, customer 2, channel 3 and account type 4, and
     * every account starts with occupyamount 30. Only id, currency and balance vary, so the
     * currency alone decides which account a bill row matches.
     */
    private static String account(long id, long currency, int balance) {
        return "{id:" + id + ",org:{id:1},receivechannel:{id:9},customer:{id:2},channel:{id:3},accounttype:{id:4},"
                + "setcurrency:{id:" + currency + "},balance:" + balance + ",occupyamount:30}";
    }

    /**
     * occupystatus is A only when billstatus is A, otherwise B. The single entry row gets id id*10
     * (5030 for bill 503) and the same dimensions as the accounts except currency.
     */
    private static String bill(long id, String status, long currency, int amount) {
        return "{id:" + id + ",billno:'OC-" + id + "',billstatus:'" + status + "',occupystatus:'" + ("A".equals(status) ? "A" : "B")
                + "',org:{id:1},receivechannel:{id:9},entryentity:[{id:" + (id * 10) + ",seq:1,customer:{id:2},channel:{id:3},"
                + "accounttype:{id:4},currency:{id:" + currency + "},occupyamount:" + amount + "}]}";
    }

    /** Account 10 has balance 100 with 30 occupied; account 12 has balance 0. */
    private static void loadBills(String... bills) {
        load("{" + A + ":[" + account(10, 5, 100) + "," + account(12, 7, 0) + "]," + E + ":[" + String.join(",", bills) + "]}");
    }

    @Test
    public void saveChecksEachRowAgainstItsAccount() {
        // 500 uses currency 6, which no account has. 501 matches account 12, balance 0. 502
        // matches account 10: 100 - 30 - 80 = -10. 503 gives 100 - 30 - 70 = 0, and a result of
        // exactly zero is accepted.
        loadBills(bill(500, "A", 6, 10), bill(501, "A", 7, 10), bill(502, "A", 5, 80), bill(503, "A", 5, 70));

        assertEquals(Arrays.asList("第1行：该维度下不存在资金池账户。"), run("save", E, 500).getMessages());
        assertEquals(Arrays.asList("第1行：账户金额小于等于0，不可冻结。"), run("save", E, 501).getMessages());
        assertEquals(Arrays.asList("第1行：冻结后，账户可用金额不允许小于0。"), run("save", E, 502).getMessages());
        assertTrue(run("save", E, 503).isSuccess());
    }

    @Test
    public void submitFreezesTheRowAmounts() {
        loadBills(bill(503, "A", 5, 70));

        assertTrue(run("submit", E, 503).isSuccess());

        // 30 already occupied plus the row's 70.
        assertEquals("100", num(A, 10, "occupyamount"));
        assertEquals("B", row(E, 503).getString("occupystatus"));
        assertEquals("B", row(E, 503).getString("billstatus"));
    }

    @Test
    public void unsubmitUnfreezes() {
        loadBills(bill(503, "A", 5, 70));
        run("submit", E, 503);

        assertTrue(run("unsubmit", E, 503).isSuccess());

        // Unsubmit takes the 70 off again, back to the loaded 30.
        assertEquals("30", num(A, 10, "occupyamount"));
        assertEquals("A", row(E, 503).getString("occupystatus"));
        assertEquals("A", row(E, 503).getString("billstatus"));
    }

    @Test
    public void unauditUnfreezesAnAuditedBill() {
        loadBills(bill(503, "A", 5, 70));
        run("submit", E, 503);
        run("audit", E, 503);

        assertTrue(run("unaudit", E, 503).isSuccess());

        assertEquals("30", num(A, 10, "occupyamount"));
        assertEquals("A", row(E, 503).getString("occupystatus"));
    }

    @Test
    public void releaseUnfreezesAnAuditedFrozenBillOnly() {
        // 503 is audited and frozen with 20. 504 is only submitted and frozen, so its billstatus B
        // fails the release check.
        loadBills(bill(503, "C", 5, 20), bill(504, "B", 5, 20));

        assertTrue(run("release", E, 503).isSuccess());
        // The loaded 30 minus the bill's 20. The seeded occupyamount does not already include this
        // bill.
        assertEquals("10", num(A, 10, "occupyamount"));
        assertEquals("A", row(E, 503).getString("occupystatus"));
        assertEquals(Arrays.asList("OC-503：单据状态不为已审核，且冻结状态不为已冻结，不允许解冻。"), run("release", E, 503).getMessages());
        // After release, unaudit still succeeds but leaves occupyamount at 10, so the amount is
        // not taken off twice.
        assertTrue(run("unaudit", E, 503).isSuccess());
        assertEquals("10", num(A, 10, "occupyamount"));

        assertEquals(Arrays.asList("OC-504：单据状态不为已审核，且冻结状态不为已冻结，不允许解冻。"), run("release", E, 504).getMessages());
        assertEquals("10", num(A, 10, "occupyamount"));
        assertEquals("B", row(E, 504).getString("occupystatus"));
    }
}
