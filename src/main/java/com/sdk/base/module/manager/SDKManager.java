/*
 * Keeps process-wide static settings for an SDK: the context, app key, channel and flags. Each
 * init overload stores its arguments in these fields first, then hands the context, channel and
 * key on to other SDK classes.
 */
package com.sdk.base.module.manager;

import android.content.Context;

import androidx.annotation.Keep;

import f.e.a.b.d.f_2;
import f.e.a.c.a.a;

public abstract class SDKManager {

  private static String appKey = "";
  private static String channel = "";
  private static String userId;
  /**
   * Holds whatever Context init received, not converted to the application context.
   */
  protected static Context appContext;
  private static boolean enabled = true;
  /**
   * Starts true and init never changes it, so only setInitialized can make isInitialized return
   * false.
   */
  private static boolean initialized = true;
  private static boolean debugEnabled = true;

  public static Context getAppContext(){
    return appContext;
  }

  public static String getAppKey(){
    return appKey;
  }


  public static String getChannel(){
    return channel;
  }

  public static String getUserId() {
    return userId;
  }

  public static boolean isEnabled() {
    return enabled;
  }

  public static boolean isDebugEnabled(){
    return debugEnabled;
  }

  public static void setPrintLog(boolean isDebug){
    f_2.d = isDebug;
  }

  public static void setChannel(String channel){
    SDKManager.channel = channel;
  }

  public static void setInitialized(boolean initialized) {
    SDKManager.initialized = initialized;
  }

  @Keep
  public static void setDebug(boolean isDebug){
      f_2.b = isDebug;
  }

  @Keep
  public static void init(Context context,String appKey){
    SDKManager.appContext = context;
    SDKManager.appKey = appKey;
    a manager = a.a(context);
    com.sdk.base.framework.f.a.a.c();
    // The two-argument init passes a null channel and leaves the stored channel untouched.
    manager.b(null,appKey);
  }

  @Keep
  public static void init(Context context,String channel,String appKey){
    SDKManager.appContext = context;
    SDKManager.appKey = appKey;
    SDKManager.channel = channel;
    a manager = a.a(context);
    com.sdk.base.framework.f.a.a.c();
    manager.b(channel,appKey);
  }


  public static boolean isInitialized() {
    return initialized;
  }
}
