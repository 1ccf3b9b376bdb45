package com.lorvevan.youhui;

import android.app.Application;

import cn.jiguang.plugins.push.JPushPackage;

import com.facebook.soloader.SoLoader;
import com.reactnativecommunity.asyncstorage.AsyncStoragePackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;

import f.c.m.b0.b_2;
import f.c.m.m;
import f.c.m.q;
import f.c.m.r;

import java.util.Arrays;
import java.util.List;

import org.devio.rn.splashscreen.SplashScreenReactPackage;

public class MainApplication extends Application implements m {

  /**
   * There is one host per Application instance, and a() always returns this same object.
   */
  private final q mReactNativeHost =
      new q(this) {
        @Override
        public boolean k() {
          return false;
        }

        @Override
        protected List<r> g() {
          // Every call builds fresh package instances. Arrays.asList returns a fixed-size list, so
          // nothing can be added to it later.
          return Arrays.<r>asList(
                  new b_2(),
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
        protected String e() {
          return "index";
        }
      };

  @Override
  public q a() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // SoLoader must be initialised before any native library is loaded through it, so it comes
    // first after super.onCreate.
    SoLoader.init(this, false);
    f.g.b.a.d(this, "YOUR_UMENG_APP_KEY", "Umeng", 1, null);//友盟统计
    f.g.a.c_2.j(false);
  }
}
