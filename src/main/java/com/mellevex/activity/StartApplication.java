/*
 * Forwards the application lifecycle to the WrapperApp singleton. Android calls attachBaseContext
 * before onCreate, so WrapperApp receives the base context first and is initialised with the
 * application afterwards.
 */
package com.mellevex.activity;

import android.app.Application;
import android.content.Context;

import com.mellevex.east2westsdk.WrapperApp;

public class StartApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        WrapperApp.getInstance().Initialise(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        WrapperApp.getInstance().attachBaseContext(base);
    }
}
