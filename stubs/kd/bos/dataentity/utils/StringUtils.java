// Stand-in for the host platform: string helpers, handed on to commons-lang.
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang.StringUtils {
}
