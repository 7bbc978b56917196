package com.beltalor.livetvzon.utils;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

/**
 * Shows short playback status messages in one TextView with fade and scale animations. Each
 * message cancels any pending hide and running animation, resets the view and animates it in.
 * Final states schedule hide after one second. hide animates out and leaves the view GONE. With a
 * null view, every call except release does nothing.
 */
public class SwitchStatusHelper {

    private static final long AUTO_HIDE_DELAY = 1000L;

    private final TextView statusView;
    /**
     * Bound to the main looper, so the delayed hide runs on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SwitchStatusHelper(TextView statusView) {
        this.statusView = statusView;
    }

    public void switching() {
        // No auto-hide here, so the text stays until the next status call or hide.
        show("Switching...", false);
    }

    public void playing() {
        show("Playing", true);
    }

    public void notAvailable() {
        show("Stream not available", true);
    }

    public void failed() {
        show("Playback failed", true);
    }

    public void hide() {
        if (statusView == null) return;

        // Clears a queued auto-hide so it cannot start a second fade-out.
        handler.removeCallbacksAndMessages(null);

        statusView.animate()
                .alpha(0f)
                .scaleX(.94f)
                .scaleY(.94f)
                .setDuration(180)
                .withEndAction(() -> {
                    // Runs only when the fade ends normally; alpha and scale go back to 1 once the
                    // view is gone.
                    statusView.setVisibility(View.GONE);
                    statusView.setAlpha(1f);
                    statusView.setScaleX(1f);
                    statusView.setScaleY(1f);
                })
                .start();
    }

    /**
     * Call when the view is going away, so no delayed hide or animation touches it afterwards.
     */
    public void release() {
        handler.removeCallbacksAndMessages(null);
        if (statusView != null) {
            statusView.animate().cancel();
        }
    }

    private void show(String text, boolean autoHide) {
        if (statusView == null) return;

        handler.removeCallbacksAndMessages(null);

        // Cancelling stops a running fade-out, and a cancelled animation skips its end action, so
        // it cannot set the new text GONE.
        statusView.animate().cancel();
        statusView.setText(text);
        statusView.setAlpha(0f);
        statusView.setScaleX(.92f);
        statusView.setScaleY(.92f);
        statusView.setVisibility(View.VISIBLE);

        statusView.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(160)
                .start();

        if (autoHide) {
            // For example, "Playing" fades in over 160 ms, stays until 1000 ms after the call,
            // then fades out over 180 ms.
            handler.postDelayed(this::hide, AUTO_HIDE_DELAY);
        }
    }
}
