/*
 * Tests the Wrapper singleton against the local game server under Robolectric. Before each test a
 * MainActivity is built and Initialise hands it the TestSupport recorder, so every listener call
 * is kept in TestSupport.calls and read back by method name. Tests that go through StartActivity
 * swap the recorder in after building it. Work on other threads is awaited with waitFor. The
 * singleton and BaseWrapper.CheckPayRequestIdmap are static, so they outlive each test.
 */
package com.mellevex.east2westsdk;

import static com.mellevex.TestSupport.answer;
import static com.mellevex.TestSupport.calls;
import static com.mellevex.TestSupport.logged;
import static com.mellevex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.provider.Settings;

import com.mellevex.TestSupport;
import com.mellevex.activity.StartActivity;
import com.mellevex.unitygame.MainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import cn.uc.gamesdk.UCGameSdk;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Exchange codes and supplement queries (through the test screen), then login, purchase, redeem,
 * exit and pause (as a game calls the wrapper).
 */
@RunWith(RobolectricTestRunner.class)
public class WrapperTest {
    private static final String RUNES = "com.chillingo.puzzlecraft2.android.gplayrunes1";
    /**
     * The same instance serves every test, so fields such as mCallback, mLoginState and
     * mE2WSupplementUrl carry over from one test to the next.
     */
    private final Wrapper wrapper = Wrapper.getInstance();
    private MainActivity game;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @Before
    public void start() {
        TestSupport.signApp();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        wrapper.Initialise(game, TestSupport.recorder());
    }

    /** The test screen, its listener swapped for the recorder. */
    private StartActivity app() {
        StartActivity app = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Set after setup; calling recorder also clears the calls recorded so far.
        wrapper.mCallback = TestSupport.recorder();
        return app;
    }

    @Test
    public void exchangeCodeDialogAnswersEachCase() throws Exception {
        StartActivity app = app();
        app.expClick(null);
        // A valid code gives three success callbacks, whose first arguments are gold, gem and gem
        // in that order.
        AlertDialog dialog = answer(null, "E2WPACK", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> calls("onExchangeSuccessCallBack").size() == 3);
        assertEquals(List.of("gold", "gem", "gem"), calls("onExchangeSuccessCallBack").stream().map(c -> c[1]).toList());
        app.expClick(null);
        // Each answer waits for a dialog other than the last one, so every click must open a fresh
        // dialog.
        dialog = answer(dialog, "WRONG", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> calls("onExchangeFailedCallBack").size() == 1);
        app.expClick(null);
        dialog = answer(dialog, "", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> calls("onExchangeFailedCallBack").size() == 2);
        // A wrong code fails with 2 and an empty one with 1.
        assertEquals("2 1", calls("onExchangeFailedCallBack").get(0)[1] + " " + calls("onExchangeFailedCallBack").get(1)[1]);
        app.expClick(null);
        // Cancelling sends only the cancel callback: the success count stays at three.
        answer(dialog, "E2W2026", AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> calls("onExchangeCancelCallBack").size() == 1);
        assertEquals(3, calls("onExchangeSuccessCallBack").size());
    }

    @Test
    public void supplementReplyDecidesSuccessDropOrKeep() throws Exception {
        StartActivity app = app();
        // With the default supplement URL the queued id fails with 1 as its second argument, and
        // the stored unchecked ids are then emptied.
        wrapper.addRequestId("r1", "p1");
        app.supClick(null);
        waitFor(() -> calls("onSupplementPurchaseFailedCallBack").size() == 1);
        assertEquals("1", calls("onSupplementPurchaseFailedCallBack").get(0)[2]);
        waitFor(() -> "{}".equals(app.getSharedPreferences("pay_request_ids", Context.MODE_PRIVATE)
                .getString(BaseWrapper.UNCHECKPAYREQUESTID, null)));
        // mIsSupplement clears when a query ends, so each next query waits for it.
        waitFor(() -> !wrapper.mIsSupplement);
        // A reply with code 0 turns the queued id into a success whose cpOrderID is that id.
        wrapper.mE2WSupplementUrl = TestSupport.serve("{\"code\":0}");
        wrapper.addRequestId("r2", "p2");
        app.supClick(null);
        waitFor(() -> calls("onSupplementPurchaseSuccessCallBack").size() == 1);
        assertEquals("r2", ((Const.GameItem) calls("onSupplementPurchaseSuccessCallBack").get(0)[1]).cpOrderID);
        waitFor(() -> !wrapper.mIsSupplement);
        // A nonzero code fails but keeps the id, so only r3 is left in the map.
        wrapper.mE2WSupplementUrl = TestSupport.serve("{\"code\":5,\"msg\":\"busy\"}");
        wrapper.addRequestId("r3", "p3");
        app.supClick(null);
        waitFor(() -> calls("onSupplementPurchaseFailedCallBack").size() == 2);
        waitFor(() -> BaseWrapper.CheckPayRequestIdmap.equals(Map.of("r3", "p3")));
        // Clearing the static map and initialising again shows that the id was stored and that
        // Initialise reloads it.
        BaseWrapper.CheckPayRequestIdmap = null;
        wrapper.Initialise(game, TestSupport.recorder());
        assertEquals(Map.of("r3", "p3"), BaseWrapper.CheckPayRequestIdmap);
    }

    @Test
    public void supplementRunsOnceAtATimeWhilePurchasesAddIds() throws Exception {
        StartActivity app = app();
        CountDownLatch hold = new CountDownLatch(1);
        // The server holds every answer until the latch opens, so both clicks arrive while the
        // first query is still pending.
        wrapper.mE2WSupplementUrl = TestSupport.serve("{\"code\":0}", hold);
        wrapper.addRequestId("r1", "p1");
        wrapper.addRequestId("r2", "p2");
        app.supClick(null);
        app.supClick(null);
        // The second click only brings up the busy toast.
        waitFor(() -> "查询中，请稍候...".equals(ShadowToast.getTextOfLatestToast()));
        // Added mid-query, it may or may not be answered in this run, so only r1 and r2 are
        // required.
        wrapper.addRequestId("r3", "p3");
        hold.countDown();
        waitFor(() -> !wrapper.mIsSupplement && calls("onSupplementPurchaseSuccessCallBack").size() >= 2);
        List<String> ids = calls("onSupplementPurchaseSuccessCallBack").stream()
                .map(c -> ((Const.GameItem) c[1]).cpOrderID).toList();
        assertTrue(ids.containsAll(List.of("r1", "r2")));
        // No id is reported twice, even with overlapping clicks.
        assertEquals(ids.size(), new HashSet<>(ids).size());
    }

    @Test
    public void deniedPermissionIsAskedAgainUntilNeverAskAgain() {
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // The request made during setup.
        ShadowActivity.PermissionsRequest first = shadowOf(game).getLastRequestedPermission();
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], true);
        // Denied while the rationale may still show, so the permission is asked for again.
        wrapper.onRequestPermissionsResult(2, permissions, denied);
        ShadowActivity.PermissionsRequest again = shadowOf(game).getLastRequestedPermission();
        assertNotSame(first, again);
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(permissions[0], false);
        // With the rationale off, as after never ask again, no new request is made.
        wrapper.onRequestPermissionsResult(2, permissions, denied);
        assertSame(again, shadowOf(game).getLastRequestedPermission());
    }

    @Test
    public void loginGoesThroughItsThreeStates() {
        // The first login reports an empty uid and leaves the state at eNotAccount.
        wrapper.Login();
        assertEquals("", ((Const.GameUser) calls("onLoginSuccessCallBack").get(0)[1]).uid);
        assertEquals(BaseWrapper.LoginState.eNotAccount, wrapper.getLoginState());
        wrapper.Login();
        // A second call sets the uuid to the device's ANDROID_ID.
        assertEquals(Settings.Secure.getString(game.getContentResolver(), Settings.Secure.ANDROID_ID), wrapper.getUUid());
        wrapper.mLoginState = BaseWrapper.LoginState.eLogined;
        wrapper.mUUid = "uid1";
        // When already logged in, Login keeps the given uid and sends no further callback, so
        // there is one success call in all.
        wrapper.Login();
        assertEquals("uid1", wrapper.getUUid());
        assertEquals(1, calls("onLoginSuccessCallBack").size());
    }

    @Test
    public void purchaseOverridesPriceAndName() {
        // The price and name passed override the catalogue entry, and the price is also written
        // back to the product. The purchase itself fails because nothing is paid.
        wrapper.purchase(RUNES, "12", "Big runes");
        Const.GameItem item = (Const.GameItem) calls("onPurchaseFailedCallBack").get(0)[1];
        assertEquals(RUNES + " 12.0 Big runes", item.index + " " + item.price + " " + item.name);
        assertEquals("12", wrapper.getProduct().getItem(RUNES).sProductPrice);
        wrapper.purchase("unknown1", "1", "x");
        wrapper.purchase("unknown2");
        assertTrue(logged("item error[item is null]unknown1") && logged("item error[item is null]unknown2"));
        // Unknown items are only logged: the single recorded call is the failure above.
        assertEquals(1, calls.size());
    }

    @Test
    public void redeemUsesTheConfiguredAppidAndToken() throws Exception {
        // A fresh Wrapper that was never initialised only logs the init error.
        new Wrapper().redeem();
        assertTrue(logged("init fail. please check if not Initialise."));
        wrapper.redeem();
        // With the configured appid and token, this code redeems for three successes.
        AlertDialog dialog = answer(null, "E2W2026", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> calls("onExchangeSuccessCallBack").size() == 3);
        // Pointing redeem at a server that replies code 9 passes its errmsg to the failure
        // callback as the second argument.
        wrapper.redeem(TestSupport.serve("{\"code\":\"9\",\"errmsg\":\"elsewhere\"}"));
        answer(dialog, "E2W2026", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> calls("onExchangeFailedCallBack").size() == 1);
        assertEquals("elsewhere", calls("onExchangeFailedCallBack").get(0)[2]);
    }

    @Test
    public void exitGameFinishesEveryListedActivity() throws Exception {
        MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<Activity> activities = new ArrayList<>(List.of(game, other));
        wrapper.exitGame(activities);
        // The negative button keeps every activity running.
        AlertDialog dialog = answer(null, null, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(game.isFinishing() || other.isFinishing());
        wrapper.exitGame(activities);
        // Confirming finishes both listed activities and kills the process.
        answer(dialog, null, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> game.isFinishing() && other.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void paySuccessWhilePausedArrivesOnResumeOnce() throws Exception {
        // Sets the SDK's private static sPaid so purchases succeed; finally resets it, so other
        // tests still see unpaid purchases.
        Field paid = UCGameSdk.class.getDeclaredField("sPaid");
        paid.setAccessible(true);
        paid.set(null, true);
        try {
            wrapper.onPause();
            wrapper.purchase(RUNES);
            // While paused the result is held back, so no callback arrives.
            assertTrue(calls.isEmpty());
            wrapper.onResume();
            // Resuming twice delivers the held success only once, and the paid request id is
            // cleared.
            wrapper.onResume();
            assertEquals(1, calls("onPurchaseSuccessCallBack").size());
            assertTrue(BaseWrapper.CheckPayRequestIdmap.isEmpty());
        } finally {
            paid.set(null, false);
        }
    }
}
