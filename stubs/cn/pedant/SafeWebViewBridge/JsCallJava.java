/*
 * Stand-in for the Safe Java-JS WebView Bridge (cn.pedant.SafeWebViewBridge, not served by any registry).
 * Exposes the public static methods of a class whose first parameter is a WebView as a JS object named
 * injectedName. A JS call reaches Java as prompt({method, types, args}); types are S (string), N (number),
 * B (boolean), O (object), F (function, sent as its index in the object's queue) and Z (null).
 * call() answers {code: 200, result} or {code: 500, result: message}.
 */
package cn.pedant.SafeWebViewBridge;

import android.util.Log;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class JsCallJava {
    private static final String TAG = "JsCallJava";

    private final String injectedName;
    private final List<Method> methods = new ArrayList<Method>();
    private final String preloadInterfaceJS;

    public JsCallJava(String injectedName, Class injectedCls) {
        this.injectedName = injectedName;
        Set<String> names = new LinkedHashSet<String>();
        for (Method method : injectedCls.getMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (Modifier.isStatic(method.getModifiers()) && params.length > 0 && params[0] == WebView.class) {
                methods.add(method);
                names.add(method.getName());
            }
        }
        StringBuilder js = new StringBuilder("javascript:(function(){")
                .append("if(window.").append(injectedName).append(")return;")
                .append("var core=window.").append(injectedName).append("={queue:[]};")
                .append("core.callback=function(index,permanent){")
                .append("var fn=core.queue[index];if(!permanent)delete core.queue[index];")
                .append("if(fn)fn.apply(core,Array.prototype.slice.call(arguments,2));};")
                .append("function call(method,argv){var types=[],args=[];")
                .append("for(var i=0;i<argv.length;i++){var a=argv[i],t=typeof a;")
                .append("if(t=='function'){args.push(core.queue.push(a)-1);t='F';}")
                .append("else{args.push(a);t=a==null?'Z':t=='string'?'S':t=='number'?'N':t=='boolean'?'B':'O';}")
                .append("types.push(t);}")
                .append("var r=JSON.parse(prompt(JSON.stringify({method:method,types:types,args:args}),'")
                .append(injectedName).append("'));")
                .append("if(r.code!=200)throw new Error(r.result);return r.result;}");
        for (String name : names) {
            js.append("core.").append(name).append("=function(){return call('").append(name)
                    .append("',arguments);};");
        }
        preloadInterfaceJS = js.append("})();").toString();
    }

    public String getInjectedName() {
        return injectedName;
    }

    public String getPreloadInterfaceJS() {
        return preloadInterfaceJS;
    }

    public String call(WebView webView, String jsonStr) {
        try {
            JSONObject message = new JSONObject(jsonStr);
            String name = message.getString("method");
            JSONArray types = message.getJSONArray("types");
            JSONArray args = message.getJSONArray("args");
            for (Method method : methods) {
                Class<?>[] params = method.getParameterTypes();
                if (!method.getName().equals(name) || params.length != types.length() + 1 || !fits(params, types)) {
                    continue;
                }
                Object[] values = new Object[params.length];
                values[0] = webView;
                for (int i = 0; i < types.length(); i++) {
                    values[i + 1] = convert(webView, params[i + 1], types.getString(i), args, i);
                }
                return result(200, method.invoke(null, values));
            }
            return result(500, "no method " + name + " for types " + types);
        } catch (InvocationTargetException e) {
            Log.w(TAG, "call failed: " + jsonStr, e.getCause());
            return result(500, String.valueOf(e.getCause()));
        } catch (Exception e) {
            Log.w(TAG, "call failed: " + jsonStr, e);
            return result(500, String.valueOf(e));
        }
    }

    private static boolean fits(Class<?>[] params, JSONArray types) {
        for (int i = 0; i < types.length(); i++) {
            Class<?> p = params[i + 1];
            String t = types.optString(i);
            boolean ok;
            if ("S".equals(t)) {
                ok = p == String.class;
            } else if ("N".equals(t)) {
                ok = p == int.class || p == long.class || p == double.class || p == float.class;
            } else if ("B".equals(t)) {
                ok = p == boolean.class;
            } else if ("O".equals(t)) {
                ok = p == JSONObject.class;
            } else if ("F".equals(t)) {
                ok = p == JsCallback.class;
            } else {
                ok = "Z".equals(t) && !p.isPrimitive();
            }
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    private Object convert(WebView webView, Class<?> p, String type, JSONArray args, int i) throws Exception {
        if ("Z".equals(type)) {
            return null;
        } else if ("F".equals(type)) {
            return new JsCallback(webView, injectedName, args.getInt(i));
        } else if (p == int.class) {
            return args.getInt(i);
        } else if (p == long.class) {
            return args.getLong(i);
        } else if (p == double.class) {
            return args.getDouble(i);
        } else if (p == float.class) {
            return (float) args.getDouble(i);
        }
        return args.get(i);
    }

    private static String result(int code, Object value) {
        try {
            JSONObject result = new JSONObject();
            result.put("code", code);
            result.put("result", value == null ? JSONObject.NULL : JSONObject.wrap(value));
            return result.toString();
        } catch (Exception e) {
            return "{\"code\":500,\"result\":null}";
        }
    }
}
