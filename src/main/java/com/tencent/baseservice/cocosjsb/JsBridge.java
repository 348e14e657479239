/*
 * Static dispatcher between the Cocos JS engine and JsApi objects registered by namespace. The two
 * private entry points take a name such as "user.login" and a string parameter, split the name,
 * find the JsApi and its reflected method, and invoke it. onJsSyncCall returns a JSON string at
 * once, while onJsAsyncCall hands the method a callback bound to a callback id that later
 * evaluates script on the GL thread. Error cases are reported with the same
 * code/message/version/data JSON, and no async result or notification reaches script until
 * setCocosActivity has supplied an activity.
 */
package com.tencent.baseservice.cocosjsb;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.JavascriptInterface;

import com.google.gson.JsonObject;
import com.tencent.baseservice.cocosjsb.log.Logger;
import com.tencent.baseservice.cocosjsb.util.EnvironmentUtil;
import com.tencent.baseservice.cocosjsb.util.JsBridgeError;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class JsBridge {

    public static final String JSB_VERSION = "1.0.0";

    private static final String LOG_TAG = "jsBridge";

    private static Cocos2dxActivity cocos2dxActivity;

    private static Context applicationContext;

    /**
     * Shared registry keyed by namespace; registering a second object under the same namespace
     * replaces the first without calling its onDestroy.
     */
    private static ConcurrentHashMap<String, JsApi> jsApiHashMap = new ConcurrentHashMap<>();

    /**
     * Stores the context and passes it on to Logger and EnvironmentUtil.
     */
    public static void init(Context context){
        applicationContext = context;
        Logger.setContext(context);
        EnvironmentUtil.setContext(context);
    }

    public static Context getApplicationContext(){
        return applicationContext;
    }

    public static void setCocosActivity(Cocos2dxActivity activity){
        cocos2dxActivity = activity;
    }

    public static Cocos2dxActivity getCocos2dxActivity(){
        return cocos2dxActivity;
    }

    /**
     * Checks run in order: parse the name, find the namespace, find the method, check the
     * annotation. Each failure sends its own error code to callbackId and stops. For "user.login"
     * the target is login(String, JsCallback) on the object registered as "user".
     */
    private static void onJsAsyncCall(String callbackId, String fullMethodName, String params){
        JsApiMethod jsApiMethod = JsApiMethod.parse(fullMethodName);
        Logger.d(LOG_TAG,"onJsAsyncCall," + "callbackId:" + callbackId +
                ",fullMethodName:" + fullMethodName + ",params:" + params);
        if(jsApiMethod == null){
            Logger.e(LOG_TAG,fullMethodName + " methodName is illegal");
            callbackToJs(callbackId, JsBridgeError.ERROR_CODE_JS_API_METHOD_NAME_ILLEGAL,
                    JsBridgeError.ERROR_MESSAGE_JS_API_METHOD_NAME_ILLEGAL, null);
            return;
        }
        JsApi jsApi = getJsApi(jsApiMethod);
        if(jsApi == null){
            Logger.e(LOG_TAG, fullMethodName + " jsApi is null");
            callbackToJs(callbackId, JsBridgeError.ERROR_CODE_JS_API_NAMESPACE_NOT_FOUND,
                    JsBridgeError.ERROR_MESSAGE_JS_API_NAMESPACE_NOT_FOUND, null);
            return;
        }
        Method method = jsApi.getMethod(jsApiMethod.methodName, false);
        if(method == null){
            Logger.e(LOG_TAG,fullMethodName + " method not found");
            callbackToJs(callbackId, JsBridgeError.ERROR_CODE_JS_API_METHOD_NOT_FOUND,
                    JsBridgeError.ERROR_MESSAGE_JS_API_METHOD_NOT_FOUND, null);
            return;
        }
        // On API 17 and above, a method without @JavascriptInterface is refused; below that level
        // the check is skipped.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && !method.isAnnotationPresent(JavascriptInterface.class)){
            callbackToJs(callbackId,
                    JsBridgeError.ERROR_CODE_METHOD_DO_NOT_HAVE_JAVASCRIPT_ANNOTATION,
                    JsBridgeError.ERROR_MESSAGE_METHOD_DO_NOT_HAVE_JAVASCRIPT_ANNOTATION,
                    null);
            return;
        }
        try {
            // On success nothing is sent here; the target must call the callback itself.
            // Reflection failures, and exceptions thrown by the target, become
            // EXCEPTION_IN_NATIVE.
            method.invoke(jsApi, params, new JsCallBackImpl(callbackId));
        }catch (Exception e){
            Logger.e(LOG_TAG, fullMethodName + " exception occurred when execute native method");
            callbackToJs(callbackId, JsBridgeError.ERROR_CODE_EXCEPTION_IN_NATIVE,
                    JsBridgeError.ERROR_MESSAGE_EXCEPTION_IN_NATIVE, null);
        }
    }

    /**
     * Same checks as the async path, but each error is returned as a JSON string instead of being
     * evaluated in script.
     */
    private static String onJsSyncCall(String fullMethodName, String params){
        JsApiMethod jsApiMethod = JsApiMethod.parse(fullMethodName);
        Logger.d(LOG_TAG,"onJsSyncCall," +
                "fullMethodName:" + fullMethodName + ",params:" + params);
        if(jsApiMethod == null){
            Logger.e(LOG_TAG,fullMethodName + " methodName is illegal");
            return buildSyncRsp(JsBridgeError.ERROR_CODE_JS_API_METHOD_NAME_ILLEGAL,
                    JsBridgeError.ERROR_MESSAGE_JS_API_METHOD_NAME_ILLEGAL, null).toString();
        }
        JsApi jsApi = getJsApi(jsApiMethod);
        if(jsApi == null){
            Logger.e(LOG_TAG, fullMethodName + " jsApi is null");
            return buildSyncRsp(JsBridgeError.ERROR_CODE_JS_API_NAMESPACE_NOT_FOUND,
                    JsBridgeError.ERROR_MESSAGE_JS_API_NAMESPACE_NOT_FOUND, null).toString();
        }
        Method method = jsApi.getMethod(jsApiMethod.methodName,true);
        if(method == null){
            Logger.e(LOG_TAG, fullMethodName + " method not found");
            return buildSyncRsp(JsBridgeError.ERROR_CODE_JS_API_METHOD_NOT_FOUND,
                    JsBridgeError.ERROR_MESSAGE_JS_API_METHOD_NOT_FOUND, null).toString();
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && !method.isAnnotationPresent(JavascriptInterface.class)){
            return buildSyncRsp(JsBridgeError.ERROR_CODE_METHOD_DO_NOT_HAVE_JAVASCRIPT_ANNOTATION,
                    JsBridgeError.ERROR_MESSAGE_METHOD_DO_NOT_HAVE_JAVASCRIPT_ANNOTATION,
                    null).toString();
        }
        try{
            // The target's String is returned unchanged, not wrapped by buildSyncRsp. A void
            // method yields null, and a non-String return fails the cast and lands in the catch as
            // EXCEPTION_IN_NATIVE.
            String rsp = (String) method.invoke(jsApi, params);
            Logger.d(LOG_TAG, fullMethodName + " sync response:" + rsp);
            return rsp;
        }catch (Exception e){
            Logger.e(LOG_TAG, fullMethodName + " exception occurred when execute native method");
            return buildSyncRsp(JsBridgeError.ERROR_CODE_EXCEPTION_IN_NATIVE,
                    JsBridgeError.ERROR_MESSAGE_EXCEPTION_IN_NATIVE, null).toString();
        }
    }

    /**
     * 向JS通知事件
     */
    public static void notifyToJS(final String eventName, final JsonObject data){
        // With no activity the event is only logged and dropped.
        if(cocos2dxActivity == null){
            Logger.e(LOG_TAG, "cocos2dxActivity is null!");
            return;
        }
        // The evaluation is posted to the GL thread, where the Cocos JS engine runs.
        cocos2dxActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                JsonObject event = new JsonObject();
                event.addProperty("version",JSB_VERSION);
                event.addProperty("eventName", eventName);
                event.add("data", data);
                // The window.jsbridge guard keeps the evaluation from throwing in script when the
                // script side has not set up jsbridge. The payload is {version, eventName, data}.
                String jsCode = "window.jsbridge && window.jsbridge.onNativeNotify(" + event.toString() + ")";
                Logger.d(LOG_TAG, "start eval:" + jsCode);
                Cocos2dxJavascriptJavaBridge.evalString(jsCode);
            }
        });
    }

    /**
     * java层异步回调
     */
    private static void callbackToJs(final String callbackId,
                                     final int code,
                                     final String message,
                                     final JsonObject rspData){
        // With no activity the response is logged and lost, so the script side never hears back
        // for this callbackId.
        if(cocos2dxActivity == null){
            Logger.e(LOG_TAG, "cocos2dxActivity is null!");
            return;
        }
        cocos2dxActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // The callbackId in the payload lets the script side match this response to its
                // pending call.
                String rsp = buildAsyncRsp(callbackId, code, message, rspData).toString();
                Log.d(LOG_TAG, "async response:" + rsp);
                String javascriptCode = "window.jsbridge && window.jsbridge.onNativeCallback(" + rsp + ")";
                Logger.d(LOG_TAG,"start eval:" + javascriptCode);
                Cocos2dxJavascriptJavaBridge.evalString(javascriptCode);
            }
        });
    }

    public static JsonObject buildAsyncRsp(String callbackId, int code, String message, JsonObject data){
        // Builds on the sync shape, so async responses carry code, message, version and data plus
        // callbackId.
        JsonObject rspJson = buildSyncRsp(code, message, data);
        rspJson.addProperty("callbackId", callbackId);
        return rspJson;
    }

    public static JsonObject buildSyncRsp(int code, String message, JsonObject data){
        JsonObject rspJson = new JsonObject();
        rspJson.addProperty("code", code);
        rspJson.addProperty("message", message);
        rspJson.addProperty("version", JSB_VERSION);
        // Gson stores a null data argument as a JSON null member.
        rspJson.add("data", data);
        return rspJson;
    }


    private static JsApi getJsApi(JsApiMethod jsApiMethod){
        // A name with no dot has namespace "", so it resolves only if some JsApi was registered
        // with an empty namespace.
        return jsApiHashMap.get(jsApiMethod.namespace);
    }

    public static void registerJsApi(JsApi jsApi){
        jsApiHashMap.put(jsApi.getNamespace(), jsApi);
    }

    /**
     * Removal is by namespace, so it removes whichever object currently holds that namespace,
     * after clearing this object's method cache.
     */
    public static void unregisterJsApi(JsApi jsApi) {
        jsApi.onDestroy();
        jsApiHashMap.remove(jsApi.getNamespace());
    }

    /**
     * Every registered object gets onDestroy before the map is emptied.
     */
    public static void unregisterAllJsApi() {
        Collection<JsApi> values = jsApiHashMap.values();
        for (JsApi value : values) {
            value.onDestroy();
        }
        jsApiHashMap.clear();
    }

    public static class JsApiMethod{

        public String namespace;

        public String methodName;

        @Override
        public String toString() {
            return "JsApiMethod{" +
                    "namespace='" + namespace + '\'' +
                    ", subMethodName='" + methodName + '\'' +
                    '}';
        }

        /**
         * Splits at the last dot: "a.b.c" gives namespace "a.b" and method "c"; "ping" gives
         * namespace "" and method "ping"; null or empty gives null. "a." gives an empty method
         * name, which the later lookup will not find.
         */
        public static JsApiMethod parse(String fullMethodName){
            if(TextUtils.isEmpty(fullMethodName)){
                return null;
            }
            JsApiMethod jsApiMethod = new JsApiMethod();
            if(fullMethodName.contains(".")){
                int index = fullMethodName.lastIndexOf(".");
                jsApiMethod.namespace = fullMethodName.substring(0,index);
                jsApiMethod.methodName = fullMethodName.substring(index + 1);
            }else{
                jsApiMethod.namespace = "";
                jsApiMethod.methodName = fullMethodName;
            }
            return jsApiMethod;
        }
    }

    public interface JsCallback{
        void callback(int code, String message, JsonObject data);
    }

    /**
     * Binds the callback id so JsApi code can answer without knowing it; each callback call
     * evaluates one more response in script, and nothing stops repeated calls.
     */
    private static class JsCallBackImpl implements JsCallback{

        private String callbackId;

        public JsCallBackImpl(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public void callback(int code, String message, JsonObject data) {
            callbackToJs(callbackId,code,message,data);
        }
    }
}
