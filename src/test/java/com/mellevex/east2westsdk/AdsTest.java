/*
 * Tests BaseWrapperAd through the WrapperAd singleton: getRandomAd at the fixed percentages 0 and
 * 100, and showTimeIntervalAds against its preconditions and its delayed showing. Both tests share
 * that singleton and Const.netWorkParam, which are static.
 */
package com.mellevex.east2westsdk;

import static com.mellevex.TestSupport.logged;
import static com.mellevex.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The timed ads. Once started, the interval timers of BaseWrapperAd never stop, so this class runs in a
 * JVM of its own (surefire's reuseForks=false).
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private final Callback.VideoAdCallback callback = new Callback.VideoAdCallback() {
    };

    @Test
    public void randomAdFollowsThePercentage() {
        BaseWrapperAd ad = WrapperAd.getInstance();
        // Fifty draws at each end: a pick must never pass at 0 and must always pass at 100.
        for (int i = 0; i < 50; i++) {
            assertFalse(ad.getRandomAd("0"));
            assertTrue(ad.getRandomAd("100"));
        }
    }

    @Test
    public void timedInterstitialNeedsCallbackAndAdvThenShowsAfterTheInterval() throws Exception {
        WrapperAd ad = WrapperAd.getInstance();
        assertSame(ad, WrapperAd.getInstance());
        Const.netWorkParam.adv = "100";
        // Refused while mCallback is unset, even though adv is given.
        assertFalse(ad.showTimeIntervalAds(1));
        ad.mCallback = callback;
        Const.netWorkParam.adv = null;
        // Still refused with a callback but no adv.
        assertFalse(ad.showTimeIntervalAds(1));
        Const.netWorkParam.adv = "100";
        // An interval of 0 is refused even when everything else is set.
        assertFalse(ad.showTimeIntervalAds(0));
        assertTrue(ad.showTimeIntervalAds(1));
        // Accepting returns at once; the ad shows only later, once the interval has passed.
        assertFalse(logged("showInterstitialAd"));
        waitFor(() -> logged("showInterstitialAd"));
        // Exactly one live thread runs BaseWrapperAd code, so repeated scheduling would show up as
        // a count above one.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(thread -> Arrays.stream(thread.getStackTrace())
                .anyMatch(frame -> frame.getClassName().startsWith(BaseWrapperAd.class.getName()))).count());
        // Resetting leaves no ad marked as showing.
        ad.resetShowAdTimeInterval();
        assertFalse(ad.mbAdIsShowing);
    }
}
