package app.data;

import com.google.gson.Gson;

/**
 * JSON转换工具类
 */
public class JsonHelper {

    /**
     * Created once in the static initializer and shared by every call; both methods delegate to
     * it.
     */
    private static Gson converter = null;

    static {
        converter = new Gson();
    }


    /**
     * 将JSON字符串转换为指定类型的对象
     * @param json JSON字符串
     * @param type 目标类类型
     * @param <T>  泛型类型
     * @return 转换后的对象，转换器为空时返回null
     */
    public static <T> T fromJson(String json, Class<T> type) {
        return converter != null ? converter.fromJson(json, type) : null;
    }

    /**
     * 将对象转换为JSON字符串
     * @param object 要转换的对象
     * @return JSON字符串，转换器为空时返回null
     */
    public static String toJson(Object object) {
        return converter != null ? converter.toJson(object) : null;
    }
}
