/*
 * Base class for a Java object that script code reaches under the namespace it returns from
 * getNamespace. getMethod finds a public method by name through reflection and caches it per name
 * and call mode, onDestroy empties that cache, and async methods report results through
 * callbackSuccess.
 */
package com.tencent.baseservice.cocosjsb;

import com.google.gson.JsonObject;
import com.tencent.baseservice.cocosjsb.util.JsBridgeError;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * JsBridge的基类
 */
public abstract class JsApi {
    // 在jsBridge注入module时，命名空间
    public abstract String getNamespace();

    /**
     * Keys are the method name plus "_true" or "_false", so "login" resolves separately as a sync
     * and an async method.
     */
    private HashMap<String,Method> methodCacheMap = new HashMap<>();

    /**
     * 反射获取java层方法，并缓存方法对象
     * @param methodName 方法名称
     * @param isSyncCall 是否为同步调用
     * @return 找不到方法时返回null
     */
    public Method getMethod(String methodName, boolean isSyncCall){

        String methodKey = methodName + "_" + isSyncCall;
        Method method = methodCacheMap.get(methodKey);
        if(method != null){
            return method;
        }else{
            try {
                if(isSyncCall){
                    // Sync targets take one String, async targets take a String and a JsCallback,
                    // and Class.getMethod only finds public ones, inherited included.
                    method = getClass().getMethod(methodName, String.class);
                }else{
                    method = getClass().getMethod(methodName, String.class, JsBridge.JsCallback.class);
                }
                methodCacheMap.put(methodKey,method);
                return method;
            }catch (Exception e){
                // Failed lookups are not cached, so they are retried on every call and return
                // null.
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     *  bridge销毁时清空缓存的方法对象
     */
    public void onDestroy(){
        methodCacheMap.clear();

    }

    /**
     * 异步调用成功统一回调的方法
     */
    protected void callbackSuccess(JsBridge.JsCallback callback, JsonObject data){
        // Sends the shared success code and message along with the caller's data.
        callback.callback(JsBridgeError.SUCCESS, JsBridgeError.SUCCESS_MESSAGE, data);
    }


}
