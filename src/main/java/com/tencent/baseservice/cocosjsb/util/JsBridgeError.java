/*
 * Error codes for bridge calls, each paired with a message string: -25000 to -25003 for namespace
 * and method lookup and checks, -26000 for an exception raised inside the native method, and 0 for
 * success.
 */
package com.tencent.baseservice.cocosjsb.util;

/**
 * jsbridge的错误码
 */
public class JsBridgeError {

    /**
     * Each code pairs with the ERROR_MESSAGE constant that has the same suffix, so a new case
     * needs both.
     */
    public static final int ERROR_CODE_JS_API_NAMESPACE_NOT_FOUND = -25000;

    public static final String ERROR_MESSAGE_JS_API_NAMESPACE_NOT_FOUND = "namespace not found";


    public static final int ERROR_CODE_JS_API_METHOD_NOT_FOUND = -25001;

    public static final String ERROR_MESSAGE_JS_API_METHOD_NOT_FOUND = "method not found";


    public static final int ERROR_CODE_JS_API_METHOD_NAME_ILLEGAL = -25002;

    public static final String ERROR_MESSAGE_JS_API_METHOD_NAME_ILLEGAL = "methodName illegal";

    /**
     * 方法没有javascript注解
     */
    public static final int ERROR_CODE_METHOD_DO_NOT_HAVE_JAVASCRIPT_ANNOTATION = -25003;

    /**
     * 方法没有javascript注解
     */
    public static final String ERROR_MESSAGE_METHOD_DO_NOT_HAVE_JAVASCRIPT_ANNOTATION = "method do not have javascript annotation,please check native code";

    /**
     * 这个是本地方法,内部发出来的异常
     */
    public static final int ERROR_CODE_EXCEPTION_IN_NATIVE = -26000;

    /**
     * 这个是本地方法,内部发出来的异常
     */
    public static final String ERROR_MESSAGE_EXCEPTION_IN_NATIVE = "exception in native,please check native code";


    /**
     * 执行成功
     */
    public static final int SUCCESS = 0;

    public static final String SUCCESS_MESSAGE = "success";
}
