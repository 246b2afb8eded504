// Stand-in for Cloud Firestore's value mapping: turns beans, maps and plain values into the
// stored form of the in-memory document store (kept in memory for the process) and back.
// Whole numbers are stored as Long, decimals as Double; a bean's properties come from its
// public getters (getX / isX) and go back through its no-argument constructor and setters.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

final class Mapper {

    private Mapper() {
    }

    /** A bean or a Map passed to set(), as the stored fields. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toDocument(Object data) {
        return (Map<String, Object>) toStored(data);
    }

    /** Any value as it is kept in the store. */
    static Object toStored(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Timestamp) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short
                || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            return ((Number) value).doubleValue();
        }
        Map<String, Object> map = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put((String) e.getKey(), toStored(e.getValue()));
            }
            return map;
        }
        for (Method m : value.getClass().getMethods()) {
            String prop = getterProperty(m);
            if (prop != null) {
                try {
                    map.put(prop, toStored(m.invoke(value)));
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return map;
    }

    private static String getterProperty(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0
                || m.getDeclaringClass() == Object.class) {
            return null;
        }
        String name = m.getName();
        if (name.startsWith("get") && name.length() > 3) {
            return lowerFirst(name.substring(3));
        }
        if (name.startsWith("is") && name.length() > 2 && m.getReturnType() == boolean.class) {
            return lowerFirst(name.substring(2));
        }
        return null;
    }

    private static String lowerFirst(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    /** A stored document as an instance of the bean class, through its setters. */
    static <T> T toBean(Map<String, Object> data, Class<T> type) {
        try {
            T bean = type.getConstructor().newInstance();
            for (Method m : type.getMethods()) {
                String name = m.getName();
                if (m.getParameterCount() != 1 || !name.startsWith("set")) {
                    continue;
                }
                Object value = convert(data.get(lowerFirst(name.substring(3))), m.getParameterTypes()[0]);
                if (value != null) {
                    m.invoke(bean, value);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** A stored value as the type of a bean property: numbers take the property's own type. */
    private static Object convert(Object value, Class<?> type) {
        if (!(value instanceof Number)) {
            return value;
        }
        Number n = (Number) value;
        if (type == int.class || type == Integer.class) {
            return n.intValue();
        }
        if (type == long.class || type == Long.class) {
            return n.longValue();
        }
        if (type == float.class || type == Float.class) {
            return n.floatValue();
        }
        return n.doubleValue();
    }

    /** Equality as whereEqualTo sees it: numbers compare by numeric value. */
    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return Objects.equals(a, b);
    }

    /** Order of two stored values of one kind (numbers, timestamps, strings or booleans). */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }
}
