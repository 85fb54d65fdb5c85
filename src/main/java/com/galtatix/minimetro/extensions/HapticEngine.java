/*
 * Plays light, positive and negative haptic feedback. It uses custom amplitude-controlled
 * vibrations when the device supports them, and otherwise the standard haptic feedback of the
 * currently focused view. The constructor chooses the path once: a non-null m_vibrator means the
 * custom effects were built. Plugin.initialize must have run first, since both paths go through
 * Plugin.instance().
 */
package com.galtatix.minimetro.extensions;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.HapticFeedbackConstants;
import android.view.View;

public class HapticEngine
{
    public HapticEngine()
    {
        // initialize vibrator && effects
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {

            m_vibrator = (Vibrator)Plugin.instance().context().getSystemService(Context.VIBRATOR_SERVICE);

            // The effects below set explicit amplitudes, so amplitude control is required. Without
            // it, or below API 26, m_vibrator stays null and every call falls back to
            // performFeedback.
            if (m_vibrator == null || !m_vibrator.hasVibrator() || !m_vibrator.hasAmplitudeControl())
            {
                m_vibrator = null;
                return;
            }

            // A single 80 ms pulse at amplitude 48 of 255. The waveforms are two 60 ms steps,
            // rising 64 then 96 for positive and falling 96 then 64 for negative. Repeat index -1
            // makes each play once.
            m_lightEffect = VibrationEffect.createOneShot(80, 48);
            m_positiveEffect = VibrationEffect.createWaveform(new long[]{60, 60}, new int[]{64, 96}, -1);
            m_negativeEffect = VibrationEffect.createWaveform(new long[]{60, 60}, new int[]{96, 64}, -1);
        }
    }

    public void performLightFeedback()
    {
        if (m_vibrator != null)
            m_vibrator.vibrate(m_lightEffect);
        else
            performFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    }

    public void performPositiveFeedback()
    {
        if (m_vibrator != null)
            m_vibrator.vibrate(m_positiveEffect);
        else
            performFeedback(HapticFeedbackConstants.KEYBOARD_TAP);

    }

    public void performNegativeFeedback()
    {
        if (m_vibrator != null)
            m_vibrator.vibrate(m_negativeEffect);
        else
            performFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    private void performFeedback(int feedbackType)
    {
        // FLAG_IGNORE_VIEW_SETTING plays the feedback even when the view has haptic feedback
        // disabled. With no focused view there is nothing to play it on.
        View view = Plugin.instance().view();
        if (view != null)
            view.performHapticFeedback(feedbackType,
                    HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
    }

    private Vibrator m_vibrator = null;
    private VibrationEffect m_lightEffect = null;
    private VibrationEffect m_positiveEffect = null;
    private VibrationEffect m_negativeEffect = null;
}
