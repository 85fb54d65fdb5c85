/*
 * Calls the Unity plug-in helpers as the game's Unity scripts do, under Robolectric. It does
 * Unity's part and no more: it starts the game's activity with a focused player view, and the
 * device around it (a vibrator, two locales, an app that takes shared files).
 * mvn -q test -Dtest=UnityExample
 */
package com.mellevex.examples;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.os.Vibrator;
import android.view.View;

import com.galtatix.minimetro.extensions.Plugin;
import com.mellevex.unitygame.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This player view reports haptic calls instead of acting on them. It prints the constant
        // and returns true, so helpers that give feedback through the focused view show up in the
        // output.
        View player = new View(activity) {
            @Override
            public boolean performHapticFeedback(int feedbackConstant, int flags) {
                System.out.println("  player view haptic feedback " + feedbackConstant);
                return true;
            }
        };
        activity.setContentView(player);
        // Focus is set by hand so that helpers looking for the current focus find the player view.
        shadowOf(activity).setCurrentFocus(player);
        // The locale list zh-CN, en-GB is put on both the activity's and the application's
        // Resources, whichever one a helper reads.
        for (Resources resources : new Resources[]{activity.getResources(), activity.getApplicationContext().getResources()}) {
            Configuration configuration = resources.getConfiguration();
            configuration.setLocales(LocaleList.forLanguageTags("zh-CN,en-GB"));
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        ComponentName mail = new ComponentName("com.example.mail", "com.example.mail.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "*/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(mail);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(mail, filter);
        // The shadow of the vibrator service; it is read after each feedback call to see what was
        // played.
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));

        // The plug-in is initialised with the activity before any helper is created.
        Plugin.initialize(activity);
        // The feedback calls run twice, once with amplitude control and once without, to show both
        // paths.
        for (boolean amplitudeControl : new boolean[]{true, false}) {
            // Clears the vibrations recorded so far, so each round prints only its own.
            ShadowVibrator.reset();
            vibrator.setHasAmplitudeControl(amplitudeControl);
            System.out.println("== haptics, amplitude control " + amplitudeControl);
            com.mellevex.tool.HapticEngine tool = new com.mellevex.tool.HapticEngine();
            com.galtatix.minimetro.extensions.HapticEngine extension = new com.galtatix.minimetro.extensions.HapticEngine();
            tool.performLightFeedback();
            // getMilliseconds shows a one-shot vibration, and getPattern a pattern one.
            System.out.println("  tool light: vibrated " + vibrator.getMilliseconds() + " ms");
            tool.performPositiveFeedback();
            System.out.println("  tool positive: pattern " + Arrays.toString(vibrator.getPattern()));
            extension.performNegativeFeedback();
            System.out.println("  extension negative: pattern " + Arrays.toString(vibrator.getPattern()));
        }

        System.out.println("== locales");
        com.mellevex.tool.Locale toolLocale = new com.mellevex.tool.Locale();
        com.galtatix.minimetro.extensions.Locale extensionLocale = new com.galtatix.minimetro.extensions.Locale();
        // Goes up to the tool's locale count and prints both classes' answers for each index side
        // by side.
        for (int i = 0; i < toolLocale.getLocaleCount(); i++) {
            System.out.println("  " + i + ": " + toolLocale.getLocale(i) + " / " + extensionLocale.getLocale(i));
        }

        System.out.println("== share");
        com.mellevex.tool.ShareTool toolShare = new com.mellevex.tool.ShareTool();
        com.galtatix.minimetro.extensions.ShareTool extensionShare = new com.galtatix.minimetro.extensions.ShareTool();
        System.out.println("  photo " + toolShare.getPhotoPath() + ", movie " + extensionShare.getMoviePath());
        // Writes one byte to each path, so the files exist before they are shared.
        Files.write(new File(toolShare.getPhotoPath()).toPath(), new byte[]{1});
        Files.write(new File(extensionShare.getMoviePath()).toPath(), new byte[]{1});
        toolShare.shareFile(toolShare.getPhotoPath(), "image/png", "Share photo");
        extensionShare.shareFile(extensionShare.getMoviePath(), "image/gif", "Share movie");
        // Takes every started activity in turn. Each one is read as a chooser that carries its
        // send intent in EXTRA_INTENT.
        for (Intent chooser; (chooser = shadowOf(activity).getNextStartedActivity()) != null; ) {
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // Prints the chooser's action and title, then the send intent's MIME type and stream
            // URI.
            System.out.println("  " + chooser.getAction() + " \"" + chooser.getStringExtra(Intent.EXTRA_TITLE) + "\": "
                    + send.getType() + " " + send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }
}
