/*
 * Shared helpers: a new OperateOption per call, and an array test that counts null as empty.
 */
package kd.occ.ocbase.common.util;

import kd.bos.dataentity.OperateOption;

public class CommonUtils {

    public static OperateOption getOperateOption() {
        return OperateOption.create();
    }

    /**
     * 数组为空或没有元素
     */
    public static boolean isNull(Object[] values) {
        return values == null || values.length == 0;
    }
}
