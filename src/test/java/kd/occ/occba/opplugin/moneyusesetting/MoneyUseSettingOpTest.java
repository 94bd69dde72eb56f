/*
 * Tests money-use settings. No two settings may share bill entity, money account and a bill type,
 * and the logical relations of one setting's channel-range rows may not mix A and B.
 */
package kd.occ.occba.opplugin.moneyusesetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import kd.occ.occba.opplugin.OpTestSupport;

public class MoneyUseSettingOpTest extends OpTestSupport {

    private static final String E = "occba_moneyusesetting";

    /**
     * Every setting uses bill entity sm_salorder. billTypes fills a multi-select list of
     * fbasedataid entries, and relations fills the entry rows.
     */
    private static String setting(long id, long account, String billTypes, String relations) {
        return "{id:" + id + ",number:'MU-" + id + "',billentityid:{id:'sm_salorder'},moneyaccountid:{id:" + account
                + "},billtypeid:[" + billTypes + "],entryentity:[" + relations + "]}";
    }

    private static String type(long id) {
        return "{fbasedataid:{id:" + id + "}}";
    }

    @Test
    public void saveRefusesASharedBillTypeAndMixedRelations() {
        // 900 holds types 31 and 32 on account 4.
        load("{" + E + ":[" + setting(900, 4, type(31) + "," + type(32), "{logicalrealtion:'A'}") + ","
                + setting(901, 4, type(32), "") + "," + setting(902, 4, type(33), "{logicalrealtion:'A'},{logicalrealtion:'B'}") + ","
                + setting(903, 5, type(32), "{logicalrealtion:'A'},{logicalrealtion:'A'}") + "]}");

        // 901 reuses type 32 on account 4, and the message names the clashing setting, MU-900.
        assertEquals(Arrays.asList("编码为“MU-900”中的资金使用单据、资金账户、单据类型不允许重复配置。"), run("save", E, 901).getMessages());
        // 902 mixes relation A and relation B in its rows.
        assertEquals(Arrays.asList("渠道范围中的逻辑关系既有例外排除又有包含关系，造成控制不对，请统一为例外排除或包含关系。"),
                run("save", E, 902).getMessages());
        // 903 uses account 5, so its type 32 does not clash. Saving it twice succeeds, so a stored
        // setting is not matched against itself.
        assertTrue(run("save", E, 903).isSuccess());
        assertTrue(run("save", E, 903).isSuccess());
    }
}
