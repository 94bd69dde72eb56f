// Stand-in for the host platform: the signed-in user.
package kd.bos.context;

public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId;

    public static RequestContext get() {
        return CURRENT;
    }

    public static void signIn(long userId) {
        CURRENT.currUserId = userId;
    }

    public long getCurrUserId() {
        return currUserId;
    }
}
