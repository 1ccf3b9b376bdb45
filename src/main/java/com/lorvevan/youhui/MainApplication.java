/*
 * Configures the app-wide React Native host with its list of native packages, the index entry
 * module and developer support turned off. On process start it loads native libraries and sets up
 * Umeng analytics before any activity runs. getReactNativeHost hands that single host to the React
 * activity.
 */
package com.lorvevan.youhui;

import android.app.Application;

import cn.jiguang.plugins.push.JPushPackage;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;

import java.util.Arrays;
import java.util.List;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

public class MainApplication extends Application implements ReactApplication {

  /**
   * There is one host per Application instance, and getReactNativeHost() always returns this same object.
   */
  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          // With false the app runs its bundled JavaScript rather than loading it from a
          // development server.
          return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
          // Each package exposes its native modules to JavaScript; a module not listed here is
          // unreachable from the bundle.
          return Arrays.<ReactPackage>asList(
                  new MainReactPackage(),
                  new RNGestureHandlerPackage(),
                  new JPushPackage(),
                  new com.BV.LinearGradient.LinearGradientPackage(),
                  new com.learnium.RNDeviceInfo.RNDeviceInfo(),
                  new com.selvevik.react_native_get_channel.GetChannelPackage(),
                  new SplashScreenReactPackage(),
                  new com.reactnativecommunity.webview.RNCWebViewPackage(),
                  new com.RNFetchBlob.RNFetchBlobPackage(),
                  new com.example.umenganaticlys.UmengAnalyticsPackage(),
                  new com.reactnativecommunity.clipboard.ClipboardPackage(),
                  new AsyncStoragePackage(),
                  new cn.jiguang.plugins.verification.JVerificationPackage()

          );
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Must run before React Native loads its native libraries; false means no native exopackage.
    SoLoader.init(this, false);
    // Arguments after the key are the channel name, device type 1 and no push secret.
    com.umeng.commonsdk.UMConfigure.init(this, "YOUR_UMENG_APP_KEY", "Umeng", 1, null);//友盟统计
    com.umeng.analytics.MobclickAgent.j(false);
  }
}
