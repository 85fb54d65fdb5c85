/*
 * Application class for the UC channel that adds no behaviour, passing both hooks to
 * BaseApplication.
 */
package com.mellevex.east2westsdk;

import android.app.Application;
import android.content.Context;

public class ApplicationUC extends BaseApplication {
    
	@Override
	public void attachBaseContext(Context base) {          
		super.attachBaseContext(base);
    }
	
    @Override
	public void Initialise(Application application ) {
		super.Initialise(application);
    }

}
