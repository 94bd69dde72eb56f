// Stand-in for the host platform: the outcome of an import's save.
package kd.bos.entity.api;

public class ApiResult {

    private final boolean success;

    public ApiResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
