// Stand-in for Cloud Firestore's value mapping: turns beans, maps and plain values into the
// stored form of the in-memory document store (kept in memory for the process) and back.
// Whole numbers are stored as Long, decimals as Double; a bean's properties come from its
// public getters (getX / isX) and go back through its no-argument constructor and setters.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class Mapper {

    private static final int MAX_DEPTH = 500;

    private Mapper() {
    }

    /** A value passed to set() as a whole document: a bean or a Map. */
    static Map<String, Object> toDocument(Object data) {
        if (data == null) {
            throw new IllegalArgumentException("Provided data must not be null.");
        }
        Object stored = toStored(data);
        if (!(stored instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map or a bean, got "
                    + data.getClass().getName());
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) stored;
        return map;
    }

    /** Any value as it is kept in the store. */
    static Object toStored(Object value) {
        return toStored(value, 0);
    }

    private static Object toStored(Object value, int depth) {
        if (depth > MAX_DEPTH) {
            throw new IllegalArgumentException("Exceeded maximum depth of " + MAX_DEPTH
                    + ", which likely indicates there's an object cycle");
        }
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
        if (value instanceof Date) {
            return new Timestamp((Date) value);
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                map.put((String) e.getKey(), toStored(e.getValue(), depth + 1));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) value) {
                list.add(toStored(o, depth + 1));
            }
            return list;
        }
        if (value instanceof Character || value instanceof Number || value.getClass().isArray()) {
            throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
        }
        return beanToMap(value, depth);
    }

    private static Map<String, Object> beanToMap(Object bean, int depth) {
        Map<String, Object> map = new TreeMap<>();
        boolean anyGetter = false;
        for (Method m : bean.getClass().getMethods()) {
            String prop = getterProperty(m);
            if (prop == null) {
                continue;
            }
            anyGetter = true;
            try {
                m.setAccessible(true);
                map.put(prop, toStored(m.invoke(bean), depth + 1));
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not read property " + prop + " of "
                        + bean.getClass().getName(), e);
            }
        }
        if (!anyGetter) {
            throw new IllegalArgumentException("No properties to serialize found on class "
                    + bean.getClass().getName());
        }
        return new LinkedHashMap<>(map);
    }

    private static String getterProperty(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 0
                || m.getDeclaringClass() == Object.class || m.isBridge() || m.isSynthetic()) {
            return null;
        }
        String name = m.getName();
        Class<?> type = m.getReturnType();
        if (name.startsWith("get") && name.length() > 3 && type != void.class) {
            return lowerFirst(name.substring(3));
        }
        if (name.startsWith("is") && name.length() > 2
                && (type == boolean.class || type == Boolean.class)) {
            return lowerFirst(name.substring(2));
        }
        return null;
    }

    private static String lowerFirst(String s) {
        return Character.toLowerCase(s.charAt(0)) + s.substring(1);
    }

    /** A stored document as an instance of the bean class. */
    static <T> T toBean(Map<String, Object> data, Class<T> type) {
        T bean;
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            bean = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class " + type.getName()
                    + " does not define a no-argument constructor.", e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not create an instance of " + type.getName(), e);
        }
        for (Method m : type.getMethods()) {
            String name = m.getName();
            if (Modifier.isStatic(m.getModifiers()) || m.getParameterCount() != 1
                    || !name.startsWith("set") || name.length() <= 3 || m.isBridge()) {
                continue;
            }
            String prop = lowerFirst(name.substring(3));
            if (!data.containsKey(prop)) {
                continue;
            }
            Class<?> paramType = m.getParameterTypes()[0];
            Object value = convert(data.get(prop), paramType, prop);
            if (value == null && paramType.isPrimitive()) {
                continue;
            }
            try {
                m.setAccessible(true);
                m.invoke(bean, value);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Could not set property " + prop + " of "
                        + type.getName(), e);
            }
        }
        return bean;
    }

    /** A stored value as the given Java type. */
    static Object convert(Object value, Class<?> type, String prop) {
        if (value == null) {
            return null;
        }
        if (type == Object.class) {
            return copy(value);
        }
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class || type == Integer.class) {
                return n.intValue();
            }
            if (type == long.class || type == Long.class) {
                return n.longValue();
            }
            if (type == double.class || type == Double.class) {
                return n.doubleValue();
            }
            if (type == float.class || type == Float.class) {
                return n.floatValue();
            }
            if (type == short.class || type == Short.class) {
                return n.shortValue();
            }
            if (type == byte.class || type == Byte.class) {
                return n.byteValue();
            }
            if (type == Number.class) {
                return n;
            }
        }
        if (value instanceof Boolean && (type == boolean.class || type == Boolean.class)) {
            return value;
        }
        if (value instanceof String && type == String.class) {
            return value;
        }
        if (value instanceof String && type.isEnum()) {
            for (Object constant : type.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals(value)) {
                    return constant;
                }
            }
        }
        if (value instanceof Timestamp) {
            if (type == Timestamp.class) {
                return value;
            }
            if (type == Date.class) {
                return ((Timestamp) value).toDate();
            }
        }
        if (value instanceof Map) {
            if (type.isAssignableFrom(LinkedHashMap.class)) {
                return copy(value);
            }
            if (!type.isPrimitive() && !type.isInterface() && !type.isArray()) {
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) value;
                return toBean(map, type);
            }
        }
        if (value instanceof List && type.isAssignableFrom(ArrayList.class)) {
            return copy(value);
        }
        throw new RuntimeException("Could not convert value of type "
                + value.getClass().getName() + " to " + type.getName() + " (property " + prop + ")");
    }

    /** A copy of a stored value, so callers cannot change what the store holds. */
    static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put((String) e.getKey(), copy(e.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) value) {
                list.add(copy(o));
            }
            return list;
        }
        return value;
    }

    /** Equality as whereEqualTo sees it: numbers compare by numeric value. */
    static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return Objects.equals(a, b);
    }

    /** Order of stored values: null, booleans, numbers, timestamps, strings, then the rest. */
    static int compare(Object a, Object b) {
        int ra = rank(a);
        int rb = rank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Long && b instanceof Long) {
            return Long.compare((Long) a, (Long) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Timestamp) {
            return ((Timestamp) a).compareTo((Timestamp) b);
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return 1;
        }
        if (v instanceof Number) {
            return 2;
        }
        if (v instanceof Timestamp) {
            return 3;
        }
        if (v instanceof String) {
            return 4;
        }
        if (v instanceof List) {
            return 5;
        }
        return 6;
    }
}
