/*
 * Wraps one shared Gson instance for converting JSON text to and from objects. fromJsonList builds
 * the type List<T> at runtime through ParameterizedTypeImpl, so Gson creates elements of the
 * requested class.
 */
package com.talretix.lexuelibrary.utils;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON相关操作工具
 */
public class JsonUtil {

    private static Gson gson = null;

    static {
        gson = new Gson();
    }

    /**
     * 从JSON字符串转换为需要的类型
     */
    public static <T> T fromJson(String json, Class<T> classType) {
       return gson.fromJson(json, classType);
    }

    /**
     * 将对象转换为JSon串Converts the <code>Object</code> into a JSON
     * <code>String</code>.
     */
    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> List<T> fromJsonList(String json, Class<T> classType) {
        // A raw List.class carries no element type, and Gson would then fill the list with its own
        // map objects.
        Type type = new ParameterizedTypeImpl(List.class, new Class[]{classType});
        List<T> list = gson.fromJson(json, type);

        return list;
    }

    private static class ParameterizedTypeImpl implements ParameterizedType {
        private final Class raw;
        private final Type[] args;

        ParameterizedTypeImpl(Class raw, Type[] args) {
            this.raw = raw;
            // A null argument array becomes an empty one, so getActualTypeArguments never returns
            // null.
            this.args = args != null ? args : new Type[0];
        }

        @Override
        public Type[] getActualTypeArguments() {
            return args;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }

        @Override
        public Type getRawType() {
            return raw;
        }
    }
}
