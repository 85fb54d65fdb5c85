/*
 * Tests the HapticEngine, Locale and ShareTool helpers of this package and their twins in the
 * extensions package, running each pair side by side and expecting the same behaviour. Setup
 * builds MainActivity, which records itself as the static context. It then puts in a focused view
 * that logs haptic feedback constants and initialises the extensions Plugin with the activity.
 */
package com.mellevex.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.LocaleList;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.galtatix.minimetro.extensions.Plugin;
import com.mellevex.unitygame.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The Unity helpers of both packages, Unity's part done here. */
@RunWith(RobolectricTestRunner.class)
public class UnityHelpersTest {
    private MainActivity activity;
    private final List<Integer> feedbacks = new ArrayList<>();

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Overrides performHapticFeedback to record each constant and report it handled, so the
        // path without a vibrator can be checked.
        View player = new View(activity) {
            @Override
            public boolean performHapticFeedback(int feedbackConstant, int flags) {
                feedbacks.add(feedbackConstant);
                return true;
            }
        };
        activity.setContentView(player);
        // Focus is set by hand, so the helpers find this view as the current focus.
        shadowOf(activity).setCurrentFocus(player);
        Plugin.initialize(activity);
    }

    /**
     * Sets whether the vibrator reports amplitude control, which decides between vibrating and
     * view feedback.
     */
    private ShadowVibrator vibrator(boolean amplitudeControl) {
        ShadowVibrator vibrator = shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE));
        vibrator.setHasAmplitudeControl(amplitudeControl);
        return vibrator;
    }

    @Test
    public void hapticsVibrateWithAmplitudeControlElseTheFocusedViewFeedsBack() {
        ShadowVibrator vibrator = vibrator(true);
        new HapticEngine().performLightFeedback();
        // Light feedback is an 80 ms vibration.
        assertEquals(80, vibrator.getMilliseconds());
        new com.galtatix.minimetro.extensions.HapticEngine().performNegativeFeedback();
        // Negative feedback is a pattern of two 60 ms steps.
        assertArrayEquals(new long[]{60, 60}, vibrator.getPattern());
        // There is no view feedback while the vibrator handles it.
        assertEquals(0, feedbacks.size());
        vibrator(false);
        HapticEngine tool = new HapticEngine();
        com.galtatix.minimetro.extensions.HapticEngine extension = new com.galtatix.minimetro.extensions.HapticEngine();
        tool.performLightFeedback();
        tool.performPositiveFeedback();
        tool.performNegativeFeedback();
        extension.performLightFeedback();
        extension.performPositiveFeedback();
        extension.performNegativeFeedback();
        // Without amplitude control, light, positive and negative map to VIRTUAL_KEY, KEYBOARD_TAP
        // and LONG_PRESS, in the same order for both helpers.
        List<Integer> three = List.of(HapticFeedbackConstants.VIRTUAL_KEY, HapticFeedbackConstants.KEYBOARD_TAP,
                HapticFeedbackConstants.LONG_PRESS);
        List<Integer> both = new ArrayList<>(three);
        both.addAll(three);
        assertEquals(both, feedbacks);
        shadowOf(activity).setCurrentFocus(null);
        // With no focused view nothing is recorded, and no exception is thrown.
        extension.performLightFeedback();
        assertEquals(both, feedbacks);
    }

    @Test
    public void localesListEachPreferredLanguage() {
        // Both the activity's and the application's resources get the locales, since a helper may
        // read either.
        for (Resources resources : new Resources[]{activity.getResources(), activity.getApplicationContext().getResources()}) {
            Configuration configuration = resources.getConfiguration();
            configuration.setLocales(LocaleList.forLanguageTags("fr-FR,en-US"));
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        Locale tool = new Locale();
        com.galtatix.minimetro.extensions.Locale extension = new com.galtatix.minimetro.extensions.Locale();
        // Each preferred language is listed in order as a language tag, giving two entries.
        assertEquals("2 fr-FR en-US", tool.getLocaleCount() + " " + tool.getLocale(0) + " " + tool.getLocale(1));
        assertEquals("2 fr-FR en-US", extension.getLocaleCount() + " " + extension.getLocale(0) + " " + extension.getLocale(1));
    }

    @Test
    public void shareFileOpensAChooserWithAFileProviderUri() throws Exception {
        // A share target accepting ACTION_SEND for any MIME type, so the chooser has an activity
        // to resolve.
        ComponentName target = new ComponentName("com.example.mail", "com.example.mail.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "*/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(target);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(target, filter);
        ShareTool tool = new ShareTool();
        com.galtatix.minimetro.extensions.ShareTool extension = new com.galtatix.minimetro.extensions.ShareTool();
        // Both helpers use one photo path, and the movie path is movie.gif under the files dir.
        assertEquals(tool.getPhotoPath(), extension.getPhotoPath());
        assertEquals(new File(activity.getFilesDir(), "movie.gif").getPath(), tool.getMoviePath());
        // The photo must exist before it is shared.
        Files.writeString(new File(tool.getPhotoPath()).toPath(), "png");
        tool.shareFile(tool.getPhotoPath(), "image/png", "Share photo");
        extension.shareFile(extension.getPhotoPath(), "image/png", "Share photo");
        for (int i = 0; i < 2; i++) {
            // Each shareFile call started one chooser, read back in order.
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // The file goes out as a FileProvider content URI under files rather than as a file
            // path.
            assertEquals(Uri.parse("content://com.mellevex.minimetro.aligames.fileprovider/files/photo.png"),
                    send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }
}
