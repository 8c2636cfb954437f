package com.alibaba.fastjson.parser.p;

import com.alibaba.fastjson.JSONException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Collection;
import java.util.Map;

/**
 * Base for per-field deserializers; a holds the field's info and b the class being filled.
 * fieldIndex is accepted but not stored.
 */
public abstract class d {

    public final com.alibaba.fastjson.util.FieldInfo a;
    public final Class<?>         b;

    public d(Class<?> clazz, com.alibaba.fastjson.util.FieldInfo fieldInfo, int fieldIndex){
        super();
        this.b = clazz;
        this.a = fieldInfo;
    }

    public abstract void a(com.alibaba.fastjson.parser.DefaultJSONParser parser, Object object, Type type,
                                    Map<String, Object> fieldValues);

    /**
     * These primitive setters always write the Field directly, never through a setter method.
     * Access failures reach the caller unwrapped.
     */
    public void b(Object object, double value) throws IllegalAccessException {
        com.alibaba.fastjson.util.FieldInfo fieldInfo = this.a;
        Field field = fieldInfo.field;

        field.setDouble(object, value);
    }

    public void c(Object object, float value) throws IllegalAccessException {
        com.alibaba.fastjson.util.FieldInfo fieldInfo = this.a;
        Field field = fieldInfo.field;

        field.setFloat(object, value);
    }

    public void d(Object object, int value) throws IllegalAccessException {
        com.alibaba.fastjson.util.FieldInfo fieldInfo = this.a;
        Field field = fieldInfo.field;

        field.setInt(object, value);
    }

    public void e(Object object, long value) throws IllegalAccessException {
        com.alibaba.fastjson.util.FieldInfo fieldInfo = this.a;
        Field field = fieldInfo.field;

        field.setLong(object, value);
    }

    public void f(Object object, Object value) {
        // A null for a primitive-typed property is ignored, so the field keeps its current value
        // instead of failing on unboxing.
        if (value == null //
            && a.fieldClass.isPrimitive()) {
            return;
        }

        com.alibaba.fastjson.util.FieldInfo fieldInfo = this.a;
        Field field = fieldInfo.field;
        Method method = fieldInfo.method;

        try {
            // When fieldAccess is set, the Field is used; otherwise the Method is used.
            if (fieldInfo.fieldAccess) {
                // read-only map/collection properties are filled in place instead of being replaced
                if (fieldInfo.getOnly) {
                    if (Map.class.isAssignableFrom(fieldInfo.fieldClass)) {
                        Map map = (Map) field.get(object);
                        // If the existing map or collection is null, the parsed value is dropped.
                        if (map != null) {
                            map.putAll((Map) value);
                        }
                    } else {
                        Collection collection = (Collection) field.get(object);
                        if (collection != null) {
                            collection.addAll((Collection) value);
                        }
                    }

                } else {
                    field.set(object, value);
                }
            } else {
                if (fieldInfo.getOnly) {
                    if (Map.class.isAssignableFrom(fieldInfo.fieldClass)) {
                        // Here the method is invoked with no arguments, so it acts as a getter.
                        Map map = (Map) method.invoke(object);
                        if (map != null) {
                            map.putAll((Map) value);
                        }
                    } else {
                        Collection collection = (Collection) method.invoke(object);
                        if (collection != null) {
                            collection.addAll((Collection) value);
                        }
                    }
                } else {
                    method.invoke(object, value);
                }
            }
        } catch (Exception e) {
            throw new JSONException("set property error, " + this.a.name, e);
        }
    }
}
