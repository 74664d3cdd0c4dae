/*
 * Application subclass that installs MultiDex as soon as the base context is attached, then starts
 * analytics when the application is created.
 */
package com.nornemex.farmmanager;

import android.app.Application;
import android.content.Context;

import unnamed.Analytics;
import androidx.multidex.MultiDex;


public class FarmManagerApp extends Application {

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    MultiDex.install(this);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Analytics.init(this);
  }


}
