package com.mellevex.unitygame;

import android.app.Activity;
import android.os.Bundle;

/**
 * The game's activity. In the game Unity's player runs in it (not part of this project); here it
 * is a plain Activity that hands the running instance to the plug-in helpers.
 */
public class MainActivity extends Activity {
    private static MainActivity sContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    public static MainActivity getContext() {
        return sContext;
    }
}
