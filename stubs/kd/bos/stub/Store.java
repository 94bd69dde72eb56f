// Stand-in for the host platform: the in-memory store of rows per entity name, keyed by id, read
// from and written back to a JSON file whose keys are entity names, each an array of rows.
package kd.bos.stub;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.EntityMetadataCache;

public class Store {

    private static Map<String, Map<Object, DynamicObject>> tables = new LinkedHashMap<>();
    private static long lastId;

    public static void clear() {
        tables = new LinkedHashMap<>();
        lastId = 0;
    }

    /** Loads every row of the JSON object into the store. */
    public static void load(JSONObject data) {
        for (String entity : data.keySet()) {
            for (Object row : data.getJSONArray(entity)) {
                put(toRow(entity, (JSONObject) row));
            }
        }
    }

    private static JSONObject toJson() {
        JSONObject data = new JSONObject(true);
        tables.forEach((entity, rows) -> data.put(entity, toJson(rows.values())));
        return data;
    }

    public static String toJsonText() {
        return JSON.toJSONStringWithDateFormat(toJson(), "yyyy-MM-dd HH:mm:ss", SerializerFeature.PrettyFormat,
                SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }

    public static Map<Object, DynamicObject> rows(String entity) {
        return tables.computeIfAbsent(entity, name -> new LinkedHashMap<>());
    }

    /** Stores a copy of the row under its type's name; it and its entry rows get ids where none. */
    public static void put(DynamicObject row) {
        giveIds(row);
        rows(row.getDynamicObjectType().getName()).put(key(row.getPkValue()), row.copy());
    }

    public static Object key(Object id) {
        return id instanceof Number ? (Object) ((Number) id).longValue() : id;
    }

    /** A deep copy of all rows, to put back when an operation is aborted. */
    public static Object snapshot() {
        Map<String, Map<Object, DynamicObject>> copy = new LinkedHashMap<>();
        tables.forEach((entity, rows) -> {
            Map<Object, DynamicObject> rowsCopy = new LinkedHashMap<>();
            rows.forEach((id, row) -> rowsCopy.put(id, row.copy()));
            copy.put(entity, rowsCopy);
        });
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static void restore(Object snapshot) {
        tables = (Map<String, Map<Object, DynamicObject>>) snapshot;
    }

    private static void giveIds(DynamicObject row) {
        Object id = row.getPkValue();
        if (id == null || Long.valueOf(0L).equals(key(id))) {
            row.set("id", ++lastId);
        } else if (id instanceof Number) {
            lastId = Math.max(lastId, ((Number) id).longValue());
        }
        for (Object value : row.getValues().values()) {
            if (value instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) value).forEach(Store::giveIds);
            }
        }
    }

    /** A nested object is a referenced row or sub-row as given, an array an entry list. */
    public static DynamicObject toRow(String typeName, JSONObject json) {
        DynamicObject row = new DynamicObject(EntityMetadataCache.getDataEntityType(typeName));
        for (Map.Entry<String, Object> field : json.entrySet()) {
            Object value = field.getValue();
            if (value instanceof JSONObject) {
                value = toRow(field.getKey(), (JSONObject) value);
            } else if (value instanceof JSONArray) {
                DynamicObjectCollection entries = new DynamicObjectCollection();
                for (Object entry : (JSONArray) value) {
                    entries.add(toRow(field.getKey(), (JSONObject) entry));
                }
                value = entries;
            } else if (value instanceof Integer || value instanceof Long) {
                value = ((Number) value).longValue();
            }
            row.set(field.getKey(), value);
        }
        return row;
    }

    private static JSONArray toJson(Collection<DynamicObject> rows) {
        JSONArray array = new JSONArray();
        rows.forEach(row -> array.add(toJson(row)));
        return array;
    }

    private static JSONObject toJson(DynamicObject row) {
        JSONObject json = new JSONObject(true);
        row.getValues().forEach((name, value) -> json.put(name, value instanceof DynamicObject
                ? toJson((DynamicObject) value)
                : value instanceof DynamicObjectCollection ? toJson((DynamicObjectCollection) value) : value));
        return json;
    }
}
