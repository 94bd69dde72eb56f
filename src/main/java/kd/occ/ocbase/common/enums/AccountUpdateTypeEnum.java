/*
 * Codes stored in AccountRecord.updateType. RebateServiceImpl adds to balance for "A", subtracts
 * from the occupied amount for "D", and otherwise adds to the occupied amount.
 */
package kd.occ.ocbase.common.enums;

/**
 * 资金池账户更新类型
 */
public enum AccountUpdateTypeEnum {

    // 余额调整
    balanceAdjust("A"),
    // 金额占用
    amountOccupy("B"),
    // 金额冻结
    amountfrozen("C"),
    // 金额解冻
    amountunfrozen("D");

    private final String value;

    AccountUpdateTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
