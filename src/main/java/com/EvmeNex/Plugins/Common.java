/*
 * Holds process-wide settings and the value last returned from the web page, which the plugin
 * classes share as static fields.
 */
package com.EvmeNex.Plugins;

public class Common {
    public static final int    RequestCode     = 1000;//请求码

    public static boolean      ENABLE_LOG            = true;//开启Log
    public static        int    RESULT_CODE           = 1000;//返回码
    public static        String CALLBACK_PARAM_NAME    = "call_java";//回调参数名
    public static        String tempDataString        = "";//参数值

}
