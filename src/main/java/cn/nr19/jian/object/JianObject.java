/*
 * Lets script code drive a Java object by reflection: getPar reads a value through a
 * JianVar-marked method, setPar passes one value to a one-argument method, and pFun calls a named
 * function with positional or named (EON) arguments. setPar and pFun each scan the object's public
 * methods twice. The first pass requires exact argument types; the second lets numbers convert
 * between int, long, double and float. Because of this, an exact overload wins over a converting
 * one. All three methods share matchArgs for type checks and invoke for the call itself, and
 * invoke unwraps reflection failures so callers see the called method's own exception.
 */
package cn.nr19.jian.object;

import cn.nr19.jian.exception.ParserException;
import cn.nr19.jian.object.annotation.JianParName;
import cn.nr19.jian.object.annotation.JianVar;
import cn.nr19.jian.token.J2Node;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 简 对象：脚本通过反射调用其公开方法（功能），读取 JianVar 方法（变量）
 */
public interface JianObject {

    /**
     * 读取成员变量：无参数（或仅一个 JianLeiApi 参数）且标记 JianVar 的同名方法，无则返回 null
     */
    default Object getPar(String name, JianLeiApi data) {
        // getMethods includes inherited public methods, and the first qualifying name match wins;
        // a same-name method with any other parameter list is skipped rather than reported.
        for (Method m : getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getAnnotation(JianVar.class) == null) continue;
            Class<?>[] types = m.getParameterTypes();
            // A no-argument getter is called directly, while a getter taking only JianLeiApi
            // receives the caller's data.
            if (types.length == 0) return invoke(this, m, new Object[0]);
            if (types.length == 1 && types[0] == JianLeiApi.class) return invoke(this, m, new Object[]{data});
        }
        return null;
    }

    /**
     * 设置成员变量：交给只取一个参数的同名方法，未处理时返回 null
     */
    default Object setPar(String name, Object value) {
        List<Object> pars = new ArrayList<>();
        pars.add(value);
        // Every same-name method is tried in the strict pass before any number is converted. For
        // example, with both size(int) and size(double), setPar("size", 2) picks size(int) and
        // setPar("size", 2.5) picks size(double), never narrowing to 2.
        for (int strict = 1; strict >= 0; strict--) {
            for (Method m : getClass().getMethods()) {
                if (!m.getName().equals(name) || m.getParameterTypes().length != 1) continue;
                Object[] args = matchArgs(m.getParameterTypes(), pars, strict == 1);
                if (args != null) return invoke(this, m, args);
            }
        }
        return null;
    }

    /**
     * 执行功能：按名称与参数找到本对象的公开方法并调用。
     * 方法首个参数为 JianLeiApi 时传入 data；唯一参数为 EON（命名参数）时按 JianParName 对应。
     * 无同名方法返回 null；有同名方法但参数都不符时抛出 ParserException。
     * 无返回值的方法返回 ""。
     */
    default Object pFun(JianLeiApi data, String name, List<Object> pars) {
        // found records whether any method had the name, which separates the null result for an
        // unknown function from the thrown mismatch.
        boolean found = false;
        // withData serves methods whose first parameter is JianLeiApi, so foo(data, a, b) matches
        // a script call with pars [a, b].
        List<Object> withData = new ArrayList<>();
        withData.add(data);
        withData.addAll(pars);
        // exact types first, then numbers converted between types
        for (int strict = 1; strict >= 0; strict--) {
            for (Method m : getClass().getMethods()) {
                if (!m.getName().equals(name)) continue;
                found = true;
                Class<?>[] types = m.getParameterTypes();
                Object[] args = null;
                // Arity decides the form: with two pars, a three-parameter method is tried only
                // with JianLeiApi first, and a two-parameter method is tried with pars as given.
                if (types.length == pars.size() + 1 && types[0] == JianLeiApi.class) {
                    args = matchArgs(types, withData, strict == 1);
                } else if (types.length == pars.size()) {
                    args = matchArgs(types, pars, strict == 1);
                }
                // Named arguments are a fallback, tried only after positional matching failed and
                // when the single argument is an EON.
                if (args == null && pars.size() == 1 && pars.get(0) instanceof EON) {
                    args = namedArgs(m, data, (EON) pars.get(0), strict == 1);
                }
                if (args != null) {
                    Object result = invoke(this, m, args);
                    // Method.invoke yields null for void methods, so "" marks a call that ran but
                    // produced no value.
                    if (m.getReturnType() == void.class) return "";
                    return result;
                }
            }
        }
        if (!found) return null;
        // The message lists the arguments' runtime simple class names, or null for a null
        // argument, e.g. 参数不匹配 foo(Integer,String).
        StringBuilder sb = new StringBuilder("参数不匹配 ").append(name).append("(");
        for (int i = 0; i < pars.size(); i++) {
            if (i > 0) sb.append(",");
            Object p = pars.get(i);
            sb.append(p == null ? "null" : p.getClass().getSimpleName());
        }
        // rethrow never returns; the throw is there only to satisfy the compiler's flow check.
        throw JianObject.<RuntimeException>rethrow(new ParserException(sb.append(")").toString(), 0));
    }

    /**
     * 注册事件监听，默认不处理
     */
    default void addListener(String name, J2Node j2, JianLeiApi data) {
    }

    default void onStart() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onKill() {
    }

    /**
     * 命名参数：每个参数（JianLeiApi 除外）都需有 JianParName，值从 eon 中按名称读取
     */
    private static Object[] namedArgs(Method m, JianLeiApi data, EON eon, boolean strict) {
        Class<?>[] types = m.getParameterTypes();
        Annotation[][] annotations = m.getParameterAnnotations();
        // A method with no parameters cannot take named arguments.
        if (types.length == 0) return null;
        List<Object> values = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            if (i == 0 && types[0] == JianLeiApi.class) {
                values.add(data);
                continue;
            }
            String parName = null;
            for (Annotation a : annotations[i]) {
                if (a instanceof JianParName) parName = ((JianParName) a).name();
            }
            // A parameter without a non-empty JianParName, or whose name is absent from eon,
            // rejects the method; eon keys that no parameter names are ignored.
            if (parName == null || parName.isEmpty() || !eon.containsKey(parName)) return null;
            values.add(eon.get(parName));
        }
        return matchArgs(types, values, strict);
    }

    /**
     * 参数值与方法参数类型对应，不符时返回 null。非严格时数值可在整数、长整数、小数间转换
     */
    private static Object[] matchArgs(Class<?>[] types, List<Object> pars, boolean strict) {
        // Only arity and per-parameter types are checked; the result array is in parameter order,
        // ready for Method.invoke.
        if (types.length != pars.size()) return null;
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            Object v = pars.get(i);
            if (v == null) {
                // null fits only reference parameters, since unboxing it into a primitive during
                // invoke would fail.
                if (t.isPrimitive()) return null;
                args[i] = null;
                continue;
            }
            // In the lenient pass numbers narrow the Java way: for an int parameter, 2.9 becomes 2
            // and 3000000000L becomes -1294967296.
            if (t == int.class || t == Integer.class) {
                if (v instanceof Integer) args[i] = v;
                else if (!strict && v instanceof Number) args[i] = ((Number) v).intValue();
                else return null;
            } else if (t == long.class || t == Long.class) {
                if (v instanceof Long) args[i] = v;
                else if (!strict && v instanceof Number) args[i] = ((Number) v).longValue();
                else return null;
            } else if (t == double.class || t == Double.class) {
                if (v instanceof Double) args[i] = v;
                else if (!strict && v instanceof Number) args[i] = ((Number) v).doubleValue();
                else return null;
            } else if (t == float.class || t == Float.class) {
                if (v instanceof Float) args[i] = v;
                else if (!strict && v instanceof Number) args[i] = ((Number) v).floatValue();
                else return null;
            } else if (t == boolean.class || t == Boolean.class) {
                // Booleans are never converted, even in the lenient pass, so a number given for a
                // boolean parameter rejects the method.
                if (v instanceof Boolean) args[i] = v;
                else return null;
            } else if (t.isInstance(v)) {
                args[i] = v;
            } else {
                return null;
            }
        }
        return args;
    }

    private static Object invoke(Object target, Method m, Object[] args) {
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException e) {
            // Unwraps the exception the called method threw, so the script sees it rather than
            // InvocationTargetException.
            throw JianObject.<RuntimeException>rethrow(e.getCause());
        } catch (IllegalAccessException e) {
            throw JianObject.<RuntimeException>rethrow(new ParserException(e.toString(), 0));
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so any Throwable, checked ones included, propagates from a
        // method that declares none.
        throw (T) thrown;
    }
}
