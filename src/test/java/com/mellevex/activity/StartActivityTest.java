/*
 * Drives StartActivity under Robolectric against the local game server, which is started once per
 * class; the app is signed before each activity is built. Each test presses one of the screen's
 * handlers. It then waits through TestSupport.waitFor for the log, text, toast, preference or
 * started intent that handler should produce, since the work finishes on other threads.
 */
package com.mellevex.activity;

import static com.mellevex.TestSupport.logged;
import static com.mellevex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellevex.TestSupport;
import com.mellevex.minimetro.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * The test screen as the app joins itself: start, pay, cloud save and load, battle data, the
 * announcement and back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private StartActivity activity;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void start() {
        TestSupport.signApp();
        // signApp runs first, so the activity is built with signing certificates already in place.
        activity = Robolectric.buildActivity(StartActivity.class).setup().get();
    }

    /**
     * Reads the main text view, where the screen writes its callback results.
     */
    private String text() {
        return ((TextView) activity.findViewById(R.id.tv_main)).getText().toString();
    }

    @Test
    public void startShowsSplashParametersAndAsksPermissions() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The splash appears as a second child of the content view; the last line of this test
        // waits for it to be removed again.
        waitFor(() -> content.getChildCount() == 2 && content.getChildAt(1) instanceof ImageView);
        waitFor(() -> text().contains("onGameItemPackage*******************end"));
        // The text grows in callback order, so the state list must lead and the package list must
        // end it.
        assertTrue(text().startsWith("[ads is true]\nonGameItemState*******************begin\n"));
        assertTrue(text().contains("index:pack1\nstate:1\nprice:36.0\n[\n{\nindex:com.chillingo"));
        assertTrue(activity.getApplication() instanceof StartApplication);
        assertTrue(logged("uc 初始化成功"));
        // Start asks for two permissions in a single request.
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // Start writes a single entry under the wrapper's log tag.
        assertEquals(1, ShadowLog.getLogsForTag("EAST2WESTSDK").size());
        waitFor(() -> content.getChildCount() == 1);
    }

    @Test
    public void payFailsUnpaidAndKeepsThePendingId() throws Exception {
        // With no payment made the purchase fails, yet its request id stays recorded as unchecked
        // for a later supplement query.
        activity.payClick(null);
        assertTrue(logged("pay fail=unpaid"));
        assertEquals("{\"123456\":\"com.chillingo.puzzlecraft2.android.gplayrunes1\"}",
                activity.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE)
                        .getString("UN_CHECK_PAY_REQUEST_IDS", null));
    }

    @Test
    public void cloudLoadGivesWhatCloudSaveStored() throws Exception {
        // Save must report success before loading starts, so the load reads back what was just
        // stored.
        activity.cloundSaveClick(null);
        waitFor(() -> logged("onSaveSuccessful"));
        activity.cloundLoadClick(null);
        waitFor(() -> logged("onLoadSuccessful ret == 00000000000001111111111111000哈哈"));
    }

    @Test
    public void battleDataReplyIsLogged() throws Exception {
        activity.initClick(null);
        waitFor(() -> ShadowLog.getLogsForTag("StartActivity").stream()
                .anyMatch(log -> log.msg.contains("\"txn\":\"278fbbc2-4862-436e-8c2b-fe04c22c553\"")));
    }

    @Test
    public void announcementShowsTheImageAndReturnCloses() throws Exception {
        // Waits until start has filled in the item states before opening the announcement.
        waitFor(() -> text().contains("onGameItemState"));
        activity.annClick(null);
        // annClick only starts an intent and Robolectric does not launch it, so the announcement
        // activity is built from that intent here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AnnouncementActivity announcement = Robolectric.buildActivity(AnnouncementActivity.class, intent).setup().get();
        ImageView image = announcement.findViewById(R.id.ann_img);
        waitFor(() -> image.getDrawable() != null);
        // The width checks the decoded bitmap itself, not just that some drawable was set.
        assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
        assertFalse(announcement.isFinishing());
        announcement.findViewById(R.id.top_bar_return).performClick();
        assertTrue(announcement.isFinishing());
    }

    @Test
    public void backRunsTheExitFlow() throws Exception {
        activity.onBackPressed();
        waitFor(() -> ">> 游戏即将退出".equals(ShadowToast.getTextOfLatestToast()));
        // The exit flow ends by killing the app's own process, which Robolectric records instead
        // of carrying out.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
