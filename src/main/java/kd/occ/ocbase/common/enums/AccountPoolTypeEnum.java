/*
 * Pool type codes. RebateHelper treats an adjusttype equal to CHANNEL's "B", ignoring case, as a
 * channel-pool bill.
 */
package kd.occ.ocbase.common.enums;

/**
 * 资金池类型（调整类型）
 */
public enum AccountPoolTypeEnum {

    // 品牌商款池
    BRANDS("A"),
    // 渠道商款池
    CHANNEL("B");

    private final String value;

    AccountPoolTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
