/*
 * Shared helpers and check routines for the tests of PlayerActivity and Channel_Play_Activity,
 * which use the same view ids. Small accessors read the ExoPlayer out of playerView, its current
 * media item's local configuration, and a view's text or visibility; playing polls for up to ten
 * seconds. Each check routine builds an activity, or takes a controller already set up, and walks
 * a whole scenario: a 404 followed by Retry, the low-quality preference, or every custom control
 * and touch gesture. silentUrl opens a socket that the @After method closes, and the static
 * gestureTime spaces successive synthetic gestures apart.
 */
package com.beltalor.livetvzon.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.media3.ui.PlayerView;

import com.beltalor.livetvzon.AppTestBase;
import com.beltalor.livetvzon.R;
import com.beltalor.livetvzon.data.ApiService;
import com.beltalor.livetvzon.data.RetrofitClient;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

/** Checks of what both players share: their layouts' ids, the controls, the error overlay, the loading text. */
abstract class PlayerTestBase extends AppTestBase {

    /**
     * Listening socket opened by silentUrl and closed after each test; null when a test never
     * asked for it.
     */
    private ServerSocket silent;
    /**
     * Running total of the gaps passed to gesture; being static, it keeps growing across gestures
     * and tests, so each gesture's down time falls after the previous one's.
     */
    private static long gestureTime;

    @After
    public void closeSilentServer() throws Exception {
        if (silent != null) silent.close();
    }

    static ApiService api() {
        return RetrofitClient.getClient().create(ApiService.class);
    }

    static ExoPlayer player(Activity a) {
        // The cast throws ClassCastException if the view holds a Player that is not an ExoPlayer.
        return (ExoPlayer) ((PlayerView) a.findViewById(R.id.playerView)).getPlayer();
    }

    static MediaItem.LocalConfiguration item(Activity a) {
        // localConfiguration holds the uri and drmConfiguration that the tests compare.
        return player(a).getCurrentMediaItem().localConfiguration;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static int visibility(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    static boolean playing(Activity a) {
        // Returns false instead of failing when playback has not begun within ten seconds, so
        // callers wrap it in assertTrue.
        return waitFor(() -> player(a).isPlaying(), 10000);
    }

    String sample(String src) {
        // For example sample("m101-hd") gives the base URL plus "files/sample.mp4?src=m101-hd";
        // the query tells sources apart while all of them fetch the same file.
        return server.getBaseUrl() + "files/sample.mp4?src=" + src;
    }

    /** A stream on this machine that takes the connection and never answers, so it keeps buffering. */
    String silentUrl() throws Exception {
        // Port 0 lets the system pick a free port and the backlog is 5; nothing ever calls accept
        // or writes, so a connection is queued but no response comes.
        silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        return "http://127.0.0.1:" + silent.getLocalPort() + "/live.mp4";
    }

    static void assertLoadingShown(Activity a, String message) {
        // Advancing the main looper 600 ms lets work the activity posted with a delay up to then
        // run before the layout is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, visibility(a, R.id.loadingLayout));
        assertEquals(message, text(a, R.id.tvLoadingText));
    }

    /** A dead link shows the error overlay; Retry plays the stream once the link answers again. */
    void checkErrorAndRetry(Class<? extends Activity> type, Intent intent) {
        // A 404 on the file every sample() URL uses makes playback fail; passing 0 lifts the
        // failure so Retry can succeed.
        server.setFailure("/files/sample.mp4", 404);
        Activity a = Robolectric.buildActivity(type, intent).setup().get();
        assertTrue(waitFor(() -> visibility(a, R.id.errorOverlay) == View.VISIBLE, 10000));
        assertTrue(text(a, R.id.tvErrorMessage).startsWith("Cannot play this"));
        server.setFailure("/files/sample.mp4", 0);
        a.findViewById(R.id.btnRetryError).performClick();
        assertTrue(playing(a));
        assertEquals(View.GONE, visibility(a, R.id.errorOverlay));
    }

    /** player_settings_pref/low_quality_enabled, as the drawer's dialog saves it: SD, lowest bitrate. */
    static void checkLowQuality(Class<? extends Activity> type, Intent intent) {
        // Runs with the flag off and then on, building a fresh activity each time, because the
        // preference is read at setup; commit() stores the value synchronously before the build.
        for (boolean low : new boolean[]{false, true}) {
            RuntimeEnvironment.getApplication().getSharedPreferences("player_settings_pref", 0).edit()
                    .putBoolean("low_quality_enabled", low).commit();
            TrackSelectionParameters p = player(Robolectric.buildActivity(type, intent).setup().get())
                    .getTrackSelectionParameters();
            // With low quality on, the width cap is 1279, one below the 1280 used otherwise, and
            // the lowest bitrate is forced.
            assertEquals(low ? 1279 : 1280, p.maxVideoWidth);
            assertEquals(low, p.forceLowestBitrate);
        }
    }

    static RadioGroup trackDialog(Activity a) {
        a.findViewById(R.id.btnSettings).performClick();
        // The Settings button opens the track dialog, found as the latest dialog.
        return ShadowDialog.getLatestDialog().findViewById(R.id.radioGroupTracks);
    }

    static void pickAndOk(RadioGroup rows, int row) {
        rows.getChildAt(row).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btnOk).performClick();
        // OK must both apply the selected row and dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    /** Down at the first (x, y), up at the last, `after` ms after the last gesture began. */
    private static void gesture(View v, long after, float... xy) {
        // Example: with gestureTime at 0 and after 1000, t is now plus 1000; four points sent as i
        // = 0, 2, 4, 6 get event times t, t+20, t+40 and t+60.
        long t = SystemClock.uptimeMillis() + (gestureTime += after);
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is DOWN, the last pair UP, any between them MOVE; with only two
            // floats the DOWN branch wins and no UP is sent.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + i * 10, action, xy[i], xy[i + 1], 0);
            v.dispatchTouchEvent(e);
            // Each event is recycled right after dispatch, returning it to MotionEvent's pool.
            e.recycle();
        }
    }

    private static void doubleTap(View v, float x) {
        // Two taps at the same spot, the second 100 ms after the first; the 1000 ms lead keeps the
        // first tap from joining an earlier gesture.
        gesture(v, 1000, x, 60, x, 60);
        gesture(v, 100, x, 60, x, 60);
    }

    /** Every control of player_controls_custom and the gestures on the video. */
    static void checkControls(ActivityController<? extends Activity> controller) {
        Activity a = controller.get();
        ExoPlayer p = player(a);
        PlayerView playerView = a.findViewById(R.id.playerView);
        assertTrue(playing(a));

        // Quality: None, Auto (the start) and the stream's one video track; OK applies the pick.
        RadioGroup rows = trackDialog(a);
        // Rows are None, Auto and the stream's single video track; Auto is checked at the start.
        assertEquals(3, rows.getChildCount());
        assertTrue(((RadioButton) rows.getChildAt(1)).isChecked());
        // The track row's label begins with the video's resolution, 160 x 90.
        assertTrue(((TextView) rows.getChildAt(2)).getText().toString().startsWith("160 x 90"));
        pickAndOk(rows, 0);
        // None disables the video track type; picking the track instead re-enables it with one
        // override, and Auto removes the override.
        assertTrue(p.getTrackSelectionParameters().disabledTrackTypes.contains(C.TRACK_TYPE_VIDEO));
        pickAndOk(trackDialog(a), 2);
        assertTrue(p.getTrackSelectionParameters().disabledTrackTypes.isEmpty());
        assertEquals(1, p.getTrackSelectionParameters().overrides.size());
        pickAndOk(trackDialog(a), 1);
        assertTrue(p.getTrackSelectionParameters().overrides.isEmpty());

        a.findViewById(R.id.btnVolume).performClick();
        // The first tap mutes to volume 0 with the Muted label; the second restores full volume 1.
        assertEquals(0f, p.getVolume(), 0f);
        assertEquals("Muted", text(a, R.id.tvGestureValue));
        a.findViewById(R.id.btnVolume).performClick();
        assertEquals(1f, p.getVolume(), 0f);

        // Upward swipes: the right half raises the volume, the left half the brightness.
        View video = playerView.getVideoSurfaceView();
        // At 0.8 and 0.2 of the view's width the x coordinate falls in the right and the left
        // half.
        float right = playerView.getWidth() * 0.8f;
        float left = playerView.getWidth() * 0.2f;
        AudioManager audio = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        // Moves upward from y 150 to 70 in 40-pixel steps; the final point repeats so the UP lands
        // where the swipe ended.
        gesture(video, 1000, right, 150, right, 110, right, 70, right, 70);
        assertTrue(audio.getStreamVolume(AudioManager.STREAM_MUSIC) > volume);
        gesture(video, 1000, left, 150, left, 110, left, 70, left, 70);
        // The left-half swipe is expected to set the window brightness above 0.5.
        assertTrue(a.getWindow().getAttributes().screenBrightness > 0.5f);
        long position = p.getCurrentPosition();
        // A double tap on the right seeks forward and shows +10s; on the left it seeks back with
        // -10s, expected to land at position 0.
        doubleTap(video, right);
        assertEquals("+10s", text(a, R.id.tvGestureValue));
        assertTrue(p.getCurrentPosition() > position);
        doubleTap(video, left);
        assertEquals("-10s", text(a, R.id.tvGestureValue));
        assertEquals(0, p.getCurrentPosition());

        // Locked: no controller and no gestures until the unlock button.
        a.findViewById(R.id.btnLock).performClick();
        assertFalse(playerView.getUseController());
        assertEquals(View.VISIBLE, visibility(a, R.id.btnUnlockOverlay));
        doubleTap(video, right);
        // While locked the double tap does not seek, so the position stays at 0.
        assertEquals(0, p.getCurrentPosition());
        a.findViewById(R.id.btnUnlockOverlay).performClick();
        assertTrue(playerView.getUseController());
        assertEquals(View.GONE, visibility(a, R.id.btnUnlockOverlay));
        // System back while locked only unlocks.
        a.findViewById(R.id.btnLock).performClick();
        // Back while locked restores the controller and does not finish the activity.
        a.onBackPressed();
        assertTrue(playerView.getUseController());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.btnCast).performClick();
        // Cast opens a dialog that must be showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Fullscreen asks for landscape; there the list goes and crop toggles fill and fit.
        a.findViewById(R.id.btnFullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
        // Requesting landscape does not change the configuration by itself under Robolectric, so
        // the qualifiers are switched and the change is delivered through the controller.
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(a.getResources().getConfiguration()));
        // In landscape the bottom content is hidden and the resize mode starts at FILL, which the
        // crop button turns to FIT.
        assertEquals(View.GONE, visibility(a, R.id.bottomContent));
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FILL, playerView.getResizeMode());
        a.findViewById(R.id.btnCrop).performClick();
        assertEquals(AspectRatioFrameLayout.RESIZE_MODE_FIT, playerView.getResizeMode());

        a.findViewById(R.id.btnScreen).performClick();
        // The screen button enters picture-in-picture, where the player's controller is turned
        // off.
        assertTrue(a.isInPictureInPictureMode());
        assertFalse(playerView.getUseController());
    }
}
