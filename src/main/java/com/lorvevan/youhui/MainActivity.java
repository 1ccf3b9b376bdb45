/*
 * Hosts the React Native root component named fanliAPP, shows a splash screen before the activity
 * is created, and reports pause and resume to Umeng analytics.
 */
package com.lorvevan.youhui;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends ReactActivity {

  @Override
  protected String getMainComponentName() {
    // Must match the name the JavaScript bundle registers its root component under.
    return "fanliAPP";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      org.devio.rn.splashscreen.SplashScreen.show(this, true);
      super.onCreate(savedInstanceState);
      Intent intent=getIntent();
      intent.getAction();
      intent.getData();
  }
  //第三方统计（友盟）

  @Override
  public void onPause() {
    super.onPause();
    // Paired with MobclickAgent.onResume in onResume. Both run after the superclass callback.
    MobclickAgent.onPause(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }


}
