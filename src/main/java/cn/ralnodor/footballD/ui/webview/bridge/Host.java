package cn.ralnodor.footballD.ui.webview.bridge;

import android.webkit.WebView;

import cn.pedant.SafeWebViewBridge.JsCallback;
import cn.ralnodor.footballD.WebBridgeConfig;
import cn.ralnodor.footballD.util.Logger;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONObject;

public class Host {
    /**
     * Returns the bridge method's result, with primitives boxed by Method.invoke. It returns null
     * when the method is void, and also when any step throws, such as an unknown class, a missing
     * JSON key, a bad number or no matching method.
     */
    public static Object invokeClientMethod(WebView view, String className, String funcName, JSONObject func) {
        Object ret = null;
        try {
            // The class name is a plain concatenation, so className must be the exact suffix after
            // the prefix, case included.
            String bridgeClassName = WebBridgeConfig.bridgePrefix + className;

            Object[] objectParams = null;
            Class[] classParams = null;

            Class<?> bridgeClass = Class.forName(bridgeClassName);
            String queryString;
            // 反射调用分发
            if (funcName.equals("goto")) {
                // getString throws if "uri" is missing, so a goto call without it ends in the
                // catch and returns null.
                String uri = func.getString("uri");
                if (uri.startsWith("renyiqiu://")) {
                    if (uri.contains("?")) {
                        funcName = "go2" + uri.substring(uri.indexOf("//") + 2, uri.indexOf('?'));
                        queryString = uri.substring(uri.indexOf('?') + 1);
                    } else {
                        funcName = "go2" + uri.substring(uri.indexOf("//") + 2);
                        queryString = null;
                    }
                    if (queryString == null) {
                        objectParams = new Object[1];
                        classParams = new Class[1];
                    } else {
                        // 获取参数
                        String[] queryPairs = queryString.split("&");
                        // Each pair is "type=value", and pair i goes to slot i+1 because slot 0 is
                        // kept for the WebView. The example above gives the types [WebView, int,
                        // String] and the values [view, 5, "a&b"].
                        objectParams = new Object[queryPairs.length + 1];
                        classParams = new Class[queryPairs.length + 1];
                        for (int i = 0; i < queryPairs.length; i++) {
                            // indexOf finds the first '=', so a value may itself contain '='. A
                            // pair with no '=' makes substring throw, and the call returns null.
                            int equalIndex = queryPairs[i].indexOf("=");
                            String type = queryPairs[i].substring(0, equalIndex);
                            String value = queryPairs[i].substring(equalIndex + 1);
                            // A type name outside the five listed here leaves both slots i+1 null.
                            if ("string".equals(type)) {
                                classParams[i + 1] = String.class;
                                // "<!>" inside a string value becomes '&'. This lets a value carry
                                // an ampersand that would otherwise have been split as a pair
                                // separator above.
                                if(value.contains("<!>")){
                                    value = value.replaceAll("<!>","&");
                                }
                                objectParams[i + 1] = value;
                            } else if ("int".equals(type)) {
                                classParams[i + 1] = int.class;
                                objectParams[i + 1] = Integer.valueOf(value);
                            } else if ("long".equals(type)) {
                                classParams[i + 1] = long.class;
                                objectParams[i + 1] = Long.valueOf(value);
                            } else if ("double".equals(type)) {
                                classParams[i + 1] = double.class;
                                objectParams[i + 1] = Double.valueOf(value);
                            } else if ("boolean".equals(type)) {
                                classParams[i + 1] = boolean.class;
                                // Boolean.valueOf never throws: any text other than "true",
                                // ignoring case, becomes false.
                                objectParams[i + 1] = Boolean.valueOf(value);
                            }
                        }
                    }
                    // Slot 0 is filled in both the query and the no-query case, so every go2
                    // method takes the WebView as its first parameter.
                    objectParams[0] = view;
                    classParams[0] = WebView.class;

                } else {
                    // With any other scheme both arrays stay null, which getDeclaredMethod and
                    // invoke treat as no parameters, so a method literally named "goto" with no
                    // arguments is looked up.
                    objectParams = null;
                    classParams = null;
                }
            } else {
                // 获取参数
                if (func.length() != 0) {
                    JSONArray argsType = func.getJSONArray("types");
                    JSONArray args = func.getJSONArray("args");
                    // The arrays are sized by args, not by types, and optString gives "" for a
                    // missing type entry, which matches no branch. Example: types
                    // ["string","function"] with args ["x",3] give [view, "x", JsCallback(view,
                    // "WebApiCore", 3)].
                    objectParams = new Object[args.length() + 1];
                    classParams = new Class[args.length() + 1];

                    for (int i = 0; i < args.length(); i++) {
                        String type = argsType.optString(i);
                        if ("string".equals(type)) {
                            classParams[i + 1] = String.class;
                            objectParams[i + 1] = args.getString(i);
                        } else if ("int".equals(type)) {
                            classParams[i + 1] = int.class;
                            objectParams[i + 1] = args.getInt(i);
                        } else if ("long".equals(type)) {
                            classParams[i + 1] = long.class;
                            // A long value is read through getString and then Long.valueOf.
                            objectParams[i + 1] = Long.valueOf(args.getString(i));
                        } else if ("double".equals(type)) {
                            classParams[i + 1] = double.class;
                            objectParams[i + 1] = args.getDouble(i);
                        } else if ("boolean".equals(type)) {
                            classParams[i + 1] = boolean.class;
                            objectParams[i + 1] = args.getBoolean(i);
                        } else if ("JSONObject".equals(type)) {
                            classParams[i + 1] = JSONObject.class;
                            objectParams[i + 1] = args.getJSONObject(i);
                        } else if ("function".equals(type)) {
                            classParams[i + 1] = JsCallback.class;
                            // A "function" argument is an integer id, wrapped in a JsCallback
                            // bound to this WebView and the name "WebApiCore".
                            objectParams[i + 1] = new JsCallback(view, "WebApiCore", args.getInt(i));
                        }
                    }
                } else {
                    objectParams = new Object[1];
                    classParams = new Class[1];
                }
                objectParams[0] = view;
                classParams[0] = WebView.class;
            }

            // getDeclaredMethod needs an exact match with the types built above and finds only
            // methods declared in the bridge class itself. int.class and Integer.class do not
            // match each other, so targets must declare primitives where this code uses them.
            Method bridgeMethod = bridgeClass.getDeclaredMethod(funcName, classParams);
            // The null receiver means only static methods can be reached. Method.invoke unboxes
            // the Integer, Long, Double and Boolean values into primitive parameters.
            ret = bridgeMethod.invoke(null, objectParams);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("invoke client method error:" + e.getMessage());
        }
        return ret;
    }

    /**
     * Uses the same dispatch as the overload above. When callback is non-null, it is passed as an
     * extra JsCallback parameter after all parsed arguments.
     */
    public static Object invokeClientMethod(WebView view, String className, String funcName, JSONObject func, JsCallback callback) {
        Object ret = null;
        try {
            String bridgeClassName = WebBridgeConfig.bridgePrefix + className;

            Object[] objectParams = null;
            Class[] classParams = null;
            // Counts the parsed arguments only. When a callback is appended, paramCount + 1
            // becomes the callback's index.
            int paramCount = 0;

            Class<?> bridgeClass = Class.forName(bridgeClassName);
            String queryString;
            // 反射调用分发
            if (funcName.equals("goto")) {
                String uri = func.getString("uri");
                if (uri.startsWith("renyiqiu://")) {
                    if (uri.contains("?")) {
                        funcName = "go2" + uri.substring(uri.indexOf("//") + 2, uri.indexOf('?'));
                        queryString = uri.substring(uri.indexOf('?') + 1);
                    } else {
                        funcName = "go2" + uri.substring(uri.indexOf("//") + 2);
                        queryString = null;
                    }
                    if (queryString == null) {
                        objectParams = new Object[2];
                        classParams = new Class[2];
                    } else {
                        // 获取参数
                        String[] queryPairs = queryString.split("&");
                        // Example: two pairs with a callback give arrays of length 4, with the
                        // callback at index 3. Without a callback the length is 3, as in the first
                        // overload.
                        paramCount = queryPairs.length;
                        // leave a slot for the callback when one is passed
                        objectParams = new Object[paramCount + (callback != null ? 2 : 1)];
                        classParams = new Class[paramCount + (callback != null ? 2 : 1)];
                        for (int i = 0; i < queryPairs.length; i++) {
                            int equalIndex = queryPairs[i].indexOf("=");
                            String type = queryPairs[i].substring(0, equalIndex);
                            String value = queryPairs[i].substring(equalIndex + 1);
                            if ("string".equals(type)) {
                                classParams[i + 1] = String.class;
                                if(value.contains("<!>")){
                                    value = value.replaceAll("<!>","&");
                                }
                                objectParams[i + 1] = value;
                            } else if ("int".equals(type)) {
                                classParams[i + 1] = int.class;
                                objectParams[i + 1] = Integer.valueOf(value);
                            } else if ("long".equals(type)) {
                                classParams[i + 1] = long.class;
                                objectParams[i + 1] = Long.valueOf(value);
                            } else if ("double".equals(type)) {
                                classParams[i + 1] = double.class;
                                objectParams[i + 1] = Double.valueOf(value);
                            } else if ("boolean".equals(type)) {
                                classParams[i + 1] = boolean.class;
                                objectParams[i + 1] = Boolean.valueOf(value);
                            }
                        }
                    }
                    objectParams[0] = view;
                    classParams[0] = WebView.class;

                } else {
                    objectParams = null;
                    classParams = null;
                }
            } else {
                // 获取参数
                if (func.length() != 0) {
                    JSONArray argsType = func.getJSONArray("types");
                    JSONArray args = func.getJSONArray("args");
                    paramCount = args.length();
                    // Two extra slots are always reserved here: one for the WebView and one at
                    // paramCount + 1 for a callback.
                    objectParams = new Object[paramCount + 2];
                    classParams = new Class[paramCount + 2];

                    for (int i = 0; i < paramCount; i++) {
                        String type = argsType.optString(i);
                        if ("string".equals(type)) {
                            classParams[i + 1] = String.class;
                            objectParams[i + 1] = args.getString(i);
                        } else if ("int".equals(type)) {
                            classParams[i + 1] = int.class;
                            objectParams[i + 1] = args.getInt(i);
                        } else if ("long".equals(type)) {
                            classParams[i + 1] = long.class;
                            objectParams[i + 1] = Long.valueOf(args.getString(i));
                        } else if ("double".equals(type)) {
                            classParams[i + 1] = double.class;
                            objectParams[i + 1] = args.getDouble(i);
                        } else if ("boolean".equals(type)) {
                            classParams[i + 1] = boolean.class;
                            objectParams[i + 1] = args.getBoolean(i);
                        } else if ("JSONObject".equals(type)) {
                            classParams[i + 1] = JSONObject.class;
                            objectParams[i + 1] = args.getJSONObject(i);
                        } else if ("function".equals(type)) {
                            classParams[i + 1] = JsCallback.class;
                            objectParams[i + 1] = new JsCallback(view, "WebApiCore", args.getInt(i));
                        }
                    }
                } else {
                    objectParams = new Object[2];
                    classParams = new Class[2];
                }
                objectParams[0] = view;
                classParams[0] = WebView.class;
            }

            // Both writes hit index paramCount + 1, because the type is stored before the
            // increment and the value after it. Example: with 2 args, the callback goes to index
            // 3.
            if(callback!=null){
                classParams[paramCount + 1] = JsCallback.class;
                paramCount++;
                objectParams[paramCount] = callback;
            }

            Method bridgeMethod = bridgeClass.getDeclaredMethod(funcName, classParams);
            ret = bridgeMethod.invoke(null, objectParams);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.logError("invoke client method error:" + e.getMessage());
        }
        return ret;
    }
}
