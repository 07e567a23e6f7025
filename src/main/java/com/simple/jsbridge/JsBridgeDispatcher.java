/*
 * Routes uri strings from page scripts to methods of registered JavaBridge objects. registerBridge
 * scans a bridge's class once per name for public methods taking a JSONObject and a JsCallback,
 * and stores them by method name. callJavaMethod parses the uri and looks up the method by host
 * and path. It then invokes that method on the given bridge with the query parsed as JSON and a
 * JsCallback carrying the port as its id. The map is static, so a registered name keeps its method
 * table for the life of the process.
 */
package com.simple.jsbridge;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class JsBridgeDispatcher {
    /**
     * Maps a bridge name to a HashMap from method name to Method, and is filled only by
     * registerBridge.
     */
    private static final Map bridgeMethods = new HashMap();

    /**
     * @param bridge js bridge
     * @param uri    protocol: NDB://bridgename:callbackport/methodname/?{json params}
     *               the whole query is parsed as the json params;
     *               the port is used as the callback id for the js side
     * @return always null
     */
    public static String callJavaMethod(JavaBridge bridge, String uri) {
        String bridgename = "";
        String methodname = "";
        String paramsString = "{}";
        String callbackPort = "";
        // Only the prefixes NDB and ndb are accepted. Any other uri leaves the name empty, so the
        // lookup below finds nothing, because registerBridge refuses empty names.
        if (!TextUtils.isEmpty(uri) && (uri.startsWith("NDB") || uri.startsWith("ndb"))) {
            Uri bridgeUri = Uri.parse(uri);
            bridgename = bridgeUri.getHost();
            String query = bridgeUri.getQuery();
            if (!TextUtils.isEmpty(query)) {
                paramsString = query;
            }
            // getPort returns -1 when the uri has no port, so such a uri gives "-1", which
            // isPortValid accepts.
            callbackPort = "" + bridgeUri.getPort();
            String path = bridgeUri.getPath();
            if (!TextUtils.isEmpty(path)) {
                // Every slash is removed, so /share/ gives share and /a/b gives ab.
                methodname = path.replace("/", "");
            }
        } else {
            Log.e("", "### wrong JSBridge protocol : " + uri);
        }
        Log.e("", "### callJavaMethod uri : " + uri);
        if (bridgeMethods.containsKey(bridgename)) {
            HashMap methods = (HashMap) bridgeMethods.get(bridgename);
            if (methods != null && methods.size() != 0) {
                if (methods.containsKey(methodname)) {
                    Method m = (Method) methods.get(methodname);
                    if (m != null && bridge != null) {
                        try {
                            // A query that is not valid JSON throws here and is caught below, so
                            // the method is not called.
                            JSONObject params = new JSONObject(paramsString);
                            JsCallback callback = null;
                            if (isPortValid(callbackPort)) {
                                callback = new JsCallback(bridge.getWebView(), callbackPort);
                            }

                            // Arguments go in this fixed order. An exception thrown inside the
                            // method arrives wrapped in the reflective call's exception and is
                            // only printed.
                            m.invoke(bridge, new Object[]{params, callback});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            Log.e("", "### callJavaMethod not found bridge : " + bridgename);
        }

        return null;
    }

    // Collects the public methods taking (JSONObject, JsCallback) that js may call
    private static HashMap findJsMethods(Class<?> clazz) {
        HashMap methods = new HashMap();
        // getMethods also returns public methods inherited from superclasses, so handlers declared
        // on a base bridge class are found too.
        Method[] declaredMethods = clazz.getMethods();
        int count = declaredMethods.length;

        for (int i = 0; i < count; ++i) {
            Method m = declaredMethods[i];
            // The modifiers must equal PUBLIC exactly, so a public method that is also static,
            // final or synchronized is left out.
            if (m.getModifiers() == Modifier.PUBLIC) {
                String methodname = m.getName();
                if (methodname != null) {
                    Class[] paramsTypes = m.getParameterTypes();
                    if (paramsTypes != null && paramsTypes.length == 2 && paramsTypes[0] == JSONObject.class && paramsTypes[1] == JsCallback.class) {
                        // Overloads share one key, so if two matching methods have the same name,
                        // the one later in getMethods order wins.
                        methods.put(methodname, m);
                    }
                }
            }
        }

        return methods;
    }

    public static void registerBridge(String bridgename, JavaBridge bridge) {
        // A name that is already present is not scanned again. A second bridge registered under
        // the same name reuses the first class's table, while calls still go to whichever bridge
        // object the prompt came from.
        if (!TextUtils.isEmpty(bridgename) && !bridgeMethods.containsKey(bridgename) && bridge != null) {
            try {
                Log.e("", "### register class : " + bridge.getClass().getName());
                bridgeMethods.put(bridgename, findJsMethods(bridge.getClass()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isPortValid(String callbackPort) {
        // Rejects an empty id and the text null in any letter case.
        return !TextUtils.isEmpty(callbackPort) && !"null".equalsIgnoreCase(callbackPort);
    }
}
