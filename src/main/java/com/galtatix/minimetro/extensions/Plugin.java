/*
 * Keeps the Activity passed in at startup in a static singleton so the other extension classes can
 * reach its application context, the activity itself and its focused view. initialize must run
 * first; until then instance() returns null.
 */
package com.galtatix.minimetro.extensions;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class Plugin
{
    public static void initialize(Activity unityActivity)
    {
        instance = new Plugin(unityActivity);
    }

    private Plugin(Activity activity)
    {
        m_activity = activity;
    }

    public Activity activity() { return m_activity; }
    public Context context() { return m_activity.getApplicationContext(); }
    public View view() { return m_activity.getCurrentFocus(); }

    public static Plugin instance() { return instance; }

    private Activity m_activity;
    private static Plugin instance;
}
