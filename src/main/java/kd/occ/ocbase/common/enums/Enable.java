package kd.occ.ocbase.common.enums;

/**
 * 启用状态
 */
public class Enable {

    // 已启用
    public static final String ENABLE = "1";
}
