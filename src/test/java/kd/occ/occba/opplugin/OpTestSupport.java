package kd.occ.occba.opplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Date;

import org.junit.Before;

import com.alibaba.fastjson.JSON;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.OperationResult;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.stub.Store;

/**
 * Loads rows into the host's store and runs operations as the host does, through the
 * registration file.
 */
public abstract class OpTestSupport {

    @Before
    public void clearStore() {
        Store.clear();
        RequestContext.signIn(7L);
    }

    /** Rows in the runner's DATA form; single quotes and bare keys are allowed. */
    protected static void load(String json) {
        Store.load(JSON.parseObject(json));
    }

    protected static OperationResult run(String operation, String entity, long... ids) {
        DynamicObject[] bills = Arrays.stream(ids).mapToObj(id -> row(entity, id)).toArray(DynamicObject[]::new);
        return OperationServiceHelper.executeOperate(operation, entity, bills, OperateOption.create());
    }

    protected static DynamicObject row(String entity, long id) {
        return BusinessDataServiceHelper.loadSingle(id, entity);
    }

    /** Check stamps checkstatus B, the current user and the time; cancel check clears them. */
    protected static void assertCheckThenCancelCheck(String entity, long id) {
        assertTrue(run("check", entity, id).isSuccess());
        assertEquals("B", row(entity, id).getString("checkstatus"));
        assertEquals(7L, row(entity, id).getLong("checkuser"));
        assertTrue(row(entity, id).get("checkdate") instanceof Date);

        assertTrue(run("cancelcheck", entity, id).isSuccess());
        assertEquals("A", row(entity, id).getString("checkstatus"));
        assertEquals(0L, row(entity, id).getLong("checkuser"));
        assertNull(row(entity, id).get("checkdate"));
    }

    protected static String num(String entity, long id, String field) {
        return row(entity, id).getBigDecimal(field).stripTrailingZeros().toPlainString();
    }
}
