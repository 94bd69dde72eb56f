/*
 * Drives the account adjustment bill's save, submit, audit, unsubmit, unaudit, delete and import
 * operations through OpTestSupport against rows loaded from JSON. Each test then checks account
 * balances, occupied amounts, flow records and bill statuses. Every test loads account 10 (org 1,
 * customer 2, channel 3, type 4, currency 5, balance 500) and account 11 (receive channel 9,
 * balance 300) together with its bills, and the store is cleared before each test.
 */
package kd.occ.occba.opplugin.adjustamount;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.form.plugin.impt.BatchImportPlugin;
import kd.bos.form.plugin.impt.ImportBillData;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.stub.Store;
import kd.occ.occba.opplugin.OpTestSupport;

public class AdjustAmountOpTest extends OpTestSupport {

    /**
     * The bill entity under test; A is the account entity read through num.
     */
    private static final String E = "occba_balanceadjust";
    private static final String A = "ocdbd_rebateaccount";
    // 10: brand pool account of org 1 and customer 2; 11: channel pool account of receivechannel 9
    private static final String ACCOUNTS = "ocdbd_rebateaccount:[{id:10,org:{id:1,number:'O1'},customer:{id:2,number:'C2'},"
            + "channel:{id:3,number:'CH3'},accounttype:{id:4,number:'T4'},setcurrency:{id:5,number:'CNY'},balance:500,occupyamount:0},"
            + "{id:11,receivechannel:{id:9},channel:{id:3},accounttype:{id:4},setcurrency:{id:5},balance:300,occupyamount:0}]";

    /**
     * Brand-pool bill for org 1 in status A. Its area department 61, office 62 and country 63 are
     * expected in flow records.
     */
    private static String brandBill(long id, String entries) {
        return "{id:" + id + ",billno:'ADJ-" + id + "',billstatus:'A',adjusttype:'A',org:{id:1},areadept:{id:61},rptoffice:{id:62},"
                + "country:{id:63},entryentity:[" + entries + "]}";
    }

    /**
     * Customer, channel and type are fixed, so currency 5 matches account 10 and currency 6
     * matches no account.
     */
    private static String entry(long id, int amount, long currency) {
        return "{id:" + id + ",customer:{id:2},channel:{id:3},accounttype:{id:4},currency:{id:" + currency + "},adjustamount:" + amount + "}";
    }

    /**
     * Channel-pool bill with one -30 entry. With org and customer empty, it matches account 11
     * through receive channel 9.
     */
    private static final String CHANNEL_BILL = "{id:200,billno:'ADJ-200',billstatus:'A',adjusttype:'B',receivechannel:{id:9},"
            + "entryentity:[{id:201,channel:{id:3},accounttype:{id:4},currency:{id:5},adjustamount:-30}]}";

    private static void loadBills(String... bills) {
        load("{" + ACCOUNTS + "," + E + ":[" + String.join(",", bills) + "]}");
    }

    @Test
    public void saveRefusesABillWithoutEntriesOrWithAnUncoveredNegativeEntry() {
        // Bill 100 has no entries, 101 asks for -600 against 500 available on its second line, 102
        // uses currency 6, which has no account, and 103 asks for exactly 500.
        loadBills(brandBill(100, ""), brandBill(101, entry(1, 10, 5) + "," + entry(2, -600, 5)),
                brandBill(102, entry(3, -10, 6)), brandBill(103, entry(4, -500, 5)));

        assertEquals(Arrays.asList("必须填写一行激励账户信息。"), run("save", E, 100).getMessages());
        // Row 2, because the positive first entry is still counted.
        assertTrue(run("save", E, 101).getMessages().get(0).startsWith("第2行："));
        assertTrue(run("save", E, 102).getMessages().get(0).startsWith("第1行："));
        assertTrue(run("save", E, 103).isSuccess());
    }

    @Test
    public void submitOccupiesTheNegativeEntryOnly() {
        loadBills(brandBill(100, entry(101, -80, 5) + "," + entry(102, 50, 5)));

        assertTrue(run("submit", E, 100).isSuccess());

        // Only the -80 entry occupies, raising the occupied amount to 80; the +50 entry touches
        // nothing until audit.
        assertEquals("80", num(A, 10, "occupyamount"));
        assertEquals("500", num(A, 10, "balance"));
        List<DynamicObject> flows = Arrays.asList(Store.rows("occba_flowrecord").values().toArray(new DynamicObject[0]));
        assertEquals(1, flows.size());
        assertEquals(101L, flows.get(0).getLong("sourceentryid"));
        assertEquals(Arrays.asList(61L, 62L, 63L), Arrays.asList(flows.get(0).getLong("areadept_id"),
                flows.get(0).getLong("rptoffice_id"), flows.get(0).getLong("country_id")));
        assertEquals("B", row(E, 100).getString("billstatus"));
    }

    @Test
    public void submitOccupiesTheReceiveChannelAccountOfAChannelPoolBill() {
        loadBills(CHANNEL_BILL);

        assertTrue(run("submit", E, 200).isSuccess());

        // Account 10 stays untouched, so the channel bill was matched by receive channel only.
        assertEquals("30", num(A, 11, "occupyamount"));
        assertEquals("0", num(A, 10, "occupyamount"));
    }

    @Test
    public void auditPostsEachEntryAndCreatesAMissingAccount() {
        loadBills(brandBill(100, entry(101, -80, 5) + "," + entry(102, 50, 6)));
        run("submit", E, 100);

        assertTrue(run("audit", E, 100).isSuccess());

        // Audit posts -80 to the balance, taking it from 500 to 420, and releases the 80 occupied
        // at submit.
        assertEquals("420", num(A, 10, "balance"));
        assertEquals("0", num(A, 10, "occupyamount"));
        // The +50 entry in currency 6 had no account, so audit created one holding 50.
        DynamicObject created = Store.rows(A).values().stream().filter(a -> a.getLong("setcurrency_id") == 6).findFirst().get();
        assertEquals("50", created.getBigDecimal("balance").toPlainString());
        assertEquals("C", row(E, 100).getString("billstatus"));
    }

    @Test
    public void unsubmitGivesTheOccupiedAmountBack() {
        loadBills(brandBill(100, entry(101, -80, 5)));
        run("submit", E, 100);

        assertTrue(run("unsubmit", E, 100).isSuccess());

        // Unsubmit frees the 80 and returns the bill to status A.
        assertEquals("0", num(A, 10, "occupyamount"));
        assertEquals("A", row(E, 100).getString("billstatus"));
    }

    @Test
    public void unauditReversesTheBalanceOfBothPools() {
        // Bill 100 nets -60 on account 10 and bill 200 takes -30 from account 11, both run as one
        // batch.
        loadBills(brandBill(100, entry(101, -80, 5) + "," + entry(102, 20, 5)), CHANNEL_BILL);
        run("submit", E, 100, 200);
        run("audit", E, 100, 200);
        assertEquals("270", num(A, 11, "balance"));

        assertTrue(run("unaudit", E, 100, 200).isSuccess());

        assertEquals("500", num(A, 10, "balance"));
        assertEquals("300", num(A, 11, "balance"));
        assertEquals("A", row(E, 200).getString("billstatus"));
    }

    @Test
    public void deleteRefusesTheWholeBatchWhenABillHasFlowRecords() {
        // Submit and unsubmit leave flow records on bill 100, while bill 300 never gets any.
        loadBills(brandBill(100, entry(101, -80, 5)), brandBill(300, entry(301, 10, 5)));
        run("submit", E, 100);
        run("unsubmit", E, 100);

        // One blocked bill refuses the whole batch, so both bills remain.
        assertEquals(Arrays.asList("调整单已存在激励流水，不可删除。"), run("delete", E, 100, 300).getMessages());
        assertEquals(2, Store.rows(E).size());

        assertTrue(run("delete", E, 300).isSuccess());
        assertNull(row(E, 300));
    }

    @Test
    public void importLogsBadBillsAndFillsInTheGoodOne() {
        // The existing bill number ADJ-100 makes the import of the same number fail.
        loadBills(brandBill(100, ""));
        List<ImportBillData> bills = new ArrayList<>();
        String ref = "org:{id:1,number:'O1'},entryentity:[{customer:{id:2,number:'C2'},channel:{id:3,number:'CH3'},"
                + "accounttype:{id:4,number:'T4'},currency:{id:5,number:'CNY'},adjustamount:-120}]}";
        // Brand type without an org gives failure 0.
        bills.add(new ImportBillData(JSON.parseObject("{billno:'I0',adjusttype:'A'}"), 0));
        bills.add(new ImportBillData(JSON.parseObject("{billno:'ADJ-100',adjusttype:'A'," + ref), 1));
        // The only good bill. It is imported with status C and country 3, and is expected back
        // with status A and the fixed country id asserted below.
        bills.add(new ImportBillData(JSON.parseObject("{billno:'I2',adjusttype:'A',billstatus:'C',country_id:3," + ref), 2));
        // An empty adjust type is expected to get the channel-type message for a missing receive
        // channel.
        bills.add(new ImportBillData(JSON.parseObject("{billno:'I3',adjusttype:'',entryentity:[{channel:{id:3,number:'CH3'},"
                + "accounttype:{id:4,number:'T4'},currency:{id:5,number:'CNY'},adjustamount:10}]}"), 3));
        ImportLogger logger = new ImportLogger();

        ((BatchImportPlugin) OperationServiceHelper.newPlugIn(E, "import")).importBills(E, "new", bills, logger);

        // Failures are looked up by bill index, so index 2 has no entry.
        assertEquals("调整类型为品牌商的单据，结算组织不允许为空", logger.getFailures().get(0));
        assertEquals("单据编码已存在。", logger.getFailures().get(1));
        assertEquals("调整类型为渠道商的单据，收入渠道不允许为空", logger.getFailures().get(3));
        assertEquals(3, logger.getFailures().size());
        DynamicObject stored = Store.rows(E).values().stream().filter(b -> "I2".equals(b.getString("billno"))).findFirst().get();
        assertEquals("A", stored.getString("billstatus"));
        assertEquals(1102720996932074496L, stored.getLong("country_id"));
        DynamicObject entry = stored.getDynamicObjectCollection("entryentity").get(0);
        // 500 is account 10's balance, and 380 is 500 less 120.
        assertEquals("500", entry.getBigDecimal("accountamount").toPlainString());
        assertEquals("380", entry.getBigDecimal("adjustedamount").toPlainString());
    }
}
