/*
 * Tests that saving a money-income bill requires the organisation or channel field that its pool
 * type calls for.
 */
package kd.occ.occba.opplugin.moneyincome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import kd.occ.occba.opplugin.OpTestSupport;

public class MoneyIncomeOpTest extends OpTestSupport {

    private static final String E = "occba_moneyincome";

    @Test
    public void saveRequiresTheFieldOfItsPoolType() {
        // 800 is type A without moneyorgid. 801 is type B, and having moneyorgid does not satisfy
        // type B. 802 is type A with moneyorgid and saves.
        load("{" + E + ":[{id:800,pooltype:'A'},{id:801,pooltype:'B',moneyorgid:{id:1}},"
                + "{id:802,pooltype:'A',moneyorgid:{id:1},amount:10}]}");

        assertEquals(Arrays.asList("当付款类别是“品牌商”时，“资金组织”必填。"), run("save", E, 800).getMessages());
        assertEquals(Arrays.asList("当付款类别是“渠道商”时，“收入渠道”必填。"), run("save", E, 801).getMessages());
        assertTrue(run("save", E, 802).isSuccess());
    }
}
