/*
 * Returns the signed-in user's id from the current request context.
 */
package kd.occ.ocbase.common.util;

import kd.bos.context.RequestContext;

public class UserUtil {

    /**
     * 当前登录用户
     */
    public static long getCurrUserId() {
        return RequestContext.get().getCurrUserId();
    }
}
