package kd.occ.ocbase.common.enums;

/**
 * 是否
 */
public class Checked {

    // 是
    public static final String YES = "1";
}
