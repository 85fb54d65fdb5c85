package com.mellevex.east2westsdk;

import android.app.Application;
import android.content.Context;

/**
 * Base class for each store's application hooks; the versions here only log.
 */
public class BaseApplication {
    public void attachBaseContext(Context base) {
        Logger.LOGI(getClass().getSimpleName() + "[attachBaseContext]");
    }

    public void Initialise(Application application) {
        Logger.LOGI(getClass().getSimpleName() + "[Initialise]");
    }
}
