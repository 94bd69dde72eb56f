/*
 * Tests that a fund-pool use scheme cannot share its use object, the number of useentity, with
 * another scheme that is enabled, on save and on enable.
 */
package kd.occ.occba.opplugin.balusescheme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import kd.occ.occba.opplugin.OpTestSupport;

public class BalUseSchemeOpTest extends OpTestSupport {

    private static final String E = "occba_balusescheme";
    private static final String REPEATED = "已存在相同使用对象的资金池使用方案，不允许重复设置。";

    /**
     * enable is '1' or '0'. The useentity id is "E-" plus its number.
     */
    private static String scheme(long id, String enable, String useEntity) {
        return "{id:" + id + ",enable:'" + enable + "',useentity:{id:'E-" + useEntity + "',number:'" + useEntity + "'}}";
    }

    /** 700 is enabled for sm_salorder; 701 is not; 702 and 703 share sm_returnorder; 704 stands alone. */
    private static void loadSchemes() {
        load("{" + E + ":[" + scheme(700, "1", "sm_salorder") + "," + scheme(701, "0", "sm_salorder") + ","
                + scheme(702, "0", "sm_returnorder") + "," + scheme(703, "0", "sm_returnorder") + "," + scheme(704, "0", "sm_delivery") + "]}");
    }

    @Test
    public void saveRefusesTheUseObjectOfAnotherEnabledScheme() {
        loadSchemes();

        // 701 is disabled but shares sm_salorder with the enabled 700, so it is refused. 700
        // passes, so a scheme is not compared with itself. 702 passes because 703, which shares
        // its object, is disabled.
        assertEquals(Arrays.asList(REPEATED), run("save", E, 701).getMessages());
        assertTrue(run("save", E, 700).isSuccess());
        assertTrue(run("save", E, 702).isSuccess());
    }

    @Test
    public void enableRefusesARepeatedUseObjectInTheBatchOrStored() {
        loadSchemes();

        // Enabling 702 and 703 together gives one message. 702 ends enabled and 703 does not, so
        // the first of the batch goes through and the repeat within the batch is refused.
        assertEquals(Arrays.asList(REPEATED), run("enable", E, 702, 703).getMessages());
        assertEquals("1", row(E, 702).getString("enable"));
        assertEquals("0", row(E, 703).getString("enable"));

        // 701 is refused because 700 is already stored as enabled.
        assertEquals(Arrays.asList(REPEATED), run("enable", E, 701).getMessages());
        assertTrue(run("enable", E, 704).isSuccess());
        assertEquals("1", row(E, 704).getString("enable"));
    }
}
