/*
 * Starts the test-screen app under Robolectric, its host here, and taps through it as a user
 * would. It does the host's part only (installing the signed app, starting the activities the app
 * asks for, passing taps on, letting the app's threads run) and prints what the screen, dialogs,
 * toasts and the log show. Start the server stand-in first. Taps, in order:
 *   payClick cloundSaveClick cloundLoadClick initClick annClick expClick supClick (the buttons),
 *   type:TEXT (into the shown dialog), ok, cancel (its buttons), return (the announcement's), back.
 * mvn -q test -Dtest=AppRunner -Dtaps="annClick return expClick type:E2W2026 ok back"
 */
package com.mellevex.examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevex.TestSupport;
import com.mellevex.activity.AnnouncementActivity;
import com.mellevex.activity.StartActivity;
import com.mellevex.minimetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppRunner {
    /**
     * The StartActivity under test; each tap and each settle reads it.
     */
    private StartActivity activity;
    /**
     * The AnnouncementActivity built from the last intent that a *Click tap started, or null until
     * one has started.
     */
    private AnnouncementActivity announcement;
    /**
     * The tv_main text printed so far. settle compares the screen with it so that only new text is
     * printed.
     */
    private String screen = "";
    /**
     * The last dialog printed, compared by identity so each dialog is printed once.
     */
    private Object dialog;
    /**
     * The last toast text printed; a toast with the same text as the one before it is not printed
     * again.
     */
    private String toast;
    /**
     * The last description of ann_img printed, such as "empty" or "640x320 image".
     */
    private String image;
    /**
     * Set once a second child has appeared over the content view, which the startup loop takes as
     * the splash.
     */
    private boolean splash;

    @Test
    public void run() throws Exception {
        // Sends Robolectric's log to standard output, so the app's Log lines appear among the
        // runner's own lines.
        ShadowLog.stream = System.out;
        TestSupport.signApp();
        System.out.println("== start");
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Waits in 50 ms steps, up to 8000 ms, until a splash has been seen and the content is
        // back to one child. For example, if a second child appears at 300 ms and goes at 2000 ms,
        // the loop ends at about 2000 ms. If no splash ever appears, the loop runs the full 8000
        // ms.
        for (int waited = 0; waited < 8000 && !(splash && content.getChildCount() == 1); waited += 50) {
            if (!splash && content.getChildCount() > 1) {
                splash = true;
                System.out.println("[splash] shown over the screen");
            }
            settle(50);
        }
        System.out.println("[splash] " + (splash ? "ended" : "not shown"));
        // Prints the permissions from the app's last permission request, joined with commas.
        System.out.println("[permissions] asked for " + String.join(", ",
                shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Drops the activities started during startup, so a *Click tap's getNextStartedActivity
        // sees only what that tap started.
        shadowOf(activity).clearNextStartedActivities();
        settle(1000);
        // The taps come from the taps property and are split on whitespace. An empty property
        // splits to one empty string, which the isEmpty check skips.
        for (String tap : System.getProperty("taps", "").trim().split("\\s+")) {
            if (!tap.isEmpty()) {
                System.out.println("== " + tap);
                tap(tap);
                // Each tap is given 3000 ms, which lets replies from the app's threads reach the
                // screen before the next tap.
                settle(3000);
            }
        }
    }

    private void tap(String tap) throws Exception {
        // The dialog is taken before the tap is handled, so type, ok and cancel act on the dialog
        // that is showing now.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        if (tap.endsWith("Click")) {
            // Calls the button's handler by reflection with a null view, as a layout onClick would
            // call it. A name with no such public method throws NoSuchMethodException and ends the
            // run.
            StartActivity.class.getMethod(tap, View.class).invoke(activity, (View) null);
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                // Only the most recently started announcement is kept; return and settle use it.
                announcement = Robolectric.buildActivity(AnnouncementActivity.class, started).setup().get();
            }
        } else if (tap.startsWith("type:")) {
            ((EditText) shadowOf(shown).getView()).setText(tap.substring(5));
        } else if (tap.equals("ok") || tap.equals("cancel")) {
            // ok presses the positive button and cancel the negative one.
            shown.getButton(tap.equals("ok") ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        } else if (tap.equals("return")) {
            // Presses the announcement's back arrow, then prints whether that made the activity
            // finish.
            announcement.findViewById(R.id.top_bar_return).performClick();
            System.out.println("[announcement] finishing: " + announcement.isFinishing());
        } else if (tap.equals("back")) {
            activity.onBackPressed();
        } else {
            System.out.println("unknown tap: " + tap);
        }
    }

    /** Lets the app's threads and main looper run for about millis, then prints what changed. */
    private void settle(int millis) throws InterruptedException {
        // Each round runs 50 ms of main-looper time and then sleeps 50 ms of real time. The sleep
        // lets background threads make progress, and whatever they post runs in the next round.
        // millis of 3000 gives 60 rounds.
        for (int waited = 0; waited < millis; waited += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        String text = ((TextView) activity.findViewById(R.id.tv_main)).getText().toString();
        if (!text.equals(screen)) {
            // If the new text starts with the old text, only the appended part is printed;
            // otherwise the whole text is. For example, "a\n" followed by "a\nb\n" prints "b\n".
            System.out.print("[tv_main]\n" + text.substring(text.startsWith(screen) ? screen.length() : 0));
            screen = text;
        }
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // A dialog is printed once: when it is new and it is showing.
        if (shown != null && shown != dialog && shown.isShowing()) {
            dialog = shown;
            System.out.println("[dialog] " + shadowOf(shown).getTitle() + " " + shadowOf(shown).getMessage()
                    + " | " + shown.getButton(AlertDialog.BUTTON_NEGATIVE).getText()
                    + " | " + shown.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        }
        String latest = ShadowToast.getTextOfLatestToast();
        if (latest != null && !latest.equals(toast)) {
            toast = latest;
            System.out.println("[toast] " + latest);
        }
        // The image is checked only while the announcement is not finishing. Its size is printed
        // each time it changes.
        if (announcement != null && !announcement.isFinishing()) {
            BitmapDrawable drawable = (BitmapDrawable) ((ImageView) announcement.findViewById(R.id.ann_img)).getDrawable();
            String shownImage = drawable == null ? "empty" : drawable.getBitmap().getWidth() + "x" + drawable.getBitmap().getHeight() + " image";
            if (!shownImage.equals(image)) {
                image = shownImage;
                System.out.println("[announcement] ann_img: " + image);
            }
        }
        // Once the app has killed its own process, this line is printed at every later settle.
        if (ShadowProcess.wasKilled(Process.myPid())) {
            System.out.println("[process] ended");
        }
    }
}
