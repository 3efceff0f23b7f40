/* Stand-in for Cocos2d-x's JS<->Java bridge (org.cocos2dx.lib, jsb.reflection): there is no JS engine, so each JS string sent
   from Java is kept in a list a run can print, and the game's calls into Java are made by reflection. */
package org.cocos2dx.lib;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    private static final List<String> evaluated = Collections.synchronizedList(new ArrayList<>());

    /** Records the JS string the game would evaluate; returns 1 as the engine does on success. */
    public static int evalString(String value) {
        evaluated.add(value);
        return 1;
    }

    public static List<String> getEvaluatedStrings() {
        return evaluated;
    }

    /** Finds the public static method by name and argument count (class name with '/' or '.') and invokes it. */
    public static Object callStaticMethod(String className, String methodName, Object... args) throws Exception {
        Object[] values = args == null ? new Object[0] : args;
        Class<?> cls = Class.forName(className.replace('/', '.'));
        // Takes the first public static overload matching name and argument count; Cocos2d-x's
        // jsb.reflection instead takes a JNI method signature.
        for (Method m : cls.getMethods()) {
            if (m.getName().equals(methodName) && Modifier.isStatic(m.getModifiers())
                    && m.getParameterCount() == values.length) {
                Class<?>[] types = m.getParameterTypes();
                Object[] converted = new Object[values.length];
                for (int i = 0; i < values.length; i++) {
                    converted[i] = convert(values[i], types[i]);
                }
                return m.invoke(null, converted);
            }
        }
        throw new NoSuchMethodException(className + "." + methodName + " with " + values.length + " arguments");
    }

    // JS numbers arrive as Double; the Java side may declare int, float, long, etc.
    private static Object convert(Object value, Class<?> type) {
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == float.class || type == Float.class) return n.floatValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
        }
        if (type == String.class && value != null && !(value instanceof String)) {
            return value.toString();
        }
        return value;
    }
}
