package com.lorvevan.youhui;

import android.content.Intent;
import android.os.Bundle;

import f.c.m.j;
import f.g.a.c_2;

public class MainActivity extends j {

  @Override
  protected String D() {
    return "fanliAPP";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      // This call runs before super.onCreate, ahead of anything the superclass sets up.
      org.devio.rn.splashscreen.c_2.f(this, true);
      super.onCreate(savedInstanceState);
      Intent x=getIntent();
      x.getAction();
      x.getData();
  }
  //第三方统计（友盟）

  @Override
  public void onPause() {
    super.onPause();
    // Paired with c_2.i in onResume. Both run after the superclass callback.
    c_2.e(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    c_2.i(this);
  }


}
