/*
 * Converts between JSON text and objects with one shared Gson. Any runtime error from Gson while
 * parsing, malformed JSON included, becomes null. fromJsonArray parses into an array type, then
 * copies it into a modifiable ArrayList and passes null through.
 */
package lib.common.utils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * JSON 与对象互转. 无法解析的文本返回 null, 调用方把它当作没有数据.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> cls) {
        try {
            return GSON.fromJson(json, cls);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> List<T> fromJsonArray(String json, Class<T[]> cls) {
        T[] array = fromJson(json, cls);
        return array == null ? null : new ArrayList<T>(Arrays.asList(array));
    }

    public static String toJson(Object obj) {
        return GSON.toJson(obj);
    }
}
