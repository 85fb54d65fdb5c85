package com.mellevex.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.mellevex.minimetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Test
    public void startShowsNotifications() throws Exception {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        TextView tv = activity.findViewById(R.id.tv_main);
        for (int i = 0; i < 100 && !tv.getText().toString().contains("onGameItemPackage"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        System.out.println(tv.getText());
        assertTrue(tv.getText().toString().contains("[ads is true]"));
    }
}
