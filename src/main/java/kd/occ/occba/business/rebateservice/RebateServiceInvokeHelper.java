/*
 * Runs the records through RebateServiceImpl and turns any failure results into one exception, so
 * callers get results only when every record succeeded.
 */
package kd.occ.occba.business.rebateservice;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.exception.KDBizException;
import kd.occ.ocbase.common.entity.AccountRecord;
import kd.occ.ocbase.common.entity.ServiceResult;
import kd.occ.occba.mservice.RebateServiceImpl;

/**
 * 调用激励账户服务
 */
public class RebateServiceInvokeHelper {

    /**
     * 更新资金池账户；任一记录失败时抛出其提示，使当前操作整体回滚
     */
    public static List<ServiceResult> getRebateServiceResultList(List<AccountRecord> accountRecordList) {
        List<ServiceResult> resultList = new RebateServiceImpl().batchUpdateRebateAccount(accountRecordList);
        // Failure messages are joined with single spaces, so two missing accounts give one text
        // naming both bills.
        String failMsg = resultList.stream().filter(result -> !result.isSuccess()).map(ServiceResult::getMessage)
                .collect(Collectors.joining(" "));
        if (!failMsg.isEmpty()) {
            throw new KDBizException(failMsg);
        }
        return resultList;
    }
}
