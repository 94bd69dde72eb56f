package kd.occ.occba.opplugin;

import java.util.Arrays;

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

    protected static String num(String entity, long id, String field) {
        return row(entity, id).getBigDecimal(field).stripTrailingZeros().toPlainString();
    }
}
