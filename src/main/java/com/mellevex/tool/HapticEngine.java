/*
 * Plays three kinds of short haptic cue: light, positive and negative. On Android O and later the
 * constructor builds amplitude-controlled vibration effects when the device vibrator supports
 * amplitude control. Otherwise each cue falls back to the system haptic feedback of the currently
 * focused view. Whether m_vibrator is null is the only switch between these two paths.
 */
package com.mellevex.tool;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;

import com.mellevex.unitygame.MainActivity;

@TargetApi(Build.VERSION_CODES.O)
public class HapticEngine {
    private Vibrator m_vibrator;
    private VibrationEffect m_lightEffect;
    private VibrationEffect m_positiveEffect;
    private VibrationEffect m_negativeEffect;
    public HapticEngine() {
        m_vibrator = null;
        m_lightEffect = null;
        m_positiveEffect = null;
        m_negativeEffect = null;
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Start impact engine.
            m_vibrator = (Vibrator)MainActivity.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            // Devices without a vibrator or amplitude control get m_vibrator null, sending every
            // cue to the view fallback; below O it stays null as well.
            if (m_vibrator != null && m_vibrator.hasVibrator() && m_vibrator.hasAmplitudeControl()) {
                // One 80 ms pulse at amplitude 48 on the 1 to 255 scale.
                m_lightEffect = VibrationEffect.createOneShot(80, 48);
                
                // Two 60 ms steps with no repeat (-1); the positive cue rises from 64 to 96 and
                // the negative cue falls from 96 to 64.
                long[] pattern = {60, 60};
                int[] amp1 = {64, 96};
                m_positiveEffect = VibrationEffect.createWaveform(pattern, amp1, -1);
                int[] amp2 = {96, 64};
                m_negativeEffect = VibrationEffect.createWaveform(pattern, amp2, -1);
            }
            else {
                m_vibrator = null;
            }
        }
    }
    public void performLightFeedback() {
        if (m_vibrator != null) {
            m_vibrator.vibrate(m_lightEffect);
        }
        else {
            performFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }
    public void performPositiveFeedback() {
        if (m_vibrator != null) {
            m_vibrator.vibrate(m_positiveEffect);
        }
        else {
            performFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        }
    }
    public void performNegativeFeedback() {
        if (m_vibrator != null) {
            m_vibrator.vibrate(m_negativeEffect);
        }
        else {
            performFeedback(HapticFeedbackConstants.LONG_PRESS);
        }
    }
    /**
     * Needs a view with focus in the activity; with none, no feedback is played.
     * FLAG_IGNORE_VIEW_SETTING plays it even when the view has haptics turned off.
     */
    private void performFeedback(int feedbackType) {
        View view = MainActivity.getContext().getCurrentFocus();
        if (view != null) {
            view.performHapticFeedback(feedbackType, HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
        }
    }
}
