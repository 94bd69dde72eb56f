/*
 * Immutable outcome of applying one AccountRecord. RebateServiceImpl sets a null message on
 * success, and the source bill id lets BalanceOccupyHelper reload the bills that succeeded.
 */
package kd.occ.ocbase.common.entity;

/**
 * 激励服务的单条处理结果
 */
public class ServiceResult {

    private final boolean success;
    private final String message;
    private final long sourceBillId;

    public ServiceResult(boolean success, String message, long sourceBillId) {
        this.success = success;
        this.message = message;
        this.sourceBillId = sourceBillId;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public long getSourceBillId() {
        return sourceBillId;
    }
}
