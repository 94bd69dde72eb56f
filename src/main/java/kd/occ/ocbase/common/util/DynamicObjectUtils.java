/*
 * Null-tolerant readers for DynamicObject fields. A null object yields 0 for ids, "" or null for
 * strings, zero for amounts, false for flags and an empty collection, so callers can chain reads
 * over missing references without checks.
 */
package kd.occ.ocbase.common.util;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * 取值工具：对象或属性为空时返回 0 或空值
 */
public class DynamicObjectUtils {

    public static long getPkValue(DynamicObject obj) {
        // The primary key must be a Number; longValue narrows it to a long.
        return obj == null || obj.getPkValue() == null ? 0L : ((Number) obj.getPkValue()).longValue();
    }

    /**
     * 引用属性的主键，读 key_id
     */
    public static long getPkValue(DynamicObject obj, String key) {
        // Reads the reference's stored id column, e.g. "org" reads org_id, so the referenced
        // object itself is not needed.
        return obj == null ? 0L : obj.getLong(key + "_id");
    }

    public static long getDynamicObjectLPkValue(DynamicObject obj, String key) {
        return getPkValue(obj, key);
    }

    public static String getStrPkValue(DynamicObject obj, String key) {
        return obj == null ? "" : StringUtils.defaultString(obj.getString(key + "_id"));
    }

    public static String getString(DynamicObject obj, String key) {
        return obj == null ? null : obj.getString(key);
    }

    public static BigDecimal getBigDecimal(DynamicObject obj, String key) {
        BigDecimal value = obj == null ? null : obj.getBigDecimal(key);
        // A field holding null also becomes zero, so sums never see null.
        return value == null ? BigDecimal.ZERO : value;
    }

    public static boolean getBoolean(DynamicObject obj, String key) {
        // True only for the text "true" in any case; "1" and null give false.
        return obj != null && Boolean.parseBoolean(obj.getString(key));
    }

    public static DynamicObject getDynamicObject(DynamicObject obj, String key) {
        return obj == null ? null : obj.getDynamicObject(key);
    }

    public static DynamicObjectCollection getDynamicObjectCollection(DynamicObject obj, String key) {
        return obj == null ? new DynamicObjectCollection() : obj.getDynamicObjectCollection(key);
    }
}
