package kd.occ.ocbase.common.util;

/**
 * 字符串工具，沿用 commons-lang
 */
public class StringUtils extends org.apache.commons.lang.StringUtils {
}
